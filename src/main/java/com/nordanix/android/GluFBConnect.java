/*
 * Connects the native game engine to a Facebook client object and reports results back through
 * GluJNI. The static facebookEvent receives integer commands from the engine and either calls a
 * method on the shared instance or posts a message to GameLet's handler. The static
 * m_facebookState records whether the code is logging in, logging out or posting. The listener
 * callbacks (onComplete, onCancel, onError, onFacebookError) each read that value to decide what
 * to report and which state comes next. Feed and friend-post text is stored by the queue* setters,
 * then read and cleared when m_viewManipulationHandler sends the post. Friend pictures are
 * downloaded by one background worker that drains m_friendRequestQueue into a cache directory.
 * setAppID must run first, because it creates m_facebook, which login, logout, isSessionValid and
 * every post use.
 */
package com.nordanix.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The GluFBConnect class handles communication with the FacebookAPI
 */
public class GluFBConnect implements com.a.a.l
{
	/**
	 * When true, the constructor calls Debug.relDie. loadFriends also replaces the parsed friend
	 * list with 5000 entries built from FIVE_THOUSAND_UIDS and FIVE_THOUSAND_NAMES.
	 */
	public static boolean FIVE_THOUSAND_FRIENDS_TEST = false;
	
	/**
	 * Set by the constructor. facebookEvent and m_viewManipulationHandler route everything through
	 * this field, so the most recently built object receives every command and callback.
	 */
	public static GluFBConnect	instance 						= null;
	/**
	 * Name of a marker file in the secure save directory. createFBCanLoginFile writes it, and
	 * testFBCanLoginFile checks only that it exists, never what it contains.
	 */
	public static final String	FB_CHECK_FILE					= "fbcheck";	
	/**
	 * Key looked up in GameLet.instance.m_nativeProperties by the picture worker. When the key is
	 * absent, the worker falls back to a built-in graph host.
	 */
	public static final String	KEY_GRAPH_URL					= "Glu-Facebook-Graph-URL";
	public static final String[] NGS_TEMP_FILES 				= new String[] {"Credentials.dat","ActiveCred.dat","Session.dat"};
	
	/**
	 * Values stored in the static m_connectionState. login and logout set CONNECTING, and each
	 * listener callback replaces it with COMPLETE, CANCEL or FAIL.
	 */
	public static final int 	CNGS_CONNECTION_IDLE			= 0;
	public static final int 	CNGS_CONNECTION_CONNECTING 		= 1;
	public static final int 	CNGS_CONNECTION_COMPLETE		= 2;
	public static final int     CNGS_CONNECTION_FAIL 			= 3;
	public static final int     CNGS_CONNECTION_CANCEL			= 4;

	/**
	 * Command codes for facebookEvent. Each value from 1 to 23 has its own branch there.
	 */
	public static final int		FACEBOOK_EVENT_LOGIN					= 1;
	public static final int		FACEBOOK_EVENT_LOGOUT					= 2;
	public static final int		FACEBOOK_EVENT_REQUEST_USER_INFO		= 3;
	public static final int		FACEBOOK_EVENT_SEND_FEED				= 4;
	public static final int		FACEBOOK_EVENT_SEND_INVITE				= 5;
	public static final int		FACEBOOK_EVENT_REQUEST_LOAD_FRIENDS		= 6;
	public static final int		FACEBOOK_EVENT_SET_APP_ID				= 7;
	public static final int		FACEBOOK_EVENT_REQUEST_FRIEND_PICS		= 8;
	public static final int		FACEBOOK_EVENT_FREE_ALL_FRIEND_PICS		= 9;
	public static final int		FACEBOOK_EVENT_QUEUE_FEED_PROMPT		= 10;
	public static final int		FACEBOOK_EVENT_QUEUE_FEED_HEADER		= 11;
	public static final int		FACEBOOK_EVENT_QUEUE_FEED_BODY			= 12;
	public static final int		FACEBOOK_EVENT_SUBMIT_QUEUED_FEED		= 13;
	public static final int		FACEBOOK_EVENT_QUEUE_FRIEND_MESSAGE		= 14;
	public static final int		FACEBOOK_EVENT_QUEUE_FRIEND_UID			= 15;
	public static final int		FACEBOOK_EVENT_QUEUE_FRIEND_LINK		= 16;
	public static final int		FACEBOOK_EVENT_QUEUE_FRIEND_TEXT_FOR_LINK = 17;
	public static final int		FACEBOOK_EVENT_QUEUE_FRIEND_IMAGE_URL	= 18;
	public static final int		FACEBOOK_EVENT_SUBMIT_QUEUED_FRIEND_FEED = 19;
	public static final int		FACEBOOK_EVENT_REQUEST_FRIEND_NAME_FROM_UID = 20;
	public static final int		FACEBOOK_EVENT_SET_NEXT_FRIEND_REQUEST_SIZE = 21;
	public static final int		FACEBOOK_EVENT_SET_SECRET_ID			= 22;
	public static final int		FACEBOOK_EVENT_SESSION_VALID			= 23;
	
	/**
	 * Codes passed as the first argument of GluJNI.javaToNativeFacebook and
	 * javaToNativeFacebookSafe, telling the engine what kind of report follows.
	 */
	public static final int 	NATIVE_FACEBOOK_EVENT_ERROR_CODE		= 1;
	public static final int 	NATIVE_FACEBOOK_EVENT_ERROR_DESCRIPTION	= 2;
	public static final int 	NATIVE_FACEBOOK_EVENT_ERROR_REASON		= 3;
	public static final int 	NATIVE_FACEBOOK_EVENT_LOGIN_STATUS		= 4;
	public static final int 	NATIVE_FACEBOOK_EVENT_DIALOG_STATUS		= 5;
	public static final int 	NATIVE_FACEBOOK_EVENT_REPORT_UID		= 6;
	public static final int 	NATIVE_FACEBOOK_EVENT_REPORT_SID		= 7;
	public static final int 	NATIVE_FACEBOOK_EVENT_REPORT_USERNAME	= 8;
	public static final int     NATIVE_FACEBOOK_EVENT_LOAD_FRIENDS		= 9;
	public static final int     NATIVE_FACEBOOK_EVENT_REPORT_FRIEND_NAME = 10;
	public static final int     NATIVE_FACEBOOK_EVENT_LOADPIC_DONE		= 11;
	public static final int     NATIVE_FACEBOOK_EVENT_LOGOUT_STATUS		= 12;
	
	/**
	 * Values for m_facebookState. They are also sent as the int payload of
	 * NATIVE_FACEBOOK_EVENT_LOGIN_STATUS.
	 */
	public static final int		FACEBOOK_LOGIN_LOGGED_IN				= 1;
	public static final int		FACEBOOK_LOGIN_LOGGING_IN				= 2;
	public static final int		FACEBOOK_LOGIN_LOGGING_OUT				= 3;
	public static final int		FACEBOOK_LOGIN_LOGGED_OUT				= 4;
	public static final int		FACEBOOK_LOGIN_LOGIN_FAILED				= 5;
	public static final int		FACEBOOK_LOGIN_LOGOUT_FAILED			= 6;
	public static final int		FACEBOOK_LOGIN_POSTING_TO_WALL			= 7;
	
