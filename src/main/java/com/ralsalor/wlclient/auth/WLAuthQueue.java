/*
 * Holds response listeners grouped under string keys until a result for that key arrives.
 * notifySuccess and notifyFailure call every listener whose stored key matches the given one, then
 * drop those groups. failAll fails and clears every group. Each method synchronizes on the
 * instance, so listener callbacks run while that lock is held.
 */
package com.ralsalor.wlclient.auth;

import com.ralsalor.wlclient.api.WLFailResponse;
import com.ralsalor.wlclient.api.WLResponse;
import com.ralsalor.wlclient.api.WLResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WLAuthQueue {
	// Key --> list of listeners waiting on it
	private Map<String, ArrayList<WLResponseListener> > queue = new HashMap<String, ArrayList<WLResponseListener> >();
	
	protected WLAuthQueue() {
	}
	
	protected synchronized void notifySuccess (String key, WLResponse response) {
		Iterator<String> keys = queue.keySet().iterator();
		ArrayList<String> keysToRemove = new ArrayList<String>();
		while (keys.hasNext()) {
			String k = keys.next(); 
			// Keys are compared as sets of tokens, so one call can notify several stored keys; "a
			// b" matches a stored "b a".
			if (isKeysEqual(k, key)) {
				List<WLResponseListener> listeners = queue.get(k);
				for (WLResponseListener listener : listeners) {
					listener.onSuccess(response);
				}
				// Removal waits until iteration ends, because removing from a HashMap while
				// iterating its keySet would throw ConcurrentModificationException.
				keysToRemove.add(k);
			}
		}
				
		for(String kRemove : keysToRemove)
			queue.remove(kRemove);
		
	}
	
	
protected synchronized void notifyFailure (String key, WLFailResponse response) {
		
		Iterator<String> keys = queue.keySet().iterator();
		ArrayList<String> keysToRemove = new ArrayList<String>();
		while (keys.hasNext()) {
			String k = keys.next();
			
			if (isKeysEqual(key, k)) {
				List<WLResponseListener> listeners = queue.get(k);
				for (WLResponseListener listener : listeners) {
					listener.onFailure(response);
				}
				keysToRemove.add(k);
			}
		}
		
		// Clean up
		for(String kRemove : keysToRemove)
			queue.remove(kRemove);
		
	}
	
	protected synchronized void addListener (String key, WLResponseListener responseListener) {
		// if key is null, then it gets the same key as the "registered" state in the queue 
		if (key == null) {
			// Listeners added with no key are only notified by a key whose tokens are exactly this
			// one word, or by failAll.
			key = "RegisteredClient";
		}
		
		ArrayList<WLResponseListener> listeners = queue.get(key);
		
		// The first listener for a key creates its list; later ones are appended in arrival order,
		// and the same listener added twice is called twice.
		if (listeners == null) {
			listeners = new ArrayList<WLResponseListener>();
			queue.put(key, listeners);
		}
		
		listeners.add(responseListener);
	}

	protected synchronized void failAll (WLFailResponse response) {
		Iterator<String> keys = queue.keySet().iterator();
		while (keys.hasNext()) {
			String k = keys.next(); 
			List<WLResponseListener> listeners = queue.get(k);
			for (WLResponseListener listener : listeners) {
				listener.onFailure(response);
			}
		}
		
		queue.clear();
	}
	
	protected synchronized boolean isEmpty() {
		return queue.isEmpty();
	}
	
	protected synchronized String getFirstKey() {
		Iterator<String> keys = queue.keySet().iterator();
		// With a HashMap, which key comes first is unspecified; an empty queue gives an empty
		// string.
		return keys.hasNext() ? keys.next() : "";
	}
	
	protected synchronized ArrayList<WLResponseListener> getListeners(String key) {
		// This is an exact-key lookup, unlike the token matching used for notification, and gives
		// null when the key has no list.
		return queue.get(key);
	}
	
	// Keys match when they hold the same space-separated parts, in any order
	private boolean isKeysEqual(String firstKey, String secondKey) {
		// Because containsAll ignores counts, repeated tokens don't matter: "a a b" matches "b a".
		List<String> firstKeyList = Arrays.asList(firstKey.split(" "));
		List<String> secondKeyList = Arrays.asList(secondKey.split(" "));

		// Compare lists
		if (firstKeyList.containsAll(secondKeyList) && secondKeyList.containsAll(firstKeyList))
			return true;
		
		return false;
	}
}
