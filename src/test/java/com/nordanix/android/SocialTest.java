/*
 * Sends Facebook, community, achievement and leaderboard events through GluJNICallback as the
 * engine does: on the host's GL thread, followed by an idle. Replies reach the engine later and
 * are recorded in the engine state's "other" property as space-separated notes such as "fb4=1" or
 * "fb9=3:…". awaitEngine polls those notes until one appears more often than in a snapshot taken
 * before the action, so each action takes its snapshot first. Sign-in and posts open dialogs, and
 * press() clicks a button and runs the main looper so the click's handlers take effect.
 */
package com.nordanix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.nordanix.server.FileServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Facebook through GluFBConnect and the community events through GluOpenFeint, as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest
{
	/**
	 * The uids the tests expect back in the engine's notes: ME for the signed-in user and the
	 * others for the three friends.
	 */
	static final String ME = "100000000000001", ZOE = "100000000000002", ADAM = "100000000000003", MIA = "100000000000004";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	GameHost host;

	/** The game screen, with the engine's Facebook app id set. */
	void play()
	{
		host = GameHost.start();
		host.enterGame();
		// Every test sets the app id as its first Facebook command, before sign-in or any request.
		fb(GluFBConnect.FACEBOOK_EVENT_SET_APP_ID, "1234");
	}

	/** A Facebook command as the engine sends it, on the GL thread. */
	int fb(int command, String text)
	{
		int[] result = new int[1];
		// The one-element array lets the lambda hand back the answer, which is read only after
		// host.idle().
		host.onGlThread(() -> result[0] = GluJNICallback.facebookEvent(command, 0, null, text == null ? null : text.toCharArray()));
		host.idle();
		return result[0];
	}

	/** The Facebook calls the engine got so far. */
	String engineFb()
	{
		host.idle();
		// Padding with spaces lets count() match a note at the start or end like any other.
		return " " + host.engineState().getProperty("other") + " ";
	}

	/** Waits until the engine got the Facebook call note (e.g. "fb4=1") once more than before. */
	void awaitEngine(String before, String note) throws Exception
	{
		// Polls up to 100 × 50 ms = 5 s, then fails and shows the notes received so far.
		for (int i = 0; i < 100; i++)
		{
			if (count(engineFb(), note) > count(before, note))
			{
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("engine never got " + note + ": " + engineFb());
	}

	static int count(String notes, String note)
	{
		// Splits on " note" followed by a space or colon and counts the pieces minus one. The
		// limit -1 keeps trailing empty pieces, so a note at the end still counts. For example, "
		// fb4=1 fb5=1 fb4=1 " gives 2 for "fb4=1". The lookahead stops "fb9=3" from matching
		// "fb9=30", and quote() keeps the note's characters literal.
		return notes.split(" " + java.util.regex.Pattern.quote(note) + "(?=[ :])", -1).length - 1;
	}

	/** Presses a button of the dialog on screen. */
	static void press(int which)
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(which).performClick();
		// Button handlers post to the main looper, so it is run before the test checks the result.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static String dialogText()
	{
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	void signIn() throws Exception
	{
		String before = engineFb();
		fb(GluFBConnect.FACEBOOK_EVENT_LOGIN, null);
		press(DialogInterface.BUTTON_POSITIVE);
		awaitEngine(before, "fb4=1");
	}

	void loadFriends(String count) throws Exception
	{
		String before = engineFb();
		fb(GluFBConnect.FACEBOOK_EVENT_REQUEST_LOAD_FRIENDS, null);
		awaitEngine(before, "fb9=" + count);
	}

	@Test
	public void signsInReportsTheUserAndSignsOut() throws Exception
	{
		play();
		// Before sign-in, SESSION_VALID answers 0.
		assertEquals(0, fb(GluFBConnect.FACEBOOK_EVENT_SESSION_VALID, null));
		signIn();
		String got = engineFb();
		// Sign-in reports the uid (fb6) and then the name (fb8) before the success note fb4=1.
		assertTrue(got, got.contains(" fb6=0:" + ME + " fb8=0:Test User fb4=1 "));
		assertEquals(1, fb(GluFBConnect.FACEBOOK_EVENT_SESSION_VALID, null));

		String before = engineFb();
		// Empty text asks for the signed-in user's own info, answered as fb8.
		fb(GluFBConnect.FACEBOOK_EVENT_REQUEST_USER_INFO, "");
		awaitEngine(before, "fb8=0:Test User");

		fb(GluFBConnect.FACEBOOK_EVENT_LOGOUT, null);
		// Logout reports fb12=1 by the time the host has idled, so no wait is needed.
		assertTrue(engineFb().endsWith(" fb12=1 "));
		assertEquals(0, fb(GluFBConnect.FACEBOOK_EVENT_SESSION_VALID, null));
	}

	@Test
	public void friendListSortedByNameAndNameFromUid() throws Exception
	{
		play();
		signIn();
		loadFriends("3");
		// The order "adam", "Mia", "Zoe" shows the sort ignores case. A plain compare would place
		// the lowercase "adam" last.
		assertTrue(engineFb(), engineFb().contains(" fb9=3:" + ADAM + ",adam Tester," + MIA + ",Mia Tester," + ZOE + ",Zoe Tester "));
		fb(GluFBConnect.FACEBOOK_EVENT_REQUEST_FRIEND_NAME_FROM_UID, ZOE);
		assertTrue(engineFb().endsWith(" fb10=0:Zoe Tester "));
		// An unknown uid answers fb10=0 with no name.
		fb(GluFBConnect.FACEBOOK_EVENT_REQUEST_FRIEND_NAME_FROM_UID, "42");
		assertTrue(engineFb().endsWith(" fb10=0 "));
	}

	@Test
	public void friendPicturesAreSavedUnderTheNamesTheEngineReads() throws Exception
	{
		// The eight-byte PNG signature followed by two zero bytes, enough to compare the saved
		// files byte for byte.
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0 };
		for (String uid : new String[] { ZOE, MIA })
		{
			// Pictures are laid out as fb/<uid>/picture under the temporary root, which FileServer
			// serves on port 0 (any free port).
			File pic = new File(tmp.getRoot(), "fb/" + uid + "/picture");
			pic.getParentFile().mkdirs();
			Files.write(pic.toPath(), png);
		}
		FileServer server = new FileServer(tmp.getRoot(), 0);
		try
		{
			play();
			// rebase takes the game's native properties, so it runs after play() has created
			// GameLet.instance.
			server.rebase(GameLet.instance.m_nativeProperties);
			signIn();
			loadFriends("3");
			String before = engineFb();
			fb(GluFBConnect.FACEBOOK_EVENT_SET_NEXT_FRIEND_REQUEST_SIZE, "square");
			fb(GluFBConnect.FACEBOOK_EVENT_REQUEST_FRIEND_PICS, ZOE);
			fb(GluFBConnect.FACEBOOK_EVENT_REQUEST_FRIEND_PICS, MIA);
			// The two requests are awaited through a single fb11=0 note.
			awaitEngine(before, "fb11=0");
			String dir = GluUtil.getFacebookSaveDirectory();
			assertArrayEquals(png, Files.readAllBytes(new File(dir, ZOE + ".png").toPath()));
			assertArrayEquals(png, Files.readAllBytes(new File(dir, MIA + ".png").toPath()));
			// The "square" size leaves the saved name as <uid>.png, with no size suffix.
			assertFalse(new File(dir, ZOE + "_square.png").exists());

			fb(GluFBConnect.FACEBOOK_EVENT_FREE_ALL_FRIEND_PICS, null);
			// Freeing the pictures empties the Facebook save directory.
			assertEquals(0, new File(dir).list().length);
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	public void postsToAFriendsWallAndToOwnWall() throws Exception
	{
		play();
		signIn();
		fb(GluFBConnect.FACEBOOK_EVENT_QUEUE_FRIEND_MESSAGE, "Beat my score");
		fb(GluFBConnect.FACEBOOK_EVENT_QUEUE_FRIEND_UID, MIA);
		fb(GluFBConnect.FACEBOOK_EVENT_SUBMIT_QUEUED_FRIEND_FEED, null);
		// The dialog shows each post field as "key: value" on its own line.
		assertTrue(dialogText(), dialogText().contains("message: Beat my score\ntarget_id: " + MIA + "\n"));
		String before = engineFb();
		press(DialogInterface.BUTTON_POSITIVE);
		awaitEngine(before, "fb5=1");

		fb(GluFBConnect.FACEBOOK_EVENT_QUEUE_FEED_PROMPT, "Tell your friends");
		fb(GluFBConnect.FACEBOOK_EVENT_QUEUE_FEED_HEADER, "Level up");
		fb(GluFBConnect.FACEBOOK_EVENT_QUEUE_FEED_BODY, "I reached level 5");
		fb(GluFBConnect.FACEBOOK_EVENT_SUBMIT_QUEUED_FEED, null);
		assertEquals("caption: Level up\ndescription: I reached level 5\nuser_message_prompt: Tell your friends\n", dialogText());
		before = engineFb();
		press(DialogInterface.BUTTON_POSITIVE);
		awaitEngine(before, "fb5=1");
	}

	@Test
	public void feedAndInvitePostTheEnginesTextAndReport() throws Exception
	{
		play();
		signIn();
		fb(GluFBConnect.FACEBOOK_EVENT_SEND_FEED, "Playing now");
		assertEquals("message: Playing now\n", dialogText());
		String before = engineFb();
		press(DialogInterface.BUTTON_POSITIVE);
		awaitEngine(before, "fb5=1");

		// "~" separates the invite's message from its target uid.
		fb(GluFBConnect.FACEBOOK_EVENT_SEND_INVITE, "Join me~" + ZOE);
		assertEquals("message: Join me\ntarget_id: " + ZOE + "\n", dialogText());
		before = engineFb();
		// Leaving with the neutral button reports fb5=3, not success.
		press(DialogInterface.BUTTON_NEUTRAL);
		awaitEngine(before, "fb5=3");
	}

	@Test
	public void signInCancelledOrFailedReportsLoginFailed() throws Exception
	{
		play();
		String before = engineFb();
		fb(GluFBConnect.FACEBOOK_EVENT_LOGIN, null);
		press(DialogInterface.BUTTON_NEGATIVE);
		// Cancelling the sign-in page reports fb4=5.
		awaitEngine(before, "fb4=5");

		// The network goes after the sign-in page was shown: the user info can't be had.
		ConnectivityManager cm = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		fb(GluFBConnect.FACEBOOK_EVENT_LOGIN, null);
		// The network is removed after the page is shown but before it is accepted, so fetching
		// the user fails with fb4=5 and no fb4=1.
		shadowOf(cm).setActiveNetworkInfo(null);
		before = engineFb();
		press(DialogInterface.BUTTON_POSITIVE);
		awaitEngine(before, "fb4=5");
		assertFalse(engineFb().contains("fb4=1"));

		before = engineFb();
		fb(GluFBConnect.FACEBOOK_EVENT_LOGIN, null);
		// With no network, sign-in fails at once: the failure note arrives without any dialog
		// being pressed.
		awaitEngine(before, "fb4=5");
	}

	@Test
	public void refusedPostShowsPostingFailedAndCancelReportsCancelled() throws Exception
	{
		play();
		signIn();
		fb(GluFBConnect.FACEBOOK_EVENT_QUEUE_FRIEND_MESSAGE, "Hi");
		fb(GluFBConnect.FACEBOOK_EVENT_QUEUE_FRIEND_UID, "42");
		fb(GluFBConnect.FACEBOOK_EVENT_SUBMIT_QUEUED_FRIEND_FEED, null);
		String before = engineFb();
		press(DialogInterface.BUTTON_POSITIVE);
		// A post to the unknown uid "42" reports fb5=3 and sets the game's modal text to the
		// posting-failed string.
		awaitEngine(before, "fb5=3");
		assertEquals(GluUtil.getString(R.string.dialog_posting_failed), GameLet.instance.m_modalDialogText);

		fb(GluFBConnect.FACEBOOK_EVENT_SEND_FEED, "Hi");
		before = engineFb();
		// Cancelling the dialog, rather than pressing a button, reports fb5=2.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		host.idle();
		awaitEngine(before, "fb5=2");
	}

	@Test
	public void noFriendsReportsAnEmptyList() throws Exception
	{
		// The static USERS table is cut to its first row and restored in finally, since it
		// outlives the test. Sign-in still succeeds, and the friend load reports fb9=0.
		String[][] users = com.a.a.b.USERS;
		com.a.a.b.USERS = new String[][] { users[0] };
		try
		{
			play();
			signIn();
			loadFriends("0");
		}
		finally
		{
			com.a.a.b.USERS = users;
		}
	}

	char[] community(int event)
	{
		char[][] result = new char[1][];
		host.onGlThread(() -> result[0] = GluJNICallback.communityEvent(event, 0, null));
		host.idle();
		return result[0];
	}

	int achievement(int event, int id, int done, int of)
	{
		int[] result = new int[1];
		// Unlike community(), this does not idle the host after the call.
		host.onGlThread(() -> result[0] = GluJNICallback.achievementEvent(event, id, done, of));
		return result[0];
	}

	@Test
	public void communityAnswersWhileOpenfeintIsOn() throws Exception
	{
		play();
		assertArrayEquals(new char[] { 1 }, community(GluJNICallback.COMMUNITY_EVENT_IS_SUPPORTED));
		assertEquals("Test Player\0", new String(community(GluJNICallback.COMMUNITY_EVENT_GET_LEADERBOARD_USERNAME)));
		// Progress 1 of 4 for achievement 7 later appears on the dashboard as 7=25.0, i.e. 1 / 4 ×
		// 100.
		assertEquals(1, achievement(GluOpenFeint.ACHIEVEMENT_EVENT_PROGRESS, 7, 1, 4));
		int[] score = new int[1];
		host.onGlThread(() -> score[0] = GluJNICallback.leaderboardEvent(GluOpenFeint.LEADERBOARD_EVENT_SUBMIT_SCORE, 1200, 3));
		assertEquals(1, score[0]);
		assertNull(community(GluJNICallback.COMMUNITY_EVENT_SHOW_DASH));
		assertEquals("OpenFeint Dashboard", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The dashboard text holds the submitted score 1200 under leaderboard 3, printed as
		// "{3=1200}".
		assertTrue(dialogText(), dialogText().contains("{3=1200}") && dialogText().contains("7=25.0"));
	}

	@Test
	public void communityIsOffWhileOpenfeintIsFalse()
	{
		host = GameHost.start();
		// The property is changed and the settings re-read before enterGame, so the game starts
		// with OpenFeint off.
		GameLet.instance.m_nativeProperties.put("Glu-Openfeint", "false");
		Settings.determineSettingsFromPropertiesFile();
		try
		{
			host.enterGame();
			assertNull(community(GluJNICallback.COMMUNITY_EVENT_IS_SUPPORTED));
			assertNull(community(GluJNICallback.COMMUNITY_EVENT_GET_ACHIEVEMENT_USERNAME));
			assertEquals(0, achievement(GluOpenFeint.ACHIEVEMENT_EVENT_UNLOCK, 7, 0, 0));
		}
		finally
		{
			// Settings.OPENFEINT is static, so it is switched back on for the tests that follow.
			Settings.OPENFEINT = true;
		}
	}
}
