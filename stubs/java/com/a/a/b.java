package com.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

/*
 * Stand-in for the Facebook Android SDK's session object (obfuscated name b): sign-in, sign-out,
 * the session check and the dialogs ("stream.publish"). The service it stands for is kept here: a
 * test user, that user's friends and the posts made. Sign-in and posting show a plain dialog in
 * place of Facebook's web pages; with no network the dialog fails.
 */
public class b
{
	// The accounts of the stand-in service, {uid, name}: the first is the test user who signs in,
	// the others are that user's friends. A test may put in another set.
	public static String[][] USERS = {
		{ "100000000000001", "Test User" },
		{ "100000000000002", "Zoe Tester" },
		{ "100000000000003", "adam Tester" },
		{ "100000000000004", "Mia Tester" },
	};

	private static int sm_postCount = 0;

	final String m_appId;
	String m_accessToken = null;
	Context m_context = null;

	public b(String appId)
	{
		m_appId = appId;
	}

	/** Whether a signed-in session exists. */
	public boolean a()
	{
		return m_accessToken != null;
	}

	/** Signs in: asks the user to log in as the test user, or to cancel. */
	public void a(final Activity activity, final l listener)
	{
		m_context = activity;
		if (!isOnline(activity)) {
			listener.onError(new g("The sign-in page could not be loaded: no network."));
			return;
		}
		if (m_appId == null || m_appId.length() == 0) {
			listener.onFacebookError(new i("Invalid application id."));
			return;
		}
		new AlertDialog.Builder(activity)
			.setTitle("Facebook")
			.setMessage("Log in as " + USERS[0][1] + "?")
			.setPositiveButton("Log in", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					m_accessToken = UUID.randomUUID().toString();
					Bundle values = new Bundle();
					values.putString("access_token", m_accessToken);
					values.putString("expires_in", "0");
					listener.onComplete(values);
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.onCancel();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					listener.onCancel();
				}
			})
			.show();
	}

	/** Signs out. */
	public String a(Context context)
	{
		m_accessToken = null;
		return "true";
	}

	/**
	 * Opens a dialog with the given parameters. "stream.publish" posts to the wall of target_id
	 * (the user's own wall when none is given): "Publish" answers the post_id, "Skip" answers an
	 * empty bundle, closing the dialog cancels. A target that is neither the user nor a friend is
	 * refused by the service.
	 */
	public void a(final Context context, String action, final Bundle params, final l listener)
	{
		m_context = context;
		if (!isOnline(context)) {
			listener.onError(new g("The " + action + " page could not be loaded: no network."));
			return;
		}
		ArrayList<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);
		StringBuilder text = new StringBuilder();
		for (String key : keys) {
			if (params.getString(key) != null) text.append(key).append(": ").append(params.getString(key)).append('\n');
		}
		new AlertDialog.Builder(context)
			.setTitle("Facebook " + action)
			.setMessage(text.toString())
			.setPositiveButton("Publish", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String target = params.getString("target_id");
					if (target == null) target = USERS[0][0];
					if (!a() || nameOf(target) == null) {
						listener.onFacebookError(new i(a() ? "Cannot post to the wall of " + target : "No session."));
						return;
					}
					Bundle values = new Bundle();
					values.putString("post_id", target + "_" + (++sm_postCount));
					listener.onComplete(values);
				}
			})
			.setNeutralButton("Skip", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.onComplete(new Bundle());
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					listener.onCancel();
				}
			})
			.show();
	}

	/** The result of a sign-in activity: this stand-in signs in through a dialog and starts none. */
	public void a(int requestCode, int resultCode, Intent data)
	{
	}

	static String nameOf(String uid)
	{
		for (int x = 0; x < USERS.length; x++) {
			if (USERS[x][0].equals(uid)) return USERS[x][1];
		}
		return null;
	}

	static boolean isOnline(Context context)
	{
		if (context == null) return false;
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
