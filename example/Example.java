/*
 * Command-line demo of WLAuthQueue: every argument becomes a key whose listener prints that key
 * with its outcome, then the queue is settled and its emptiness printed.
 */
import com.ralsalor.wlclient.api.WLFailResponse;
import com.ralsalor.wlclient.api.WLResponse;
import com.ralsalor.wlclient.api.WLResponseListener;
import com.ralsalor.wlclient.auth.WLAuthQueue;

// Queues one listener for each argument, settles the first key with success and fails the rest
public class Example extends WLAuthQueue {
	public static void main(String[] args) {
		Example queue = new Example();
		for (final String key : args) {
			queue.addListener(key, new WLResponseListener() {
				public void onSuccess(WLResponse response) {
					System.out.println(key + ": success");
				}

				public void onFailure(WLFailResponse response) {
					System.out.println(key + ": failure");
				}
			});
		}
		String first = queue.getFirstKey();
		System.out.println("settling " + first);
		// Listeners under keys matching the first key print success and are dropped, so failAll
		// below reaches only those left.
		queue.notifySuccess(first, new WLResponse());
		queue.failAll(new WLFailResponse());
		// The tests expect failAll to drain the queue, so this should print true.
		System.out.println("empty: " + queue.isEmpty());
	}
}
