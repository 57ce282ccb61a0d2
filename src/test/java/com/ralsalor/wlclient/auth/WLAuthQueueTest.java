/*
 * Tests pin down how WLAuthQueue settles listeners: keys match when they hold the same words in
 * any order or count, a key's listeners run in insertion order and are then removed, and failAll
 * drains everything. Recording listeners append to shared calls and responses lists, which
 * assertSettled checks. A threaded test shows getFirstKey waiting while a notify is still running.
 */
package com.ralsalor.wlclient.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralsalor.wlclient.api.WLFailResponse;
import com.ralsalor.wlclient.api.WLResponse;
import com.ralsalor.wlclient.api.WLResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class WLAuthQueueTest {
	/**
	 * JUnit makes a new instance for each test method, so every test starts with an empty queue
	 * and empty records.
	 */
	private final WLAuthQueue queue = new WLAuthQueue();
	// Each call as "<name> success" or "<name> failure", and the response it was handed
	private final List<String> calls = new ArrayList<String>();
	/**
	 * Filled in step with calls, so both lists share indexes.
	 */
	private final List<WLResponse> responses = new ArrayList<WLResponse>();
	
	private WLResponseListener listener(final String name) {
		return new WLResponseListener() {
			public void onSuccess(WLResponse response) {
				calls.add(name + " success");
				responses.add(response);
			}
			
			public void onFailure(WLFailResponse response) {
				calls.add(name + " failure");
				responses.add(response);
			}
		};
	}
	
	// Two listeners under "a b" and one under "b a a" match "b a"; those under "a" and "c" don't
	private void queueMatchingAndOthers() {
		queue.addListener("a b", listener("ab1"));
		queue.addListener("a b", listener("ab2"));
		queue.addListener("b a a", listener("baa"));
		queue.addListener("a", listener("a"));
		queue.addListener("c", listener("c"));
	}
	
	private void assertSettled(String kind, WLResponse response) {
		// Every callback must get the very instance passed to notify.
		for (WLResponse handed : responses)
			assertSame(response, handed);
		// The "b a a" call is removed first because its place relative to the "a b" calls isn't
		// fixed; only order within one key is checked.
		assertTrue(calls.remove("baa " + kind));
		// What remains must be exactly ab1 then ab2, proving insertion order and a single call
		// each.
		assertEquals(Arrays.asList("ab1 " + kind, "ab2 " + kind), calls);
		// Settled keys report null, not an empty list.
		assertNull(queue.getListeners("a b"));
		assertNull(queue.getListeners("b a a"));
		// Non-matching keys keep their one listener.
		assertEquals(1, queue.getListeners("a").size());
		assertEquals(1, queue.getListeners("c").size());
	}
	
	@Test
	public void successCallsEveryMatchingKeysListenersInOrderThenDropsThem() {
		queueMatchingAndOthers();
		WLResponse response = new WLResponse();
		queue.notifySuccess("b a", response);
		assertSettled("success", response);
	}
	
	@Test
	public void failureSettlesTheSameWayAndAnUnmatchedKeyCallsNobody() {
		queueMatchingAndOthers();
		// "d" matches no key, so nobody runs and the queue stays intact for the next call.
		queue.notifyFailure("d", new WLFailResponse());
		assertTrue(calls.isEmpty());
		WLFailResponse response = new WLFailResponse();
		queue.notifyFailure("b a", response);
		assertSettled("failure", response);
	}
	
	@Test
	public void failAllFailsEveryListenerOnceThenTheQueueIsEmpty() {
		queueMatchingAndOthers();
		queue.failAll(new WLFailResponse());
		// A count of 5 with containsAll means each listener failed exactly once; order across keys
		// isn't asserted.
		assertEquals(5, calls.size());
		assertTrue(calls.containsAll(Arrays.asList("ab1 failure", "ab2 failure", "baa failure", "a failure", "c failure")));
		assertTrue(queue.isEmpty());
	}
	
	@Test
	public void nullKeyStandsAsRegisteredClientAndFirstKeyIsEmptyOnAnEmptyQueue() {
		// An empty queue yields "" rather than null.
		assertEquals("", queue.getFirstKey());
		WLResponseListener registered = listener("registered");
		// A null key is filed under "RegisteredClient".
		queue.addListener(null, registered);
		assertFalse(queue.isEmpty());
		assertEquals(Arrays.asList(registered), queue.getListeners("RegisteredClient"));
		assertEquals("RegisteredClient", queue.getFirstKey());
	}
	
	@Test
	public void firstKeyWaitsForANotifyRunningInAnotherThread() throws Exception {
		final CountDownLatch inside = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		// Blocking inside onSuccess keeps notifySuccess running until release is counted down.
		queue.addListener("a", new WLResponseListener() {
			public void onSuccess(WLResponse response) {
				inside.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
				}
			}
			
			public void onFailure(WLFailResponse response) {
			}
		});
		Thread notifier = new Thread() {
			public void run() {
				queue.notifySuccess("a", new WLResponse());
			}
		};
		notifier.start();
		// Waits until the notifier is inside the callback, so the read below overlaps it.
		inside.await();
		final String[] firstKey = new String[1];
		Thread reader = new Thread() {
			public void run() {
				firstKey[0] = queue.getFirstKey();
			}
		};
		reader.start();
		// Gives the reader up to 200 ms; if getFirstKey didn't wait, it would finish here and
		// return "a".
		reader.join(200);
		release.countDown();
		reader.join();
		notifier.join();
		// Seeing "" means the reader ran only after the notify had removed "a".
		assertEquals("", firstKey[0]);
	}
}