	/**
	 * Payload of NATIVE_FACEBOOK_EVENT_DIALOG_STATUS, sent when a post settles in one of the
	 * listener callbacks.
	 */
	public static final int		FACEBOOK_DIALOG_SUCCESS					= 1;
	public static final int		FACEBOOK_DIALOG_CANCELLED				= 2;
	public static final int		FACEBOOK_DIALOG_FAILURE					= 3;
	
	/**
	 * Friend lists are flat arrays with two slots per friend: friend x's uid is at 2x and the name
	 * at 2x+1. For example, friend 3 uses slots 6 and 7.
	 */
	public static final int		FACEBOOK_FL_UID_INDEX			= 0;
	public static final int		FACEBOOK_FL_NAME_INDEX			= 1;
	public static final int		FACEBOOK_NUM_FL_INDEXES			= 2;
	
	/**
	 * Holds 25 ids, paired by index with the 25 names below. The test branch of loadFriends adds
	 * loopCount (0 to 199) to each id, giving 5000 uids.
	 */
	public static final long 	FIVE_THOUSAND_UIDS[] 			= new long[]{1520127098,1541113634,1564604708,1625827744,1720142423,1720742598,1723022388,1734572441,1759472461,1779332415,100000480510456l,100000496050451l,100000556844939l,100000675844419l,100001476931041l,100001622937929l,100001733488574l,100001749721546l,100001751577431l,100001766876036l,100001793274756l,100001817067960l,100002008093439l,100002240411329l,100002245451705l};
	public static final String[] FIVE_THOUSAND_NAMES 			= new String[]{"Test User A","Test User B","Test User C","Test User D","Test User E","Test User F","Test User G","Test User H","Test User I","Test User J","Test User K","Test User L","Test User M","Test User N","Test User O","Test User P","Test User Q","Test User R","Test User S","Test User T","Test User U","Test User V","Test User W","Test User X","Test User Y"};

	/**
	 * Null until setAppID runs. Every method that calls it, and both handler branches, depend on
	 * setAppID having run; calling a method on the null reference throws NullPointerException.
	 */
	public com.a.a.b m_facebook = null;
	/**
	 * login refuses to start while this is null. init resets it to null but leaves m_facebook in
	 * place.
	 */
	private String m_appID		= null;
	private String m_secretID	= null;
	
	/**
	 * Both fields are static and shared by every instance. m_facebookState gates getUserInfo,
	 * loadFriends and both submit methods, and decides what each callback reports.
	 */
	public static int m_connectionState;
	public static int m_facebookState;
	
	/**
	 * Rebuilt by loadFriends in the order of the response, not in sorted order.
	 * requestFriendPicsStartingWith only checks that it is non-null.
	 */
	public String[] m_friendInfo	= null;
	/**
	 * Maps uid to name. Outside the test branch, loadFriends clears and refills it, and
	 * requestFriendNameFromUID reads from it.
	 */
	public Hashtable m_quickAccessFriendInfo = new Hashtable();
	
	/**
	 * Each runner is non-null while its request is outstanding, which blocks a second identical
	 * request. The listener's wrapUp sets it back to null.
	 */
	com.a.a.d m_loadFriendsRunner						= null;
	com.a.a.d m_getUserInfoRunner						= null;
	
	/**
	 * Set through the queue* methods. The feed branch of the handler reads these fields and then
	 * nulls them, so the next post starts from its defaults.
	 */
	public String m_prompt				= null;
	public String m_header				= null;
	public String m_body				= null;
	/**
	 * Friend-post fields. submitQueuedFriendFeed requires a message and a uid, and turns empty
	 * optional fields into null before this handler reads them.
	 */
	public String m_friendMessage 		= null;
	public String m_friendUID			= null;
	public String m_friendLink			= null;
	public String m_friendLinkText		= null;
	public String m_friendLinkImageURL	= null;
	
	/**
	 * Values of Message.what that m_viewManipulationHandler recognises.
	 */
	private static final int MESSAGE_SUBMIT_QUEUED_FEED = 1;
	private static final int MESSAGE_SUBMIT_QUEUED_FRIEND_MESSAGE = 2;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * both posts run on that thread.
	 */
	private Handler m_viewManipulationHandler = new Handler()
	{
		@Override
		public void handleMessage(Message m)
		{
			// The state is set to POSTING_TO_WALL before the call, so whichever listener callback
			// arrives reports a dialog status rather than a login result.
			if(m.what == MESSAGE_SUBMIT_QUEUED_FEED) {
				m_facebookState = FACEBOOK_LOGIN_POSTING_TO_WALL;
				// A null header falls back to the feed_default_caption_one_param string resource.
				String caption = (m_header == null ? GluUtil.getString(R.string.feed_default_caption_one_param) : m_header);
				Bundle params = new Bundle();
				params.putString("user_message_prompt",m_prompt);
				params.putString("caption",caption);
				params.putString("description",m_body);
				// The queued fields are consumed here, before the send, whatever its outcome.
				m_prompt = null;
				m_header = null;
				m_body = null;
				
				// The call receives the activity, "stream.publish", the params and the shared
				// instance as listener. Its result comes back through the callbacks, which look
				// for POSTING_TO_WALL.
				m_facebook.a(GameLet.instance,"stream.publish",params,GluFBConnect.instance);
			}
			else if(m.what == MESSAGE_SUBMIT_QUEUED_FRIEND_MESSAGE) {
				m_facebookState = FACEBOOK_LOGIN_POSTING_TO_WALL;
				
				// PREPARE THE SHARE LINK
				MixedHash attachment = new MixedHash();
				// Default target for both the media href and the action link, built from GameLet's
				// package ID.
				String MARKET_URL = "https://market.android.com/details?id=" + GameLet.instance.m_packageID;
				Debug.log("MARKET_URL=" + MARKET_URL);
				String DUMMY_IMAGE_HREF = "http://www.placeholder-images.example/lolcat.png";
				MixedHash media = new MixedHash();
				media.putString("type", "image");
				// Example: with no image URL and no link queued, the media item becomes {type:
				// image, src: DUMMY_IMAGE_HREF, href: MARKET_URL}.
				media.putString("src", m_friendLinkImageURL == null ? DUMMY_IMAGE_HREF : m_friendLinkImageURL);
				media.putString("href", m_friendLink == null ? MARKET_URL : m_friendLink);
				Vector medias_collection = new Vector();
				medias_collection.addElement(media);
				// The attachment holds a single-element "media" vector. The attachment and
				// friendLinkLink are each serialised to JSON by GluUtil.parseMixedHashAsJSON
				// below.
				attachment.putMixedHashVector("media", medias_collection);
				MixedHash friendLinkLink = new MixedHash();
				// Missing link text falls back to the same caption resource the plain feed uses.
				friendLinkLink.putString("text", m_friendLinkText == null ? GluUtil.getString(R.string.feed_default_caption_one_param) : m_friendLinkText);
				friendLinkLink.putString("href", m_friendLink != null ? m_friendLink : MARKET_URL);
				
				// CREATE PARAMS
				Bundle params = new Bundle();
				params.putString("message", m_friendMessage);
				// submitQueuedFriendFeed has already refused a null uid or message, so both values
				// are set here.
				params.putString("target_id", m_friendUID);
				params.putString("action_links", GluUtil.parseMixedHashAsJSON(friendLinkLink));
				params.putString("attachment", GluUtil.parseMixedHashAsJSON(attachment));
				// The queued friend fields are cleared before the send, just as in the feed
				// branch.
				m_friendMessage = null;
				m_friendUID = null;
				m_friendLink = null;
				m_friendLinkText = null;
				m_friendLinkImageURL = null;
				
				// SEND THE MESSAGE
				m_facebook.a(GameLet.instance,"stream.publish",params,GluFBConnect.instance);
			}
		}
	};
	
