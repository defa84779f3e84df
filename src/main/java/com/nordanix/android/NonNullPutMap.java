/*
 * A raw HashMap whose putIfNotNull stores only non-null values and returns the map, so calls can
 * be chained.
 */
package com.nordanix.android;

import java.util.HashMap;

	public class NonNullPutMap extends HashMap
	{
	    public NonNullPutMap putIfNotNull(Object key, Object value)
	    {
	        if (value != null)
	        {
	        	put(key, value);
	        }
	        return this;
	    }
	}
