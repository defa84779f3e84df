package com.nordanix.android;

import com.openfeint.api.OpenFeint;

/**
 * The community (OpenFeint) side of the game, called from native through GluJNICallback: the
 * dashboard screens, achievements, leaderboard scores and the signed-in user's name. Nothing is
 * done while Settings.OPENFEINT (Glu-Openfeint) is false.
 */
public class GluOpenFeint
{
	public static GluOpenFeint instance = null;

	/** achievementEvent: p1 is the achievement id. */
	public static final int ACHIEVEMENT_EVENT_UNLOCK				= 1;
	/** achievementEvent: p1 is the achievement id, p2 of p3 steps are done. */
	public static final int ACHIEVEMENT_EVENT_PROGRESS				= 2;
	/** leaderboardEvent: the long is the score, the float the leaderboard id. */
	public static final int LEADERBOARD_EVENT_SUBMIT_SCORE			= 1;
	/** gameCenterEvent (deprecated): p1 is the achievement id. */
	public static final int GAMECENTER_EVENT_UNLOCK_ACHIEVEMENT		= 1;
	/** gameCenterEvent (deprecated): p1 is the leaderboard id, p2 the score. */
	public static final int GAMECENTER_EVENT_SUBMIT_SCORE			= 2;

	private boolean m_initialized = false;

	public GluOpenFeint()
	{
		instance = this;
	}

	/** Signs the player in to the community service; called when the game view is first shown. */
	public void initialize()
	{
		if (!Settings.OPENFEINT)
		{
			Debug.log("OpenFeint is off (Glu-Openfeint).");
			return;
		}
		OpenFeint.initialize(GameLet.instance);
		m_initialized = true;
	}

	private boolean isActive()
	{
		return Settings.OPENFEINT && m_initialized;
	}

	/** The deprecated combined entry. Returns 1 when the service took the event, else 0. */
	public int handleEvent(int eventID, int intParam1, int intParam2)
	{
		if (eventID == GAMECENTER_EVENT_UNLOCK_ACHIEVEMENT)
		{
			return handleAchievementEvent(ACHIEVEMENT_EVENT_UNLOCK, intParam1, 0, 0);
		}
		else if (eventID == GAMECENTER_EVENT_SUBMIT_SCORE)
		{
			return handleLeaderboardEvent(LEADERBOARD_EVENT_SUBMIT_SCORE, intParam2, intParam1);
		}
		return 0;
	}

	/** Returns 1 when the service took the event, else 0. */
	public int handleAchievementEvent(int eventID, int intParam1, int intParam2, int intParam3)
	{
		if (!isActive()) return 0;
		boolean done = false;
		if (eventID == ACHIEVEMENT_EVENT_UNLOCK)
		{
			done = OpenFeint.updateAchievement(String.valueOf(intParam1), 100f);
		}
		else if (eventID == ACHIEVEMENT_EVENT_PROGRESS && intParam3 > 0)
		{
			done = OpenFeint.updateAchievement(String.valueOf(intParam1), 100f * intParam2 / intParam3);
		}
		return done ? 1 : 0;
	}

	/** Returns 1 when the service took the score, else 0. */
	public int handleLeaderboardEvent(int eventID, long longParam, float floatParam)
	{
		if (!isActive()) return 0;
		if (eventID == LEADERBOARD_EVENT_SUBMIT_SCORE)
		{
			return OpenFeint.submitScore(String.valueOf((int) floatParam), longParam) ? 1 : 0;
		}
		return 0;
	}

	/**
	 * The screens (1-3) answer null. IS_SUPPORTED answers {1} while the service is on, else null.
	 * The user names answer the signed-in user's name as a native string, or null.
	 */
	public char[] handleCommunityEvent(int event, int intParam, byte[] byteParam)
	{
		if (!isActive()) return null;
		if (event == GluJNICallback.COMMUNITY_EVENT_SHOW_DASH)
		{
			OpenFeint.openDashboard(OpenFeint.SCREEN_DASHBOARD);
		}
		else if (event == GluJNICallback.COMMUNITY_EVENT_DISPLAY_ACHIEVEMENTS)
		{
			OpenFeint.openDashboard(OpenFeint.SCREEN_ACHIEVEMENTS);
		}
		else if (event == GluJNICallback.COMMUNITY_EVENT_DISPLAY_LEADERBOARDS)
		{
			OpenFeint.openDashboard(OpenFeint.SCREEN_LEADERBOARDS);
		}
		else if (event == GluJNICallback.COMMUNITY_EVENT_IS_SUPPORTED)
		{
			return new char[] { 1 };
		}
		else if (event == GluJNICallback.COMMUNITY_EVENT_GET_ACHIEVEMENT_USERNAME
				|| event == GluJNICallback.COMMUNITY_EVENT_GET_LEADERBOARD_USERNAME)
		{
			String name = OpenFeint.getCurrentUserName();
			return name == null ? null : GluUtil.stringToNativeCharArray(name);
		}
		return null;
	}
}
