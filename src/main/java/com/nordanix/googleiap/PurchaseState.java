package com.nordanix.googleiap;

/**
 * The state of an order in a PURCHASE_STATE_CHANGED broadcast. The ordinal is the value on the
 * wire.
 */
public enum PurchaseState
{
	PURCHASED,
	CANCELED,
	REFUNDED;

	/**
	 * A value outside the known range reads as CANCELED.
	 */
	public static PurchaseState valueOf(int index)
	{
		PurchaseState[] values = PurchaseState.values();
		if (index < 0 || index >= values.length)
			return CANCELED;
		return values[index];
	}
}
