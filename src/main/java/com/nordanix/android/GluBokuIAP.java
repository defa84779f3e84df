package com.nordanix.android;

import android.content.Intent;
import com.boku.mobile.BokuActivity;

/**
 * Boku carrier billing: buying opens Boku's checkout activity. Names and prices come from the
 * "boku" inventory.
 */
public class GluBokuIAP extends CheckoutIAP
{
	public GluBokuIAP()
	{
		super(IAP.IAP_PROVIDER_BOKU, GameLet.BOKU_ACTIVITY_REQUEST);
	}

	@Override
	protected Intent checkoutIntent(String productId, String name, String price)
	{
		return new Intent(GameLet.instance, BokuActivity.class).putExtra(BokuActivity.EXTRA_ITEM, productId)
			.putExtra(BokuActivity.EXTRA_NAME, name).putExtra(BokuActivity.EXTRA_PRICE, price);
	}
}
