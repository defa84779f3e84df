package com.nordanix.googleiap;

public class ResultConstants
{
	/**
	 * Returned by a request whose answer comes back at once, so no RESPONSE_CODE broadcast is
	 * waited for.
	 */
	public static final long INVALID_REQUEST_ID = Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
}