	/**
	 * Guarded by the lock on this object. It is true from the moment an enqueue starts the worker
	 * until the worker finds the queue empty.
	 */
	public boolean m_loadingFriendPics = false;
	/**
	 * A FIFO queue of FBItem. The head is the item in progress, and the worker removes it only
	 * after that picture is handled.
	 */
	public Vector m_friendRequestQueue = new Vector();
	/**
	 * Bound to the Looper of the constructing thread. The worker posts its file renames and the
	 * final done notice here.
	 */
	final Handler msgQueue;
	
	/**
	 * Must run on a thread with a Looper, because both Handlers bind to the current thread's
	 * Looper. Each construction replaces instance and resets both static states.
	 */
	public GluFBConnect() {
		if(FIVE_THOUSAND_FRIENDS_TEST) {
			Debug.relDie("Set FIVE_THOUSAND_FRIENDS_TEST to false.");
		}
		instance = this;
		m_connectionState	= CNGS_CONNECTION_IDLE;
		m_facebookState 	= FACEBOOK_LOGIN_LOGGED_OUT;		
		msgQueue = new Handler(Looper.myLooper());
	}
	

	/**
	 * Deletes the unsized "<imageUser>.png" and ".jpg" files. directory must end with a separator
	 * because the names are appended directly, and File.delete just returns false when a file is
	 * absent.
	 */
	final void deleteSingleUserFile(String directory, String imageUser) {
		final File filePNG = new File(directory + imageUser + ".png");
		final File fileJPG = new File(directory + imageUser + ".jpg");
		filePNG.delete();
		fileJPG.delete();
	}
	
	/**
	 * Shown by onError and onFacebookError when a post fails, before the failure is reported to
	 * the engine.
	 */
	private void displayPostingToWallFailureModal() 
	{
		GluUtil.openModalDialog(GluUtil.getString(R.string.server_error_title),
								GluUtil.getString(R.string.dialog_posting_failed),
								GluUtil.getString(R.string.dialog_okay)
							); 	
	}
		
	/**
	 * Opens with append set to false, so the marker is replaced by a single zero byte. Any failure
	 * is only logged.
	 */
	public static void createFBCanLoginFile() {
		final File file = new File(GluUtil.getSecureSaveDirectory() + FB_CHECK_FILE);
		try{
		final FileOutputStream out = new FileOutputStream(file,false);
		out.write(0);
		out.close();
		} catch (Exception ex) { Debug.log("fbcheck creation failed for some reason."); }
	}
	
	public static boolean testFBCanLoginFile() {
		return new File(GluUtil.getSecureSaveDirectory() + FB_CHECK_FILE).exists();
	}
	
	// True if neither a .png nor a .jpg exists, or an existing one is older than outOfDateAfter.
	private boolean shouldFileBeReplaced(String directory, String fileName, long outOfDateAfter) {
		final File filePNG = new File(directory + fileName + ".png");
		final File fileJPG = new File(directory + fileName + ".jpg");
		// Example: with the cutoff at now minus 3 days, a .png last modified 4 days ago gives
		// true, while a lone .jpg modified 1 day ago gives false. If both files exist, either one
		// being stale is enough.
		return (!filePNG.exists() && !fileJPG.exists())
			|| (filePNG.exists() && filePNG.lastModified() <= outOfDateAfter)
			|| (fileJPG.exists() && fileJPG.lastModified() <= outOfDateAfter);
	}
	
