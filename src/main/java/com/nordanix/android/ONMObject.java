package com.nordanix.android;

//Very simple class to hold the various properties
//contained in a notification
class ONMObject
{
	//The time at which the notification should be displayed msecs (System*Time*)
	long displayAt;
	//The time at which the notification should expire (Long.MAX_VALUE means it won't expire) msecs (System*Time*)
	long expiresAt;
	//Message for the notification
	String message;
	//Payload for the notification
	String payload;
	
	/**
	 * Plain holder. Field order here matches the record order in the stored file.
	 */
	ONMObject( final long when, final long expires, final String msg, final String pay)
	{
		displayAt = when;
		expiresAt = expires;
		message = msg;
		payload = pay;
	}
};
