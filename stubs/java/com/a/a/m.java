package com.a.a;

import org.json.JSONObject;

/*
 * Stand-in for the Facebook Android SDK's Graph request listener (obfuscated name m): onComplete
 * gets the parsed answer of a Graph request, wrapUp(false) tells of a request that failed.
 */
public interface m
{
	void onComplete(JSONObject response);

	void wrapUp(boolean success);
}