	// Returns null if the file must be (re)loaded, otherwise the extension of the existing file.
	final String shouldFileBeReplacedIfNotGetExtension(String directory, String fileName, long outOfDateAfter) {
		final File filePNG = new File(directory + fileName + ".png");
		final File fileJPG = new File(directory + fileName + ".jpg");
		// Uses the same test as shouldFileBeReplaced. null tells the worker to download; otherwise
		// an existing file is still fresh.
		if((!filePNG.exists() && !fileJPG.exists())
			|| (filePNG.exists() && filePNG.lastModified() <= outOfDateAfter)
			|| (fileJPG.exists() && fileJPG.lastModified() <= outOfDateAfter)) {
			return null;
		}
		// When both files exist and are fresh, .png wins.
		if(filePNG.exists()) return ".png";
		if(fileJPG.exists()) return ".jpg";
		return ".wtf";
	}
	
	
	/**
	 * Static entry point for the engine. It returns 1 or 0 only for SESSION_VALID and 0 for every
	 * other command; byteArr is not read. Branches that call new String(charArr) without a null
	 * check require a non-null charArr, since String(char[]) throws on null.
	 */
	public static int facebookEvent(int command, int intParam, final byte[] byteArr, final char[] charArr)
	{
		if (command == FACEBOOK_EVENT_LOGIN) 
		{
			// Login is not called directly. It is handed to GameLet's handler, so it runs on that
			// handler's thread.
			GameLet.instance.m_viewManipulationHandler.sendEmptyMessage(GameLet.HANDLER_MESSAGE_FACEBOOK_LOGIN);
		}
		else if (command == FACEBOOK_EVENT_LOGOUT) 
		{
			instance.logout();
		}
		else if (command == FACEBOOK_EVENT_SESSION_VALID) 
		{
			return (instance.isSessionValid() ? 1 : 0);
		}
		else if (command == FACEBOOK_EVENT_REQUEST_USER_INFO) 
		{
			// The parameter is stored in a shared GameLet field before the message is sent. A
			// second such command before the handler runs replaces the value.
			GameLet.instance.m_facebookParam = new String(charArr);
			GameLet.instance.m_viewManipulationHandler.sendEmptyMessage(GameLet.HANDLER_MESSAGE_FACEBOOK_REQUEST_USER_INFO);
		}
		else if (command == FACEBOOK_EVENT_REQUEST_LOAD_FRIENDS) 
		{
			instance.loadFriends();
		}
		else if (command == FACEBOOK_EVENT_SEND_FEED) 
		{
			GameLet.instance.m_facebookParam = new String(charArr);
			GameLet.instance.m_viewManipulationHandler.sendEmptyMessage(GameLet.HANDLER_MESSAGE_FACEBOOK_SEND_FEED);
		}
		else if (command == FACEBOOK_EVENT_SEND_INVITE) 
		{
			GameLet.instance.m_facebookParam = new String(charArr);
			GameLet.instance.m_viewManipulationHandler.sendEmptyMessage(GameLet.HANDLER_MESSAGE_FACEBOOK_SEND_INVITE);
		}
		else if (command == FACEBOOK_EVENT_SET_APP_ID) 
		{
			// Must come before login, isSessionValid and any post, because this is what creates
			// m_facebook.
			instance.setAppID(new String(charArr));
		}
		else if (command == FACEBOOK_EVENT_REQUEST_FRIEND_PICS) 
		{
			instance.requestFriendPicsStartingWith(new String(charArr));
		}
		else if (command == FACEBOOK_EVENT_FREE_ALL_FRIEND_PICS) 
		{
			instance.freeAllFriendPics();
		}
		else if (command == FACEBOOK_EVENT_QUEUE_FEED_PROMPT) 
		{
			instance.queueFeedPrompt(charArr == null ? null : new String(charArr));
		}
		else if (command == FACEBOOK_EVENT_QUEUE_FEED_HEADER) 
		{
			instance.queueFeedHeader(charArr == null ? null : new String(charArr));
		}
		else if (command == FACEBOOK_EVENT_QUEUE_FEED_BODY) 
		{
			instance.queueFeedBody(charArr == null ? null : new String(charArr));
		}
		else if (command == FACEBOOK_EVENT_SUBMIT_QUEUED_FEED) 
		{
			instance.submitQueuedFeed();
		}
		else if (command == FACEBOOK_EVENT_QUEUE_FRIEND_MESSAGE) 
		{
			instance.queueFriendMessage(charArr == null ? null : new String(charArr));
		}
		else if (command == FACEBOOK_EVENT_QUEUE_FRIEND_UID) 
		{
			instance.queueFriendUID(charArr == null ? null : new String(charArr));
		}
		else if (command == FACEBOOK_EVENT_QUEUE_FRIEND_LINK) 
		{
			instance.queueFriendLink(charArr == null ? null : new String(charArr));
		}
		else if (command == FACEBOOK_EVENT_QUEUE_FRIEND_TEXT_FOR_LINK) 
		{
			instance.queueFriendLinkText(charArr == null ? null : new String(charArr));
		}
		else if (command == FACEBOOK_EVENT_QUEUE_FRIEND_IMAGE_URL) 
		{
			instance.queueFriendImageURL(charArr == null ? null : new String(charArr));
		}
		else if (command == FACEBOOK_EVENT_SUBMIT_QUEUED_FRIEND_FEED) 
		{
			instance.submitQueuedFriendFeed();
		}
		else if (command == FACEBOOK_EVENT_REQUEST_FRIEND_NAME_FROM_UID) 
		{
			instance.requestFriendNameFromUID(charArr == null ? null : new String(charArr));
		}
		else if (command == FACEBOOK_EVENT_SET_NEXT_FRIEND_REQUEST_SIZE) 
		{
			instance.setNextFriendRequestSize(charArr == null ? null : new String(charArr));
		}
		else if (command == FACEBOOK_EVENT_SET_SECRET_ID) 
		{
			instance.setSecretID(charArr == null ? null : new String(charArr));
		}
		return 0;
	}
	
	/**
	 * Passes GluUtil.rmrf the same directory the picture worker writes into.
	 */
	public void freeAllFriendPics() {		
		GluUtil.rmrf(new File(GluUtil.getFacebookSaveDirectory()));
	}
	
	/**
	 * Requires LOGGED_IN and no outstanding runner, and quietly returns otherwise. onComplete
	 * calls it right after login succeeds, and the engine learns that login finished only through
	 * the reports this method sends.
	 */
	public void getUserInfo() {
		Debug.log("Getting user info");
		if(m_facebookState != FACEBOOK_LOGIN_LOGGED_IN) {
			Debug.log("Cannot get FB user info if not logged in.");
			return;
		}
		else if(m_getUserInfoRunner != null) {
			Debug.log("Tried to run two FB get info runners at once.");
			return;
		}
		
		m_getUserInfoRunner = new com.a.a.d(m_facebook);
		m_getUserInfoRunner.a("/me", new com.a.a.m() {
			@Override
			public void onComplete(final JSONObject response) {
				if (GluView.instance != null) {
					// optString returns an empty string for a missing key, so a partial response
					// still reports something.
					final String uid = response.optString("id");
					final String name = response.optString("name");
					GluView.instance.queueEvent(new Runnable() {
						public void run() {
							try {
							// The username goes over as a one-element char[][], while the uid goes
							// as a byte array.
							char[][] nameArray = new char[1][];
							nameArray[0] = GluUtil.stringToNativeCharArray(name);

							Debug.log("uid = " + uid + ", name = " + name);
							GluJNI.javaToNativeFacebook(NATIVE_FACEBOOK_EVENT_REPORT_UID,0,GluUtil.stringToNativeByteArray(uid));
							GluJNI.javaToNativeFacebook(NATIVE_FACEBOOK_EVENT_REPORT_USERNAME,0,null,nameArray);
							// Reported last, after the uid and name, so the engine has both by the
							// time it sees LOGGED_IN.
							GluJNI.javaToNativeFacebook(NATIVE_FACEBOOK_EVENT_LOGIN_STATUS,FACEBOOK_LOGIN_LOGGED_IN,null);
							wrapUp(true);
							} catch(Exception ex) { Debug.log("Exception while getting info",ex); wrapUp(false); }
						}
					});
				}
				// With no GL view the engine can't be told; the runner is still cleared, as in loadFriends.
				else wrapUp(true);
			}

			@Override
			public void wrapUp(boolean success) {
				// A failure here downgrades a completed login to LOGIN_FAILED, both in the report
				// to the engine and in m_facebookState.
				if(!success) {
					GluJNI.javaToNativeFacebookSafe(NATIVE_FACEBOOK_EVENT_LOGIN_STATUS, FACEBOOK_LOGIN_LOGIN_FAILED);
					m_facebookState = FACEBOOK_LOGIN_LOGIN_FAILED;
				}
				// Clearing the runner lets the next getUserInfo go ahead.
				m_getUserInfoRunner = null;
			}

		});
	}

