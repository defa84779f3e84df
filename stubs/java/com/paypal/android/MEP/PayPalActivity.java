package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stands in for PayPal's checkout activity, opened for a result with the item, its name and its
 * price. It takes no payment: the user cancels, so it finishes with RESULT_CANCELED.
 */
public class PayPalActivity extends Activity
{
	public static final String EXTRA_ITEM = "item";
	public static final String EXTRA_NAME = "name";
	public static final String EXTRA_PRICE = "price";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
