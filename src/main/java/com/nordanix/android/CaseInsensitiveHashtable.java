/*
 * Hashtable that lowercases String keys on put and get, so keys differing only in case share one
 * entry.
 */
package com.nordanix.android;

import java.util.Hashtable;

public class CaseInsensitiveHashtable extends Hashtable {
	public Object put(Object key, Object value) {
		if(key instanceof String) {
			key = ((String)key).toLowerCase();
		}
		return super.put(key, value);
	}

	public Object get(Object key) {
		if(key instanceof String) {
			key = ((String)key).toLowerCase();
		}
		return super.get(key);
	}
}