	/**
	 * Clears only the app ID. login then refuses until setAppID is called again, even though
	 * m_facebook still exists.
	 */
	public void init() {	
		m_appID = null;
	}
	
	/**
	 * See if the user is logged in on facebook
	 * @return true if logged in
	 */
	public boolean isSessionValid() {
		// Needs m_facebook, so it can only be used after setAppID.
		return m_facebook.a();
	}

	/**
	 * Returns without any notice to the engine when not logged in. At most one load runs at a
	 * time.
	 */
	public void loadFriends() {
		Debug.log("Getting friends");
		if(m_facebookState != FACEBOOK_LOGIN_LOGGED_IN) {
			return;
		}
		else if(m_loadFriendsRunner != null) {
			Debug.log("Tried to run more than one load friends at a time.");
			return;
		}
		m_loadFriendsRunner	= new com.a.a.d(m_facebook);
		m_loadFriendsRunner.a("me/friends", new com.a.a.m() {
			@Override
			public void onComplete(final JSONObject response) {
				try
				{
					// getJSONArray throws if "data" is missing. The catch below then calls
					// wrapUp(false), which reports a load with 0 friends.
					JSONArray obj = response.getJSONArray("data");
					int length = obj.length();
					char charNames[][] = null;
					if(FIVE_THOUSAND_FRIENDS_TEST) {
						// 200 rounds of 25 names give 5000 friends, filling a 10000-slot flat
						// array. After the first round, each name gets one extra char with code
						// 289 plus loopCount; for example, round 1 appends char 290.
						length = 5000;
						charNames = new char[10000][];
						m_friendInfo = new String[charNames.length];
						for(int loopCount=0;loopCount<200;loopCount++) {
							for(int nameIndex=0;nameIndex<25;nameIndex++) {
								String uid = "" + (FIVE_THOUSAND_UIDS[nameIndex] + loopCount);
								String name = FIVE_THOUSAND_NAMES[nameIndex] + (loopCount == 0 ? "" : (char)(290 + loopCount - 1));
								Debug.log("uid[" + ((loopCount*25) + nameIndex)	+ "] = " + uid + ", name[" + ((loopCount*25) + nameIndex) + "] = " + name);
								m_friendInfo[(((loopCount*25) + nameIndex)*FACEBOOK_NUM_FL_INDEXES) + FACEBOOK_FL_UID_INDEX] = uid;
								m_friendInfo[(((loopCount*25) + nameIndex)*FACEBOOK_NUM_FL_INDEXES) + FACEBOOK_FL_NAME_INDEX] = name;
								charNames[(((loopCount*25) + nameIndex)*FACEBOOK_NUM_FL_INDEXES) + FACEBOOK_FL_UID_INDEX] = GluUtil.stringToNativeCharArray(uid);
								charNames[(((loopCount*25) + nameIndex)*FACEBOOK_NUM_FL_INDEXES) + FACEBOOK_FL_NAME_INDEX] = GluUtil.stringToNativeCharArray(name);								
							}
						}							
					} else { 
					
					if(length > 0)
					{
						charNames = new char[length*FACEBOOK_NUM_FL_INDEXES][];
					}
					
					// Filled in response order. Only the copy sent to the engine is sorted.
					m_friendInfo = new String[length*FACEBOOK_NUM_FL_INDEXES];
					// Example: for a response of [Zoe, adam], m_friendInfo keeps Zoe then adam,
					// while the engine receives adam then Zoe, because the comparison ignores
					// case.
					ArrayList<FriendInfo> myFriendInfo = new ArrayList<FriendInfo>();
					m_quickAccessFriendInfo.clear();
	
					for(int x=0;x<length;x++)
					{
						JSONObject jsonChild = obj.getJSONObject(x);
						// getString throws if a friend lacks "id" or "name", which makes the whole
						// load fail.
						String uid	= jsonChild.getString("id");
						String name	= jsonChild.getString("name");
						myFriendInfo.add(new FriendInfo(uid,name));
						m_friendInfo[(x*FACEBOOK_NUM_FL_INDEXES) + FACEBOOK_FL_UID_INDEX] = uid;
						m_friendInfo[(x*FACEBOOK_NUM_FL_INDEXES) + FACEBOOK_FL_NAME_INDEX] = name;
						// If a uid appears twice, the later name replaces the earlier one.
						m_quickAccessFriendInfo.put(uid,name);
					}
					
					// Collections.sort is stable, so names that compare equal keep their response
					// order.
					Collections.sort(myFriendInfo,new Comparator() {
						@Override
						public int compare(Object lhs, Object rhs) {
							FriendInfo a = (FriendInfo)lhs;
							FriendInfo b = (FriendInfo)rhs;
							return (a.name.compareToIgnoreCase(b.name));
						}
					});
					
					for(int x=0;x<length;x++)
					{
						FriendInfo friend = myFriendInfo.get(x);
						Debug.log("uid[" + x + "] = " + friend.uid + ", name[" + x + "] = " + friend.name);
						charNames[(x*FACEBOOK_NUM_FL_INDEXES) + FACEBOOK_FL_UID_INDEX] = GluUtil.stringToNativeCharArray(friend.uid);
						charNames[(x*FACEBOOK_NUM_FL_INDEXES) + FACEBOOK_FL_NAME_INDEX] = GluUtil.stringToNativeCharArray(friend.name);
					}
					
					}
					// The runner is cleared before the result reaches the engine, so another
					// loadFriends may start while this delivery is still pending.
					wrapUp(true);
					final int friendCount = length;
					// clone copies only the outer array. The queued Runnable holds its own
					// reference to it.
					final char[][] nativeFriendInfo = charNames.clone();
					// Without a GL view, or while nativeNotReady() is true, the list stays in the
					// Java fields and the engine is not told.
					if (GluView.instance == null) return;
					if(GameLet.instance.nativeNotReady()) return;
					GluView.instance.queueEvent(new Runnable() {
						public void run() {
	   						GluJNI.javaToNativeFacebook(NATIVE_FACEBOOK_EVENT_LOAD_FRIENDS,friendCount,null,nativeFriendInfo);
						}
					});
				} catch (Exception ex) { Debug.log("(JSON?)Exception while parsing friends's names",ex); wrapUp(false); }
			}

			@Override
			public void wrapUp(boolean success) {
				if(!success) {
					// On failure the engine receives LOAD_FRIENDS with a count of 0.
					GluJNI.javaToNativeFacebookSafe(NATIVE_FACEBOOK_EVENT_LOAD_FRIENDS, 0);
				}
				m_loadFriendsRunner = null;
			}
		});
	}
	
