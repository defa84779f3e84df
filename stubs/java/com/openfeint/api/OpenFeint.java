package com.openfeint.api;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

/*
 * Stand-in for the OpenFeint community service: initialize() signs the player in as a test user,
 * achievements (percent complete) and leaderboard scores (the best one per board) are kept in
 * memory, and a dashboard screen is a plain dialog listing them.
 */
public class OpenFeint
{
	public static final String SCREEN_DASHBOARD = "Dashboard";
	public static final String SCREEN_ACHIEVEMENTS = "Achievements";
	public static final String SCREEN_LEADERBOARDS = "Leaderboards";

	private static Context sm_context = null;
	private static String sm_userName = null;
	private static final Hashtable<String, Float> sm_achievements = new Hashtable<String, Float>();
	private static final Hashtable<String, Long> sm_scores = new Hashtable<String, Long>();

	public static void initialize(Context context)
	{
		sm_context = context;
		sm_userName = "Test Player";
	}

	public static boolean isUserLoggedIn()
	{
		return sm_userName != null;
	}

	/** The signed-in user's name, or null. */
	public static String getCurrentUserName()
	{
		return sm_userName;
	}

	/** Shows a dashboard screen on the UI thread; false when nobody is signed in. */
	public static boolean openDashboard(final String screen)
	{
		if (!isUserLoggedIn()) return false;
		final String text = (SCREEN_ACHIEVEMENTS.equals(screen) ? "" : sm_scores.toString())
			+ (SCREEN_LEADERBOARDS.equals(screen) ? "" : sm_achievements.toString());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(sm_context).setTitle("OpenFeint " + screen).setMessage(sm_userName + "\n" + text).show();
			}
		});
		return true;
	}

	/** Records progress (100 = unlocked); progress never goes back. False when nobody is signed in. */
	public static boolean updateAchievement(String achievementId, float percentComplete)
	{
		if (!isUserLoggedIn()) return false;
		Float old = sm_achievements.get(achievementId);
		if (old == null || old.floatValue() < percentComplete) {
			sm_achievements.put(achievementId, Float.valueOf(Math.min(percentComplete, 100f)));
		}
		return true;
	}

	/** Submits a score; the board keeps the best one. False when nobody is signed in. */
	public static boolean submitScore(String leaderboardId, long score)
	{
		if (!isUserLoggedIn()) return false;
		Long old = sm_scores.get(leaderboardId);
		if (old == null || old.longValue() < score) {
			sm_scores.put(leaderboardId, Long.valueOf(score));
		}
		return true;
	}
}
