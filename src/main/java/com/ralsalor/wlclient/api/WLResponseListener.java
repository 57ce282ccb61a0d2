/*
 * Callback pair a queue invokes once per settled listener, each with its response.
 */
package com.ralsalor.wlclient.api;

public interface WLResponseListener {
	void onSuccess(WLResponse response);

	void onFailure(WLFailResponse response);
}
