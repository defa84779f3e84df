package com.nordanix.googleiap;

/**
 * Response codes of the billing service. The ordinal is the code on the wire.
 */
public enum ResponseCode
{
	RESULT_OK,
	RESULT_USER_CANCELED,
	RESULT_SERVICE_UNAVAILABLE,
	RESULT_BILLING_UNAVAILABLE,
	RESULT_ITEM_UNAVAILABLE,
	RESULT_DEVELOPER_ERROR,
	RESULT_ERROR;

	/**
	 * A code outside the known range reads as RESULT_ERROR.
	 */
	public static ResponseCode valueOf(int index)
	{
		ResponseCode[] values = ResponseCode.values();
		if (index < 0 || index >= values.length)
			return RESULT_ERROR;
		return values[index];
	}

	public static ResponseCode fromCode(int index)
	{
		return valueOf(index);
	}
}
