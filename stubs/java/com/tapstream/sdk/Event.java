/*
 * Stand-in for the Tapstream SDK's event (the SDK is not served here): a name, the one-time flag
 * and the key/value pairs.
 */
package com.tapstream.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class Event {
	final String name;
	final boolean oneTimeOnly;
	final Map<String, Object> pairs = new LinkedHashMap<String, Object>();

	public Event(String name, boolean oneTimeOnly) {
		this.name = name;
		this.oneTimeOnly = oneTimeOnly;
	}

	public void addPair(String key, Object value) {
		pairs.put(key, value);
	}
}
