package com.tapjoy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Stands in for the Tapjoy SDK's offer wall: lists the one placeholder offer; completing it adds
 * its points to the balance ab keeps, and closes the wall.
 */
public class OffersActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Button offer = new Button(this);
		offer.setText("Install " + ab.OFFER_NAME + ": earn " + ab.OFFER_POINTS + " " + ab.CURRENCY_NAME);
		offer.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				ab.sm_balance += ab.OFFER_POINTS;
				finish();
			}
		});
		setContentView(offer);
	}
}