	/**
	 * With online play disabled, the engine gets an immediate failure and the state is left
	 * unchanged. Otherwise the outcome arrives in the callbacks, which move LOGGING_IN to either
	 * LOGGED_IN (followed by getUserInfo) or LOGIN_FAILED.
	 */
	public void login() {
		if(Settings.ONLINE_PLAY_DISABLED) {
			Debug.log("FB connect login attempt when online play disabled. (not necessarily a bug)");
			GluJNI.javaToNativeFacebookSafe(NATIVE_FACEBOOK_EVENT_LOGIN_STATUS, FACEBOOK_LOGIN_LOGIN_FAILED);
		}
		else {
			Debug.log("FACEBOOK Login start");
			// Both states are set before the app-ID check, so the abort path below must set
			// LOGIN_FAILED itself.
			m_connectionState	= CNGS_CONNECTION_CONNECTING;
		    m_facebookState 	= FACEBOOK_LOGIN_LOGGING_IN;
		    if(m_appID == null) {
		    	Debug.log("FB cannot login: APP ID not set. Aborting.");
		    	GluJNI.javaToNativeFacebookSafe(NATIVE_FACEBOOK_EVENT_LOGIN_STATUS, FACEBOOK_LOGIN_LOGIN_FAILED);
		    	m_facebookState = FACEBOOK_LOGIN_LOGIN_FAILED;
		    }
		    else {		    
			    // This object is passed as the listener, so the result comes back through the
			    // callbacks below.
			    m_facebook.a(GameLet.instance,this);
			    Debug.log("FACEBOOK Login called");
		    }
		}
	}
	                     
	/**
	 * Sends LOGOUT_STATUS 1 right after the call, without waiting for a callback and even if the
	 * call throws. Here m_facebookState is left at LOGGING_OUT.
	 */
	public void logout() {
		m_connectionState	= CNGS_CONNECTION_CONNECTING;
	    m_facebookState 	= FACEBOOK_LOGIN_LOGGING_OUT;
	    try 
	    {
	    	Debug.log("Logged out with response: " + m_facebook.a(GameLet.instance));
	    } catch(Exception ex) { Debug.log("FB logout exception (probably harmless): " + ex); }
	    GluJNI.javaToNativeFacebook(NATIVE_FACEBOOK_EVENT_LOGOUT_STATUS,1,null);
	}
	
	@Override
	public void onCancel()
	{		
		// A cancel during login reports failure and deletes the webview database files. A cancel
		// during posting reports CANCELLED and restores LOGGED_IN.
		m_connectionState	= CNGS_CONNECTION_CANCEL;		
		Debug.log("FACEBOOK ~~onCancel");
    	if(m_facebookState == FACEBOOK_LOGIN_LOGGING_IN) {
    		GluJNI.javaToNativeFacebookSafe(NATIVE_FACEBOOK_EVENT_LOGIN_STATUS, FACEBOOK_LOGIN_LOGIN_FAILED);
    		m_facebookState = FACEBOOK_LOGIN_LOGIN_FAILED;
    		File cacheDirectory = GameLet.instance.getCacheDir();
    		// Example: a cache path of "/data/data/pkg/cache" becomes
    		// "/data/data/pkg/databases/webview.db". Note that replace rewrites every "/cache" in
    		// the path.
    		File webviewdb = new File(GluUtil.filePathNoEnder(cacheDirectory.getAbsolutePath()).replace("/cache", "/databases/webview.db"));
    		File webviewcachedb = new File(GluUtil.filePathNoEnder(cacheDirectory.getAbsolutePath()).replace("/cache", "/databases/webviewCache.db"));
    		if(webviewdb.exists()) webviewdb.delete(); else Debug.log("No webview DB to delete.");
    		if(webviewcachedb.exists()) webviewcachedb.delete(); else Debug.log("No webview cache DB to delete.");
    	}
    	else if(m_facebookState == FACEBOOK_LOGIN_LOGGING_OUT) {
    		m_facebookState = FACEBOOK_LOGIN_LOGGED_OUT;
    	}
    	else if(m_facebookState == FACEBOOK_LOGIN_POSTING_TO_WALL)
    	{
    		m_facebookState = FACEBOOK_LOGIN_LOGGED_IN;
    		GluJNI.javaToNativeFacebookSafe(NATIVE_FACEBOOK_EVENT_DIALOG_STATUS, FACEBOOK_DIALOG_CANCELLED);
    	}
	}

	@Override
	public void onComplete(Bundle values)
	{
		Debug.log("facebook ~~onComplete");
		// Login moves to LOGGED_IN and then fetches user info. Posting succeeds only when the
		// bundle is non-empty and has "post_id"; for example, an empty bundle is reported as
		// FAILURE.
		m_connectionState 	= CNGS_CONNECTION_COMPLETE;
    	Debug.log("facebook " + values.toString() + " empty? " + values.isEmpty() + " post? " + values.containsKey("post_id"));
		if(m_facebookState == FACEBOOK_LOGIN_LOGGING_IN)
		{			
	   		// Must be set before getUserInfo, which returns early unless the state is LOGGED_IN.
	   		m_facebookState = FACEBOOK_LOGIN_LOGGED_IN;
	   		Debug.log("facebook ~~onComplete getting user info now");
	   		getUserInfo();
		}
		else if(m_facebookState == FACEBOOK_LOGIN_LOGGING_OUT)
		{
			m_facebookState = FACEBOOK_LOGIN_LOGGED_OUT;
		}
		else if(m_facebookState == FACEBOOK_LOGIN_POSTING_TO_WALL)
		{
			m_facebookState = FACEBOOK_LOGIN_LOGGED_IN;
	    	GluJNI.javaToNativeFacebookSafe(NATIVE_FACEBOOK_EVENT_DIALOG_STATUS, (values.isEmpty() || !values.containsKey("post_id") ? FACEBOOK_DIALOG_FAILURE : FACEBOOK_DIALOG_SUCCESS));
		}
	}

	@Override
	public void onError(com.a.a.g error) {
		// Moves through the same transitions as onCancel, but a failed post shows the failure
		// modal and reports FAILURE instead of CANCELLED.
		m_connectionState	= CNGS_CONNECTION_FAIL;
		Debug.log("facebook ~~onError");
	    if(m_facebookState == FACEBOOK_LOGIN_LOGGING_IN)
	    {
	   		GluJNI.javaToNativeFacebookSafe(NATIVE_FACEBOOK_EVENT_LOGIN_STATUS, FACEBOOK_LOGIN_LOGIN_FAILED);
	   		m_facebookState = FACEBOOK_LOGIN_LOGIN_FAILED;
	    }
	    else if(m_facebookState == FACEBOOK_LOGIN_LOGGING_OUT)
	    {
	    	m_facebookState = FACEBOOK_LOGIN_LOGGED_OUT;
	    }
	    else if(m_facebookState == FACEBOOK_LOGIN_POSTING_TO_WALL)
	    {
	    	displayPostingToWallFailureModal();
	    	m_facebookState = FACEBOOK_LOGIN_LOGGED_IN;
	    	GluJNI.javaToNativeFacebookSafe(NATIVE_FACEBOOK_EVENT_DIALOG_STATUS, FACEBOOK_DIALOG_FAILURE);
	    }
	}

