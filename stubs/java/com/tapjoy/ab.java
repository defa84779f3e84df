package com.tapjoy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import java.util.Vector;

/**
 * Stands in for the Tapjoy connect SDK's manager (obfuscated name ab). No server is reached: this
 * class is the service. It keeps the user's point balance, offers one placeholder app (served as
 * the featured app and listed on the offer wall, OffersActivity, where completing it earns its
 * points), serves a placeholder display banner, and records the pay-per-action ids reported.
 * Every request is answered at once, on the caller's thread, through the notifier it gives.
 */
public class ab
{
	public static final String CURRENCY_NAME = "Points";

	/** The placeholder offer. */
	static final String OFFER_STORE_ID = "com.example.featuredapp";
	static final String OFFER_NAME = "Featured App";
	static final int OFFER_POINTS = 25;

	static final int BANNER_WIDTH = 320;
	static final int BANNER_HEIGHT = 50;

	/** The user's balance; the service keeps it across connects. */
	static int sm_balance = 0;

	/** The pay-per-action ids reported, in order. */
	public static final Vector sm_actionsCompleted = new Vector();

	private static ab sm_instance = null;

	private Context m_context = null;
	/** The value the game sets right after connecting (it passes 0); nothing here depends on it. */
	private int m_option = 0;

	private ab(Context context)
	{
		m_context = context;
	}

	/** Connects on the first call (or after finalize) and returns the one instance. */
	public static ab a(Context context)
	{
		if (sm_instance == null)
		{
			sm_instance = new ab(context);
		}
		return sm_instance;
	}

	public void a(int option)
	{
		m_option = option;
	}

	/** Asks for the point balance. */
	public void a(ak notifier)
	{
		notifier.getUpdatePoints(CURRENCY_NAME, sm_balance);
	}

	/** Spends points; fails when the balance is too low. */
	public void a(int amount, ar notifier)
	{
		if (amount < 0 || amount > sm_balance)
		{
			notifier.getSpendPointsResponseFailed("Balance too low: " + sm_balance + " " + CURRENCY_NAME + ", asked " + amount);
			return;
		}
		sm_balance -= amount;
		notifier.getSpendPointsResponse(CURRENCY_NAME, sm_balance);
	}

	/** Opens the offer wall. */
	public void b(Context context)
	{
		Intent intent = new Intent(context, OffersActivity.class);
		context.startActivity(intent);
	}

	/** Asks for the featured app. */
	public void a(Context context, d notifier)
	{
		notifier.getFeaturedAppResponse(offer());
	}

	/** Asks for a display banner: sets b.b and b.a, then answers with a view of the banner. */
	public void a(Context context, bq notifier)
	{
		Bitmap banner = Bitmap.createBitmap(BANNER_WIDTH, BANNER_HEIGHT, Bitmap.Config.ARGB_8888);
		banner.eraseColor(0xFF2F6DB5);
		Paint paint = new Paint();
		paint.setColor(0xFFFFFFFF);
		paint.setTextSize(18);
		paint.setAntiAlias(true);
		new Canvas(banner).drawText(OFFER_NAME + ": earn " + OFFER_POINTS + " " + CURRENCY_NAME, 10, 32, paint);

		b.b = banner;
		b.a = offer().g;

		ImageView view = new ImageView(context);
		view.setImageBitmap(banner);
		notifier.getDisplayAdResponse(view);
	}

	/** Reports a completed pay-per-action. */
	public void a(String actionId)
	{
		sm_actionsCompleted.addElement(actionId);
	}

	/** Releases this connection; the next a(Context) connects again. */
	public void finalize()
	{
		m_context = null;
		if (sm_instance == this)
		{
			sm_instance = null;
		}
	}

	static bv offer()
	{
		bv offer = new bv();
		offer.a = "0.00";
		offer.b = OFFER_STORE_ID;
		offer.c = OFFER_NAME;
		offer.d = "A placeholder app offered by the Tapjoy stand-in.";
		offer.e = OFFER_POINTS;
		// no icon
		offer.f = "";
		offer.g = "market://details?id=" + OFFER_STORE_ID;
		offer.h = 0;
		offer.i = "";
		return offer;
	}
}
