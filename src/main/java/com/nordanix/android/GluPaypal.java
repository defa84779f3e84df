package com.nordanix.android;

import android.content.Intent;
import com.paypal.android.MEP.PayPalActivity;

/**
 * PayPal: buying opens PayPal's checkout activity, whose result comes back through
 * GameLet.onActivityResult. Names and prices come from the "paypal" inventory. The button is
 * subview IAP_SUBVIEW_PAYPAL_BUTTON of the IAP view.
 */
public class GluPaypal extends CheckoutIAP
{
	public static GluPaypal instance = null;

	private static final int g1_BUTTON_WIDTH = 120;
	private static final int g1_BUTTON_HEIGHT = 40;

	public GluPaypal()
	{
		super(IAP.IAP_PROVIDER_PAYPAL, GameLet.PAYPAL_ACTIVITY_REQUEST);
		instance = this;
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (instance != null)
			instance.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected Intent checkoutIntent(String productId, String name, String price)
	{
		return new Intent(GameLet.instance, PayPalActivity.class).putExtra(PayPalActivity.EXTRA_ITEM, productId)
			.putExtra(PayPalActivity.EXTRA_NAME, name).putExtra(PayPalActivity.EXTRA_PRICE, price);
	}

	/**
	 * xy holds the centre: x in the high 16 bits, y in the low 16.
	 */
	@Override
	public void setButtonCenterXY(int xy)
	{
		final int x = xy >> 16;
		final int y = xy & 0xFFFF;
		final int w = GluUtil.scaleRelativeToG1(g1_BUTTON_WIDTH);
		final int h = GluUtil.scaleRelativeToG1(g1_BUTTON_HEIGHT);
		IAP.getIAPView().setSubviewBounds(IAP.IAP_SUBVIEW_PAYPAL_BUTTON, x - (w >> 1), y - (h >> 1), x - (w >> 1) + w, y - (h >> 1) + h);
	}

	@Override
	public void setButtonVisible(int isVisible)
	{
		IAP.getIAPView().setSubviewVisible(IAP.IAP_SUBVIEW_PAYPAL_BUTTON, isVisible != 0);
	}
}