	@Override
	public void onFacebookError(com.a.a.i e)
	{
		// Same outcome as onError. The failure report and the return to LOGGED_IN just happen in
		// the opposite order.
		m_connectionState	= CNGS_CONNECTION_FAIL;
		Debug.log("facebook ~~onFacebookError");
	    if(m_facebookState == FACEBOOK_LOGIN_LOGGING_IN)
	    {
	   		GluJNI.javaToNativeFacebookSafe(NATIVE_FACEBOOK_EVENT_LOGIN_STATUS, FACEBOOK_LOGIN_LOGIN_FAILED);
	   		m_facebookState = FACEBOOK_LOGIN_LOGIN_FAILED;
	    }
	    else if(m_facebookState == FACEBOOK_LOGIN_LOGGING_OUT)
	    {
	    	m_facebookState = FACEBOOK_LOGIN_LOGGED_OUT;
	    }
	    else if(m_facebookState == FACEBOOK_LOGIN_POSTING_TO_WALL)
	    {
	    	displayPostingToWallFailureModal();
	    	GluJNI.javaToNativeFacebookSafe(NATIVE_FACEBOOK_EVENT_DIALOG_STATUS, FACEBOOK_DIALOG_FAILURE);
	    	m_facebookState = FACEBOOK_LOGIN_LOGGED_IN;
	    }
	}
	
	/**
	 * The queue* setters are plain stores and accept null. Their values wait until a submit method
	 * passes them to m_viewManipulationHandler.
	 */
	public void queueFeedBody(String body) {
		m_body = body;
	}
	
	public void queueFeedHeader(String header) {
		m_header = header;
	}
	
	public void queueFeedPrompt(String prompt) {
		m_prompt = prompt;
	}
	
	public void queueFriendImageURL(String url) {
		m_friendLinkImageURL = url;
	}
	
	public void queueFriendLink(String link) {
		m_friendLink = link;
	}
	
	public void queueFriendLinkText(String text) {
		m_friendLinkText = text;
	}
	
	public void queueFriendMessage(String message) {
		m_friendMessage = message;
	}
	
	public void queueFriendUID(String UID) {
		m_friendUID = UID;
	}
	
	public void requestFriendNameFromUID(String UID) {
		// Hashtable rejects null keys, so UID must be non-null. An unknown uid is reported with a
		// null payload; a known name is sent as UTF-8 bytes from GluUtil.utf16ToUtf8.
		String name = (String)(m_quickAccessFriendInfo.get(UID));
		GluJNI.javaToNativeFacebook(NATIVE_FACEBOOK_EVENT_REPORT_FRIEND_NAME,0,name == null ? null : GluUtil.utf16ToUtf8(name,true));
	}
	
	/**
	 * Each request takes the current m_nextImageSize into its FBItem, so a later
	 * setNextFriendRequestSize does not change requests already queued.
	 */
	public void requestFriendPicsStartingWith(String imageUser) {
		if(m_friendInfo == null) {
			Debug.log("Error: Attempted to request friend pics with null info array.");
			return;
		}
		// The queue and m_loadingFriendPics are only changed under this lock. An enqueue that finds m_loadingFriendPics
		// true relies on the live worker to pick the new item up. Otherwise it starts the single
		// worker thread.
		synchronized(this) {
			m_friendRequestQueue.addElement(new FBItem(m_nextImageSize,imageUser));
			Debug.log("LOADING FRIEND: " + m_friendRequestQueue.size() + " (running)" + m_loadingFriendPics);
			if(m_loadingFriendPics) return;
			m_loadingFriendPics = true;
		}
		(new Thread(new Runnable() { 
		public void run() {
		if(GameLet.instance == null) return;
		// The path gets a trailing separator because every file name below is appended directly to
		// it.
		String directory = GluUtil.filePathWithEnder(GluUtil.getFacebookSaveDirectory());
		String graphURL = (String) GameLet.instance.m_nativeProperties.get(KEY_GRAPH_URL);
		if(graphURL == null) graphURL = "http://graph.facebook.com/";
		// 3 days is 3*1000*60*60*24 = 259,200,000 ms. A cached file last modified at or before now
		// minus that amount is downloaded again.
		long outOfDateAfter = System.currentTimeMillis() - (3*1000*60*60*24); // 3 days ago, in milliseconds
		
		synchronized(GluFBConnect.this) { 
			m_loadingFriendPics = m_friendRequestQueue.size() > 0;
			Debug.log("LOADING FRIEND THREAD: " + m_friendRequestQueue.size() + " (running)" + m_loadingFriendPics);
		}
		while(GameLet.instance != null) {
			// Reads the head without removing it. It is removed only after this item is done.
			FBItem item = (FBItem)(m_friendRequestQueue.elementAt(0));
			String imageUser = item.imageUser;
			String imageSize = item.imageSize;
			// Example: uid 42 at size "small" is cached as "42_small.jpg" and later renamed to
			// "42.jpg".
			String imageUserAndSize = imageUser + "_" + imageSize;
			byte[] tempbuffer = null;
			String extension = null;
			// A non-null extension means a fresh cached file exists, so the download is skipped
			// and only the rename below runs.
			if((extension = shouldFileBeReplacedIfNotGetExtension(directory,imageUserAndSize,outOfDateAfter)) == null)
			{
				File fn = null;
				// Allows up to 5 tries, sleeping 5 s after each missing or short response, so an
				// unreachable picture holds the queue for about 25 s.
				int tries = 5;
				while(tries > 0) {
					String imgURL = graphURL + imageUser + "/picture?type="+imageSize;
					Debug.log("Checking URL: " + imgURL);
					tempbuffer = GluUtil.getByteArrayContentsFromURL(imgURL,false);
					// Fewer than 4 bytes is treated as a failed fetch, because the type check
					// below needs a four-byte signature.
					if(tempbuffer == null || tempbuffer.length < 4) {
						Debug.log("Failed, will retry in 5sec: " + imgURL);
						GluUtil.sleep(5*1000);
						tries--;
					} else {
						int mime = GluUtil.getMIMEType(tempbuffer);
						// PNG ("\x89PNG") or JPEG (0xFFD8) signature
						if(mime == GluUtil.MIME_TYPE_PNG || mime == GluUtil.MIME_TYPE_JPG) {
							// Only PNG and JPEG set fn. Every other type leaves fn null, so
							// nothing is saved under the sized name.
							extension = GluUtil.mimeTypeToExtension(mime);
							fn = new File(directory + imageUserAndSize + extension);
						}
						else if(mime == GluUtil.MIME_TYPE_GIF) { // "GIF8"
							Debug.log("gif file found, but not supported. using filler pic.");
							mime = -1;
						}
						else if(mime == GluUtil.MIME_TYPE_BMP) { // "BM"
							Debug.log("bitmap file found, but not supported. using filler pic.");
							mime = -1;
						}
						else {
							Debug.log("Unknown file type..." + GluUtil.getFourByteHexNice(tempbuffer,0) + " ...using filler pic.");
							mime = -1;
						}
						if(mime == -1) {
							// The filler picture is copied straight to the unsized "<uid>.png"
							// name that the engine reads.
							GluUtil.copyRawResourceToNative(R.raw.filler_facepic,directory + imageUser + ".png",true);
						}
						// Any response of 4 or more bytes ends the retries, whether or not it was
						// usable.
						break;
					}
				}
				// fn is still null if every try failed or the type was unsupported.
				if(fn != null) {
				try {
					// Removes the old unsized .png and .jpg for this uid before the new sized file
					// is written and later renamed over them.
					deleteSingleUserFile(directory,imageUser);
					FileOutputStream fh = new FileOutputStream(fn);
					try { GluUtil.writeByteArray(fh,tempbuffer); } finally { fh.close(); }
					Debug.log("Successfully changed: " + fn.getAbsolutePath());
				} catch(Exception ex) { Debug.log("Failed to save file for some reason."); }
				}
			}
			final File specificFile = new File(directory + imageUserAndSize + extension);
			final File fileForNative = new File(directory + imageUser + extension);
			// Copied into final locals so the anonymous Runnable below can capture them.
			final String extensionForNative = extension;
			// Each picture's rename is posted to msgQueue, the Looper of the thread that built
			// this object, not run on the worker thread. It moves "<uid>_<size><ext>" to
			// "<uid><ext>", the unsized name the native side reads. A null extension skips it.
			msgQueue.post(new Runnable() { public void run() {
				if(extensionForNative != null) specificFile.renameTo(fileForNative);
				Debug.log("Renamed for native. OLD=" + specificFile.getAbsolutePath() + "  NEW=" + fileForNative.getAbsolutePath());
			}});
			synchronized(GluFBConnect.this) {
				// The head item is removed only after its picture is handled. m_loadingFriendPics is
				// recomputed under the same lock, so a request added while this item was in
				// progress keeps the worker looping instead of being stranded.
				m_friendRequestQueue.removeElementAt(0);
				m_loadingFriendPics = m_friendRequestQueue.size() > 0;
				if(!m_loadingFriendPics) {
					// The native notice is sent once the queue drains, after the renames before it.
					msgQueue.post(new Runnable() { public void run() {
			    	Debug.log("facebook: Load Friends pic done");
					GluJNI.javaToNativeFacebookSafe(NATIVE_FACEBOOK_EVENT_LOADPIC_DONE,0);
					}});
					return;
				}
			}
		}
	}})).start();
	}
	
	/**
	 * Marks POSTING_TO_WALL before the call so the callback reports a dialog status. Unlike
	 * submitQueuedFeed, it does not check for LOGGED_IN.
	 */
	public void sendFeed(String msg) {		
		Debug.log("GluFBConnect.sendFeed: " + msg);
		m_facebookState = FACEBOOK_LOGIN_POSTING_TO_WALL;
        Bundle params = new Bundle();
        params.putString("message", msg);
        m_facebook.a(GameLet.instance,"stream.publish",params,this);
	}
	
	public void sendInvite(String feed) {
		Debug.log("GluFBConnect.sendInvite: " + feed);
		// Expects "message~uid" and splits at the first '~'. Example: "Join me!~12345" gives
		// message "Join me!" and target_id "12345"; with no '~' it returns without telling the
		// engine.
		int feedSplitIndex = feed.indexOf('~');
		if(feedSplitIndex == -1) {
			Debug.log("Facebook error: Cannot parse invite feed.");
			return;
		}
		
		m_facebookState = FACEBOOK_LOGIN_POSTING_TO_WALL;
        Bundle params = new Bundle();
        params.putString("message", feed.substring(0,feedSplitIndex));
        params.putString("target_id", feed.substring(feedSplitIndex + 1));
        m_facebook.a(GameLet.instance,"stream.publish",params,this);
	}
	
	/**
	 * Every call replaces m_facebook with a new object built from the given ID.
	 */
	public void setAppID(String appID) {
		m_appID = appID;
		m_facebook = new com.a.a.b(m_appID);
	}
	
	/**
	 * Used both as the type parameter of the picture URL and as the size suffix of the cache file
	 * name.
	 */
	public String m_nextImageSize		= "small";
	public void setNextFriendRequestSize(String nextFRSize) {
		m_nextImageSize = nextFRSize;
	}
	
	public void setSecretID(String secretID) {
		m_secretID = secretID;
	}
	
	public void submitQueuedFeed() {
		// When not logged in, returns without clearing the queued feed fields, which then remain
		// for a later submit.
		if(m_facebookState != FACEBOOK_LOGIN_LOGGED_IN) {
			Debug.log("submitQueuedFeed() called while not logged in.");
			return;
		}
		m_viewManipulationHandler.sendEmptyMessage(MESSAGE_SUBMIT_QUEUED_FEED);
	}
	
	public void submitQueuedFriendFeed() {
		if(m_friendMessage == null || m_friendUID == null) {
			Debug.log("submitQueuedFriendFeed() with null message or uid...");
			return;
		}
		else if(m_facebookState != FACEBOOK_LOGIN_LOGGED_IN) {
			Debug.log("submitQueuedFriendFeed() called while not logged in.");
			return;
		}
		Debug.log("GluFBConnect.submitQueuedFriendFeed: " + m_friendMessage);
		
		// TREAT EMPTY STRINGS AS UNSET
		if(m_friendLink != null && m_friendLink.equals("")) m_friendLink = null;
		if(m_friendLinkText != null && m_friendLinkText.equals("")) m_friendLinkText = null;
		if(m_friendLinkImageURL != null && m_friendLinkImageURL.equals("")) m_friendLinkImageURL = null;
		
		// Example: a queued link of "" is now null, so the handler falls back to MARKET_URL for
		// both the media href and the action link.
		m_viewManipulationHandler.sendEmptyMessage(MESSAGE_SUBMIT_QUEUED_FRIEND_MESSAGE);		
	}
	
	/**
	 * One picture request. The size is fixed when the request is queued.
	 */
	public static class FBItem {	
		public String imageSize = null;
		public String imageUser = null;
		public FBItem(String size, String user) {
			imageSize = size;
			imageUser = user;
		}
	}
	
	/**
	 * Holds a uid/name pair used only to sort the list before it is sent to the engine.
	 */
	class FriendInfo
	{
		String uid;
		String name;
		
		FriendInfo(String _uid, String _name)
		{
			uid = _uid;
			name = _name;
		}
	}

}
