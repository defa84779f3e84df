/*
 * A full-screen view that runs the resource download flow as a state machine and draws its prompts
 * over a logo. Each onDraw measures the elapsed time and calls onTick. onTick ticks the widgets,
 * picks the next state from m_state, the clicked widget and the flags set by input handlers or by
 * the download, clears those inputs, and passes the result to newState. newState rebuilds
 * m_widgets with the title bar kept at index 0, adds text, buttons and a tooltip, and starts work
 * through GluDownloadResMgr; a next state of ST_INVALID means stay. init must run before the first
 * draw, because widgets read their parent and paints from the static instance it sets.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.Vector;

public class ResFileDownloadView extends View {
    //-------------------------------------------------------------------------
    // singleton instance
    //-------------------------------------------------------------------------
    public static ResFileDownloadView instance = null;

    //-------------------------------------------------------------------------
    // Prompt states
    //-------------------------------------------------------------------------
    public final static int ST_INVALID              = -1;
    /**
     * ST_INVALID is also the starting state. onTick handles it the same way as ST_INIT, so the
     * first frame runs the storage check and moves on to unpacking.
     */
    public final static int ST_INIT                 =  0;
    public final static int ST_UNPACK_RESOURCES     =  1;
    public final static int ST_SPECIAL_CHECKSUM     =  2;
    public final static int ST_CHECKSUM             =  3;
    public final static int ST_DOWNLOAD_PROMPT      =  4;
    public final static int ST_DOWNLOADING          =  5;
    public final static int ST_PREPARING_DOWNLOAD_SPECIAL = 6;
    public final static int ST_DOWNLOADING_SPECIAL  =  7;
    public final static int ST_PREPARING            =  8;
    public final static int ST_DOWNLOAD_ERROR       =  9;
    public final static int ST_DOWNLOAD_RESUME      = 10;
    public final static int ST_DOWNLOAD_RESTART_CONFIRM = 11;
    public final static int ST_PLAY_DELETE_PROMPT   = 12;
    public final static int ST_DELETE_CONFIRM       = 13;
    public final static int ST_DELETE_MESSAGE       = 14;
    public final static int ST_READY_TO_PLAY        = 15;
    public final static int ST_AIRMAIL              = 16;
    public final static int ST_PLAY                 = 17;
    public final static int ST_EXIT                 = 18;

    // prompt states outside sequential order
    public final static int ST_SD_CARD_ERROR        = 100;

    //-------------------------------------------------------------------------
    // Widget IDs
    //-------------------------------------------------------------------------
    public static final int WIDGET_ID_INVALID       = -2;
    /**
     * This id is given to title bars, text areas, marquees and tooltips' siblings that need no
     * action. It matches none of onTick's action checks, and onWidgetClicked records only buttons
     * and tooltips anyway.
     */
    public static final int WIDGET_ID_GENERIC       = -1;
    public static final int WIDGET_ID_DOWNLOAD_TO_DISK = 0;
    public static final int WIDGET_ID_DOWNLOAD_TO_SDCARD = 1;
    public static final int WIDGET_ID_PLAY          = 2;
    public static final int WIDGET_ID_DELETE        = 3;
    public static final int WIDGET_ID_DELETE_YES    = 4;
    public static final int WIDGET_ID_DELETE_NO     = 5;
    public static final int WIDGET_ID_RETRY_YES     = 6;
    public static final int WIDGET_ID_RETRY_NO      = 7;
    public static final int WIDGET_ID_START_OVER_YES= 8;
    public static final int WIDGET_ID_START_OVER_NO = 9;
    public static final int WIDGET_ID_RESUME        = 10;
    public static final int WIDGET_ID_RESTART       = 11;
    public static final int WIDGET_ID_TOOLTIP       = 12;
    public static final int WIDGET_ID_READY_TO_PLAY_CUSTOM_POSITIVE = 13;
    public static final int WIDGET_ID_READY_TO_PLAY_CUSTOM_NEGATIVE = 14;
    public static final int WIDGET_ID_AIRMAIL_YES   = 15;
    public static final int WIDGET_ID_AIRMAIL_NO    = 16;
    public static final int WIDGET_ID_SD_PROMPT_OVERRIDE = 17;
    public static final int WIDGET_ID_SD_PROMPT_RETRY    = 18;
    public static final int WIDGET_ID_SD_PROMPT_QUIT     = 19;

    //-------------------------------------------------------------------------
    // Text layout constants
    //-------------------------------------------------------------------------
    public static final int droid_FONT_SIZE = 24;    // "normal" font size
    public static final int droid_MARGIN = 6;             // for text layout
    public static final int droid_TOOLTIP_PADDING = 39;

    /**
     * These start at the unscaled values, with TOOLTIP_PADDING at 20. They hold the screen-scaled
     * values once init has run calculateLayoutConstants.
     */
    public static int FONT_SIZE = droid_FONT_SIZE;
    public static int MARGIN    = droid_MARGIN;
    public static int TOOLTIP_PADDING = 20;

    //-------------------------------------------------------------------------
    // Time of last onTick() call  (used to calculate delta)
    //-------------------------------------------------------------------------
    public long m_lastTickTime = System.currentTimeMillis();

    private void calculateLayoutConstants()
    {
        // This runs before init builds the paints, so every paint's text size uses the scaled
        // FONT_SIZE.
        FONT_SIZE = GluUtil.scaleRelativeToDroid(droid_FONT_SIZE);
        MARGIN = GluUtil.scaleRelativeToDroid(droid_MARGIN);
        TOOLTIP_PADDING = GluUtil.scaleRelativeToDroid(droid_TOOLTIP_PADDING);
    }

    //-------------------------------------------------------------------------
    // instance variables
    //-------------------------------------------------------------------------
    public Vector m_widgets = new Vector(); // List of UI elements to draw and receive events
    public GluWidget m_activeWidget = null; // Currently active widget (set in onWidgetClicked, reset to null in onTick)

    public int m_screenWidth;               // Width of the user's screen in pixels
    public int m_screenHeight;              // Height of the user's screen in pixels

    /**
     * m_prevState is the state that was current when newState last reached its end. Several
     * branches route on it, and m_prevState == ST_INVALID marks a check reached straight from
     * startup, because a recursive newState call copies the not-yet-updated m_state.
     */
    public int m_state = ST_INVALID;
    public int m_prevState = ST_INVALID;
    /**
     * These flags are set by onKeyUp and onTouchEvent. onTick reads them once and clears them at
     * its end, so each press acts on exactly one tick.
     */
    public boolean m_backPressed = false;
    public boolean m_pointerLatched = false;
    /**
     * These fields are volatile, so writes made on another thread are visible to onTick, which
     * polls them every frame. newState resets them before each download starts.
     */
    public volatile boolean m_downloadDone = false;
    public volatile boolean m_downloadFailed = false;
    public boolean m_downloadToDisk = false;
    public volatile boolean m_downloadCancelled = false;
    /**
     * Counts the bytes of the current download. When resuming, newState seeds it with the size of
     * the partial main file.
     */
    public volatile int m_bytesDownloaded = 0;

    /**
     * The final and temporary paths, which newState picks from m_downloadToDisk in each download
     * state.
     */
    public String m_downloadFilename = null;
    public String m_tempFilename = null;

    /**
     * Written by checkResourceFile and by newState's ST_CHECKSUM case. onTick waits for
     * m_checksumDone before it routes out of ST_CHECKSUM.
     */
    public boolean m_checksumInProgress = false;
    public boolean m_checksumPassed = false;
    public boolean m_specialCheckPassed = false;
    public boolean m_checksumDone = false;

    public boolean m_usesAltSDCardPath = false;

    public Drawable m_mutedLogoImg = null;

    // Styles
    public Paint m_titlebarPaint = null;
    public Paint m_buttonPaint = null;
    public Paint m_textAreaPaint = null;
    public Paint m_marqueePaint = null;

    public String m_checksumError = null;
    public String m_downloadError = null;
    public String m_deleteMessage = null;

    public Drawable m_tooltipImg = null;
    public LightingColorFilter m_tooltipColorFilter = null;

    /**
     * Counts down from PREPARING_TIMER (10000 ms) in ST_PREPARING, and only while the app is not
     * paused.
     */
    public int m_preparingTimer = 0;
    public static final int PREPARING_TIMER = 10000;

    public boolean m_heightNeedsCorrection = true;

    public int m_annunciatorBarHeight = 0;

    // SD card issue strings and var
    private String m_sdErrorText = null;
    /**
     * Filled by onTick's startup storage check, then read by newState's ST_SD_CARD_ERROR case to
     * build the prompt and its two buttons.
     */
    private int m_sdButtonPositive = WIDGET_ID_INVALID;
    private int m_sdButtonNegative = WIDGET_ID_INVALID;

    //-------------------------------------------------------------------------
    // constructor
    //-------------------------------------------------------------------------
	public ResFileDownloadView(Context context) {
		// Only the base view is set up here. init supplies the screen size, the paints and the
		// static instance.
		super(context);
	}

    //-------------------------------------------------------------------------
    // init() - Initialize variables including display resolution
    //-------------------------------------------------------------------------
    public void init(int screenWidth, int screenHeight) {
        Debug.log("~~ init(" + screenWidth + ", " + screenHeight + ")");
        calculateLayoutConstants();

        // Widget constructors read their parent and paints through this static field, so it must
        // be set, and the paints below built, before any widget is created.
        instance = this;    // easier to do this here than in constructor
        m_screenWidth  = screenWidth;
        m_screenHeight = screenHeight;

        // Pick the download location from where the resource file already is
        if (resourceIsOnDisk()) {
            // The disk copy is checked first, so it wins when both locations hold the file. When
            // neither does, the interrupted flag is cleared, so ST_UNPACK_RESOURCES takes the
            // checksum path instead of offering a resume.
            m_downloadToDisk = true;
        }
        else if (resourceIsOnSDCard()) {
            m_downloadToDisk = false;
        }
        else {
            // res file can't be found on either location
            GluDownloadResMgr.instance.m_mainResFileInterrupted = false;
        }

        m_mutedLogoImg = GluUtil.getDrawable(R.drawable.splash);
        m_tooltipImg = GluUtil.getDrawable(R.drawable.tooltip);
        // LightingColorFilter multiplies each colour channel by the first value and then adds the
        // second. The zero multiplier drops the image's own RGB, so the icon is drawn in the
        // single added colour while keeping its alpha.
        m_tooltipColorFilter = new LightingColorFilter(0xFF000000, 0xFFFFF716);
        m_titlebarPaint = new Paint();
        // Title text is left-aligned, so GluTitlebar passes the left edge of the text as x.
        m_titlebarPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        m_titlebarPaint.setColor(Color.WHITE);
        m_titlebarPaint.setTextSize(FONT_SIZE);
        m_titlebarPaint.setTextAlign(Paint.Align.LEFT);
        m_titlebarPaint.setFilterBitmap(true);
        m_titlebarPaint.setAntiAlias(true);
        m_buttonPaint = new Paint();
        m_buttonPaint.setColor(Color.BLACK);
        m_buttonPaint.setTextSize(FONT_SIZE);
        // The button and text-area paints are centre-aligned, so GluButton and GluTextArea pass
        // the middle of their bounds as x.
        m_buttonPaint.setTextAlign(Paint.Align.CENTER);
        m_buttonPaint.setFilterBitmap(true);
        m_buttonPaint.setAntiAlias(true);
        m_textAreaPaint = new Paint();
        m_textAreaPaint.setColor(Color.WHITE);
        m_textAreaPaint.setTextSize(FONT_SIZE);
        m_textAreaPaint.setTextAlign(Paint.Align.CENTER);
        m_textAreaPaint.setFilterBitmap(true);
        m_textAreaPaint.setAntiAlias(true);
        m_marqueePaint = new Paint();
        m_marqueePaint.setColor(Color.WHITE);
        m_marqueePaint.setTextSize(FONT_SIZE);
        // The marquee paint is left-aligned because GluMarquee scrolls the text by shifting its
        // left edge.
        m_marqueePaint.setTextAlign(Paint.Align.LEFT);
        m_marqueePaint.setFilterBitmap(true);
        m_marqueePaint.setAntiAlias(true);

        // Make this view focusable and in touch mode so it gets touch events
		setFocusable(true);
		// Focus in touch mode lets key events, including the back key read in onKeyUp, reach this
		// view.
		setFocusableInTouchMode(true);
	}

    //-------------------------------------------------------------------------
    // newState() - initialize a new state and UI widgets
    //-------------------------------------------------------------------------
    public void newState(int newState)
    {
        // onTick passes ST_INVALID when nothing changes, so this return leaves the widgets and
        // both state fields exactly as they are.
        if (newState == ST_INVALID)
            return;

        // Entering either download choice starts the manager's checkDownloadFromGoogle.
        // ST_PREPARING_DOWNLOAD_SPECIAL later polls its status through
        // canDownloadFromGoogleStatusKnown.
        if ((newState == ST_DOWNLOAD_PROMPT) || (newState == ST_DOWNLOAD_RESUME))
        {
                Debug.log("checking download from google...");
            GluDownloadResMgr.instance.checkDownloadFromGoogle();
        }

        Debug.log("newState=" + newState);

        // Index 0 must be the title bar. adjustTextLayoutForAd removes it in ad states, and in
        // that case the whole list is dropped here and rebuilt below.
        if ((m_widgets.size() > 0) && (!(m_widgets.elementAt(0) instanceof GluTitlebar)))
        {
            m_widgets.removeAllElements();
        }
        if (m_widgets.size() == 0)
        {
            GluTitlebar titlebar = new GluTitlebar(GluUtil.getString(R.string.marquee));
            // The dy of 0 is ignored, because GluTitlebar.setBounds always uses its desired
            // height.
            titlebar.setBounds(0, 0, m_screenWidth, 0);
            m_widgets.addElement(titlebar);
        }
        else
        {
            // Keeps the title bar and drops everything after it, so each state builds its own
            // widgets starting at index 1.
            while (m_widgets.size() > 1)
                m_widgets.removeElementAt(1);
        }

        switch (newState)
        {
            // A state that forwards to another calls newState recursively and returns. The nested
            // call completes the widget list and the state fields, so the rest of this call must
            // be skipped.
            case ST_UNPACK_RESOURCES:
                {
                    // is special resource file already downloaded and verified?
                    if (GluDownloadResMgr.instance.verifySpecialFileIntegrity()) {
                        newState(ST_PLAY);
                        return;
                    }

                    // does resource file exist?
                    if (GluDownloadResMgr.instance.doesGPKFileExist())
                    {
                        // With unpacking disabled, an existing GPK file goes straight to play.
                        if (Device.DO_NOT_UNPACK_GPK)
                        {
                            newState(ST_PLAY);
                            return;
                        }
                        else
                        {
                            // The text area is added before the unpack thread starts. onTick's
                            // ST_UNPACK_RESOURCES case then rewrites it with the completion
                            // percent until isGPKUnpackFinished reports true.
                            createTextOnlyLayout(GluUtil.getString(R.string.command_preparing));
                            GluDownloadResMgr.instance.launchGPKUnpackThread();
                        }
                    }
                    else
                    {
                        // Without a GPK file, an interrupted main download goes to the resume
                        // prompt and anything else goes to the checksum. Both paths clear
                        // DO_NOT_UNPACK_GPK.
                        if (GluDownloadResMgr.instance.m_mainResFileInterrupted)  {
                            Device.DO_NOT_UNPACK_GPK = false;
                            Debug.log("Resuming. GPK file doesn't exist on device.");
                            newState(ST_DOWNLOAD_RESUME);
                            return;
                        }
                        else  {
                            Device.DO_NOT_UNPACK_GPK = false;
                            Debug.log("Checksumming. GPK file doesn't exist on device.");
                            newState(ST_CHECKSUM);
                            return;
                        }
                    }
                    break;
                }
            case ST_DOWNLOAD_PROMPT:
            {
                String initStr = "";
                // A checksum error is shown above the prompt only when this state is entered
                // straight from ST_CHECKSUM. The newline separates the error from the download
                // text.
                if (m_prevState == ST_CHECKSUM && m_checksumError != null)
                    initStr = m_checksumError + "\n";
                String strFormat = null;
                // command_download_two is used only when the main file failed and there are no
                // special files. The size shown is that of all the files (getAllFilesBytesTotal).
                if (m_checksumPassed)
                {   // main res file is good - special mode
                    // Both formats receive the combined size of the main and special files as a
                    // kilobyte string.
                    strFormat = initStr + String.format(GluUtil.getString(R.string.command_download), GluUtil.getKilobyteString(getAllFilesBytesTotal()));
                }
                else
                {   // main res file fail, and possibly special fail
                    if (GluDownloadResMgr.instance.areThereSpecialFiles())
                        strFormat = initStr + String.format(GluUtil.getString(R.string.command_download), GluUtil.getKilobyteString(getAllFilesBytesTotal()));
                    else
                        strFormat = initStr + String.format(GluUtil.getString(R.string.command_download_two), GluUtil.getKilobyteString(getAllFilesBytesTotal()));
                }

                // The two buttons carry WIDGET_ID_DOWNLOAD_TO_DISK and
                // WIDGET_ID_DOWNLOAD_TO_SDCARD, which onTick's ST_DOWNLOAD_PROMPT case reads back
                // as the action.
                createPromptLayout(
                        strFormat,
                        WIDGET_ID_DOWNLOAD_TO_DISK, GluUtil.getString(R.string.button_download_to_disk),
                        WIDGET_ID_DOWNLOAD_TO_SDCARD, GluUtil.getString(R.string.button_download_to_sdcard));
                break;
            }
            case ST_DOWNLOAD_RESUME:
            {
                // The prompt names where the partial download is kept, taken from m_downloadToDisk
                // as set in init or by the last choice.
                String locationStr = m_downloadToDisk ? GluUtil.getString(R.string.button_download_to_disk) : GluUtil.getString(R.string.button_download_to_sdcard);
                createPromptLayout(
                        String.format(GluUtil.getString(R.string.resume_download), locationStr),
                        WIDGET_ID_RESUME, GluUtil.getString(R.string.button_resume),
                        WIDGET_ID_RESTART, GluUtil.getString(R.string.button_restart));
                break;
            }
            case ST_DOWNLOADING:
            {
                // The network warning appears at most once per view, however many downloads start.
                showWiFiPopup();

                // A resumed main download counts the bytes already in the file on disk or SD card,
                // so the percentage continues instead of starting at zero.
                if (GluDownloadResMgr.instance.m_mainResFileInterrupted) {
                    m_bytesDownloaded = getResFileSize();
                }
                else {
                    m_bytesDownloaded = 0;
                }

                // The 100L makes the product a long; 30,000,000 bytes times 100 would exceed the
                // int range. As an example, 3,000,000 of 12,000,000 bytes shows 25.
                createTextOnlyLayout(String.format(GluUtil.getString(R.string.downloading_progress), ((getAllFilesBytesDownloaded(m_state) * 100L) / getAllFilesBytesTotal())));

                if (m_downloadToDisk)  {
                    m_downloadFilename = GluUtil.getDiskFilename();
                    m_tempFilename = GluUtil.getTempDiskFilename();
                }
                else  {
                    m_downloadFilename = GluUtil.getPrimaryResSDCardFilename();
                    m_tempFilename = GluUtil.getTempSDCardFilename();
                }

                // Results of any earlier attempt are cleared before the manager starts, so onTick
                // cannot act on a stale done or failed flag.
                m_downloadError = null;
                m_downloadDone = false;
                m_downloadFailed = false;
                m_downloadCancelled = false;
                GluDownloadResMgr.instance.downloadResFile();
                break;
            }
            case ST_PREPARING_DOWNLOAD_SPECIAL:
            {
                // If the download permission status is already known, there is nothing to wait
                // for.
                if (GluDownloadResMgr.instance.canDownloadFromGoogleStatusKnown()) {
                    newState(ST_DOWNLOADING_SPECIAL);
                    return;
                }
                createTextOnlyLayout(GluUtil.getString(R.string.command_preparing));
                // onTick adds each frame's delta to this counter and stops waiting once it reaches
                // 15000 ms.
                m_specialTimeout = 0;
                break;
            }
            case ST_DOWNLOADING_SPECIAL:
            {
                //  Prepare the UI
                showWiFiPopup();

                // While no current special file name is set, getCurrentFilename falls back to the
                // generic extra-files text.
                GluDownloadResMgr.instance.m_specialCurrentFilename = null;
                createTextOnlyLayout(String.format(GluUtil.getString(R.string.downloading_progress), ((getAllFilesBytesDownloaded(m_state) * 100L) / getAllFilesBytesTotal())));

                // Set up file strings
                String oppositeFilename;
                // The main file's path in the location that was not chosen is kept so that copy
                // can be removed below.
                if (m_downloadToDisk) {
                    m_downloadFilename = GluUtil.getDiskFilename();
                    m_tempFilename = GluUtil.getTempDiskFilename();
                    oppositeFilename = GluUtil.getPrimaryResSDCardFilename();
                }
                else {
                    m_downloadFilename = GluUtil.getPrimaryResSDCardFilename();
                    m_tempFilename = GluUtil.getTempSDCardFilename();
                    oppositeFilename = GluUtil.getDiskFilename();
                }
                Debug.log("Download filename is: "+m_downloadFilename);

                // Delete file in the opposite location
                File oppositeFile = new File(oppositeFilename);
                // Removing the other copy leaves the main file in one location only. init,
                // deleteResFile and getResFileSize all look at the disk path first.
                if (oppositeFile.exists()) {
                    oppositeFile.delete();
                }

                // Placeholder for the primary resource file at the download location
                GluDownloadResMgr.instance.createDummyPrimaryResource(m_downloadFilename);

                m_downloadError = null;
                m_downloadDone = false;
                m_downloadFailed = false;
                m_downloadCancelled = false;
                GluDownloadResMgr.instance.downloadSpecialResFile();

                break;
            }
            case ST_PREPARING:
            {
                // The 10000 ms wait restarts each time this state is entered.
                m_preparingTimer = PREPARING_TIMER;
                createTextOnlyLayout(GluUtil.getString(R.string.command_preparing));
                break;
            }
            case ST_DOWNLOAD_ERROR:
            {
                // m_downloadError, set by whichever path failed, becomes the prompt text. Retry
                // and Quit map to WIDGET_ID_RETRY_YES and WIDGET_ID_RETRY_NO.
                createPromptLayout(
                    m_downloadError,
                    WIDGET_ID_RETRY_YES, GluUtil.getString(R.string.button_retry),
                    WIDGET_ID_RETRY_NO, GluUtil.getString(R.string.button_quit));
                break;
            }
            case ST_CHECKSUM:
            {
                // Entering here marks the main file as passed and checked, so onTick's ST_CHECKSUM
                // case routes at once without calling checkResourceFile.
                m_checksumPassed = true;
                m_checksumDone = true;
                m_specialCheckPassed = false;

                if (m_specialCheckPassed) {
                    int[] specialOffsetLen = new int[3];
                    GluDownloadResMgr.instance.getSpecialStartPosition(specialOffsetLen);
                    if (specialOffsetLen[0] <= 0) {
                        // nothing to download for the special files
                        m_specialCheckPassed = false;
                        if (GluDownloadResMgr.instance.m_secondaryFilesPassedOnce) {
                            GluDownloadResMgr.instance.deleteSpecialFiles();
                        }
                        GluDownloadResMgr.instance.setSecondaryFilesPassed(false);
                    }
                }
                else {
                    // getSpecialStartPosition fills the array. A first value of 0 or less sends
                    // the flow straight to the download prompt.
                    int[] specialOffsetLen = new int[3];
                    GluDownloadResMgr.instance.getSpecialStartPosition(specialOffsetLen);
                    if (specialOffsetLen[0] <= 0) {
                        newState(ST_DOWNLOAD_PROMPT);
                        return;
                    }
                    // A pass is recorded with the manager. A failure after an earlier pass clears
                    // that record and deletes the special files.
                    m_specialCheckPassed = GluDownloadResMgr.instance.verifySpecialFileIntegrity();
                    if (m_specialCheckPassed) {
                        GluDownloadResMgr.instance.setSecondaryFilesPassed(m_specialCheckPassed);
                    }
                    else if (!m_specialCheckPassed && GluDownloadResMgr.instance.m_secondaryFilesPassedOnce) {
                        GluDownloadResMgr.instance.setSecondaryFilesPassed(false);
                        GluDownloadResMgr.instance.deleteSpecialFiles();
                    }
                }
                break;
            }
            case ST_DOWNLOAD_RESTART_CONFIRM:
            {
                    // Yes and No map to WIDGET_ID_START_OVER_YES and WIDGET_ID_START_OVER_NO. Back
                    // returns to the resume prompt.
                    createPromptLayout(
                        GluUtil.getString(R.string.restart_download),
                        WIDGET_ID_START_OVER_YES, GluUtil.getString(R.string.button_yes),
                        WIDGET_ID_START_OVER_NO, GluUtil.getString(R.string.button_no));
                break;
            }
            case ST_PLAY_DELETE_PROMPT:
            {
                // onTick's ST_PLAY_DELETE_PROMPT case reads these Play and Delete choices, and
                // back exits.
                createPromptLayout(
                        GluUtil.getString(R.string.play_or_delete),
                        WIDGET_ID_PLAY, GluUtil.getString(R.string.button_play),
                        WIDGET_ID_DELETE, GluUtil.getString(R.string.button_delete));
                break;
            }
            case ST_DELETE_CONFIRM:
            {
                    // The confirmation shows the combined size from getAllFilesBytesTotal as a
                    // kilobyte string.
                    createPromptLayout(
                        String.format(GluUtil.getString(R.string.confirm_delete), GluUtil.getKilobyteString(getAllFilesBytesTotal())),
                        WIDGET_ID_DELETE_YES, GluUtil.getString(R.string.button_yes),
                        WIDGET_ID_DELETE_NO, GluUtil.getString(R.string.button_no));
                break;
            }
            case ST_DELETE_MESSAGE:
            {
                // Delete the file
                GluDownloadResMgr.instance.setSecondaryFilesPassed(false);
                // The special files go first, then the main file at the disk path only. The SD
                // card copy is not touched here.
                GluDownloadResMgr.instance.deleteSpecialFiles();
                File fileToDelete = new File(GluUtil.getDiskFilename());
                Debug.log("Deleting "+fileToDelete.getAbsolutePath());
                // The message follows File.delete's result, which is also false when the file was
                // already absent.
                if (fileToDelete.delete()) {
                    m_deleteMessage = GluUtil.getString(R.string.deleted_success);
                }
                else {
                    m_deleteMessage = GluUtil.getString(R.string.deleted_failure);
                }
                createTextOnlyLayout(m_deleteMessage);
                break;
            }
            case ST_READY_TO_PLAY:
            {
                // Push is switched on only when Settings enables it and it has never been set.
                if (Settings.PUSH_ENABLED  &&  GluEmbeddedPush.hasPushBeenSet() == false) {
                    GluEmbeddedPush.togglePushSetting(1);
                }
                // This state forwards straight to ST_PLAY, so this route never leaves m_state at
                // ST_READY_TO_PLAY.
                newState(ST_PLAY);
                return;
            }
            case ST_PLAY:
            {
                break;
            }
            case ST_EXIT:
            {
                // Exit closes the app through GameLet; the widget list holds only the title bar at
                // this point.
                GameLet.instance.finishApp();
                break;
            }

            case ST_SD_CARD_ERROR:
            {
                // The text and button ids come from onTick's storage check, and getSDButtonText
                // turns each id into a label.
                createPromptLayout(
                        m_sdErrorText,
                        m_sdButtonPositive, getSDButtonText(m_sdButtonPositive),
                        m_sdButtonNegative, getSDButtonText(m_sdButtonNegative));
                break;
            }

            default:
            {
                Debug.log("newState() unhandled state: " + newState);
                break;
            }
        }

        // Add tooltip
        String tooltipText = null;
        // Only the download prompt and the two downloading states get a tooltip. Its text depends
        // on whether the platform is older than Android 2.0.
        if (newState == ST_DOWNLOAD_PROMPT)
        {
        	if (GameLet.instance.m_platformVersionI < GluUtil.ANDROID_OS_2_0)
                tooltipText = GluUtil.getString(R.string.download_tooltip_2_gb);
    	    else
    	    	tooltipText = GluUtil.getString(R.string.download_tooltip);
        }
        else if (newState == ST_DOWNLOADING || newState == ST_DOWNLOADING_SPECIAL)
        {
        	if (GameLet.instance.m_platformVersionI < GluUtil.ANDROID_OS_2_0)
                tooltipText = GluUtil.getString(R.string.download_tooltip_2_gb);
    	    else
    	    	tooltipText = GluUtil.getString(R.string.download_tooltip) + " " + GluUtil.getString(R.string.downloading_warning);
        }

        if (tooltipText != null)
        {
            int ypos = 0;
            // In ad states with ads on, adjustTextLayoutForAd removes the title bar below, so the
            // icon goes to the top of the screen with half padding. Otherwise it sits below the
            // title bar with full padding.
            if (!(isLargeAdState(newState) && Settings.ADS_ENABLED))
            {
                ypos = GluTitlebar.getDesiredHeight();
            }
            int ypad;
            if (ypos == 0)
            {
                ypad = TOOLTIP_PADDING >> 1;
            }
            else
            {
                ypad = TOOLTIP_PADDING;
            }
            // The icon is placed TOOLTIP_PADDING from the right edge at the image's own size. A
            // 480 screen, a 26 image and padding 20 give x 434 and right edge 459.
            int xpos = TOOLTIP_PADDING;
            GluTooltip tooltip = new GluTooltip(tooltipText);
            tooltip.setBounds(GluUtil.getScreenWidth() - m_tooltipImg.getIntrinsicWidth() - xpos, ypad + ypos, m_tooltipImg.getIntrinsicWidth(), m_tooltipImg.getIntrinsicHeight());
            m_widgets.addElement(tooltip);
        }

        // This is reached only when no recursive newState returned early, so m_prevState holds the
        // state this call is leaving.
        m_prevState = m_state;
        m_state = newState;
        // This runs after all the widgets exist. Once the title bar at index 0 is removed, the
        // text area moves to index 0, which is why onTick looks for it at index 0 or 1.
        if (isLargeAdState(m_state)) {
            ResDownloadViewGroup.instance.showAd();
            adjustTextLayoutForAd();
        }
        else {
            ResDownloadViewGroup.instance.hideAd();
        }
    }  // end newState()


    /**
     * The flag is set before the check, so the dialog and the network event happen once per view.
     * Off Wi-Fi the dialog opens and the event records 3G.
     */
    private void showWiFiPopup() {
        if (!m_showedWiFiPopup) {
            m_showedWiFiPopup = true;
            if (!GluUtil.isUserOnWiFi()) {
                GluUtil.openModalDialog(GluUtil.getString(R.string.network_msg_title),
                        GluUtil.getString(R.string.network_msg_body),
                        GluUtil.getString(R.string.network_msg_ok));
                GluFlurry.logEvent("EVENT_DOWNLOAD_NETWORK", -1L, "3G");
            }
            else {
                GluFlurry.logEvent("EVENT_DOWNLOAD_NETWORK", -1L, "Wifi");
            }
        }
    }
    private boolean m_showedWiFiPopup = false;

    public void adjustTextLayoutForAd() {
        // This acts only when ads are on and a text area follows the title bar. After the removal,
        // index 1 holds the tooltip or nothing, so a second call removes no further widget.
        if (Settings.ADS_ENABLED && (m_widgets.size() >= 2) && (m_widgets.elementAt(1) instanceof GluTextArea)) {
            GluTextArea textArea = (GluTextArea)m_widgets.elementAt(1);
            // In portrait, the text fills the screen above the ad view. In landscape, it becomes a
            // strip one font size tall at the top.
            if (GluUtil.isPortraitMode()) {
                int margin = 0;
                textArea.setBounds(margin, 0, m_screenWidth - margin, m_screenHeight - GluAds.getResDLAdViewHeight() - margin);
            }
            else {
                textArea.setBounds(0, 0, m_screenWidth, FONT_SIZE);
            }
            GluAds.getResDLAdViewHeight();
            // Dropping the title bar leaves a non-title widget at index 0, which makes the next
            // newState clear and rebuild the list.
            m_widgets.removeElementAt(0);
        }
    }

    /**
     * Returns the inclusive bottom edge of whatever widget is at index 0, so content starts on the
     * title bar's last row; a height of 38 gives 37. An empty list gives 0.
     */
    public int getUsableY() {
        if (m_widgets.size() == 0)
            return 0;
        GluWidget titlebar = ((GluWidget) m_widgets.elementAt(0));
        return titlebar.m_dy;
    }

    public void createTextOnlyLayout(String text)
    {
        int ystart = getUsableY();
        GluTextArea textArea = new GluTextArea(text);
        // The text area spans the screen width minus a margin on each side and runs to the bottom
        // of the screen.
        textArea.setBounds(MARGIN, ystart, m_screenWidth - (MARGIN * 2), m_screenHeight - ystart);
        m_widgets.addElement(textArea);
    }

    // Always throws; the prompt text is built but not shown
    public void createDownloadPrompt(String errorText)
    {
        String promptText = (errorText != null ? errorText + "\n" : "") + GluUtil.getString(R.string.command_download_two);
        throw new RuntimeException();
    }

    public void createPromptLayout(String text, int choice1, String label1, int choice2, String label2)
    {
        int ystart = getUsableY();
        // The text takes the top two thirds of the space below the title bar, and the buttons
        // start there. A screen 800 high with ystart 37 gives 763 * 2 / 3 + 37 = 545.
        int ybottommax = (m_screenHeight - ystart) * 2 / 3 + ystart;
        int xmid = m_screenWidth >> 1;

        GluTextArea textArea = new GluTextArea(text);
        textArea.setBounds(MARGIN, ystart, m_screenWidth - (MARGIN * 2), ybottommax - ystart);
        m_widgets.addElement(textArea);

        GluButton button = new GluButton(label1, choice1);
        // Each button is half the screen wide minus two margins, and the second starts at the
        // midpoint plus one margin. Width 480 and margin 6 give x 6 and x 246, each 228 wide.
        button.setBounds(MARGIN, ybottommax, xmid - (MARGIN * 2), 0);
        m_widgets.addElement(button);
        button = new GluButton(label2, choice2);
        button.setBounds(MARGIN + xmid, ybottommax, xmid - (MARGIN * 2), 0);
        m_widgets.addElement(button);
    }

    public void createPromptLayout(String text, int choice1, String label1, int choice2, String label2, int choice3, String label3)
    {
        int ystart = getUsableY();
        int ybottommax = (m_screenHeight - ystart) * 2 / 3 + ystart;
        // The same layout split three ways; the third button starts at two thirds of the width
        // plus a margin.
        int xthird = m_screenWidth/3;

        GluTextArea textArea = new GluTextArea(text);
        textArea.setBounds(MARGIN, ystart, m_screenWidth - (MARGIN * 2), ybottommax - ystart);
        m_widgets.addElement(textArea);

        GluButton button = new GluButton(label1, choice1);
        button.setBounds(MARGIN, ybottommax, xthird - (MARGIN * 2), 0);
        m_widgets.addElement(button);
        button = new GluButton(label2, choice2);
        button.setBounds(MARGIN + xthird, ybottommax, xthird - (MARGIN * 2), 0);
        m_widgets.addElement(button);
        button = new GluButton(label3, choice3);
        button.setBounds(MARGIN + (xthird<<1), ybottommax, xthird - (MARGIN * 2), 0);
        m_widgets.addElement(button);
    }

    private int getAllFilesBytesDownloaded(int state) {
        // During the special download the main file counts as complete, so the shared percentage
        // carries on from where the main download ended. Builds without a primary resource add
        // nothing.
        int bytes = m_bytesDownloaded;
        if (GluDownloadResMgr.instance.areThereSpecialFiles()) {
            if (state == ST_DOWNLOADING_SPECIAL && !GameLet.NO_PRIMARY_RESOURCE) {
                // the main file is complete before the special files are fetched
                bytes += (int) GameLet.RES_FILE_SIZE_TO_USE;
            }
        }
        return bytes;
    }

    /**
     * The special file sizes, plus the main file's where the build downloads one (a build with no
     * primary resource only gets its empty placeholder).
     */
    private int getAllFilesBytesTotal() {
        int bytes = GameLet.NO_PRIMARY_RESOURCE ? 0 : (int) GameLet.RES_FILE_SIZE_TO_USE;
        if (GluDownloadResMgr.instance.areThereSpecialFiles()) {
            bytes += GluDownloadResMgr.instance.getSpecialFileSize();
        }
        return bytes;
    }

    /**
     * The main download reports the resource file name. Special downloads report the manager's
     * current file, or generic text before one is set.
     */
    private String getCurrentFilename(int state) {
        if (state == ST_DOWNLOADING) {
            return GameLet.RESOURCE_FILENAME;
        }
        if (GluDownloadResMgr.instance.m_specialCurrentFilename == null) {
            return GluUtil.getString(R.string.downloading_extra_files);
        }
        return GluDownloadResMgr.instance.m_specialCurrentFilename;
    }

    //-------------------------------------------------------------------------
    // onTick() - Update logic based on user input and persistent state
    //-------------------------------------------------------------------------
    public void onTick(int deltaT)
    {
        // The clicked widget's id is the action for this tick. m_activeWidget is cleared at the
        // end, so a click acts only once.
        int action = WIDGET_ID_INVALID;
        if (m_activeWidget != null)
            action = m_activeWidget.getID();

        // branches that set no state go on to ST_DOWNLOADING
        int newState = ST_DOWNLOADING;

        // Widgets tick before the state logic, so animations advance even on ticks where the state
        // changes.
        if (m_widgets != null) {
            for (int i = 0; i < m_widgets.size(); ++i) {
                GluWidget widget = (GluWidget) m_widgets.elementAt(i);
                if (widget != null)
                    widget.tick(deltaT);
            }
        }

        switch (m_state)
        {
            case ST_INVALID:
            case ST_INIT:
            {
                // The storage check runs only when no old SD directory was cleaned up, the special
                // files have passed before, and the main file is missing from the disk path.
                boolean hasCleanedUpSDDir = GluUtil.cleanupOldSDDir();
                m_sdErrorText = null;

                File mainResFile = new File(GluUtil.getDiskFilename());
                if (!hasCleanedUpSDDir && GluDownloadResMgr.instance.m_secondaryFilesPassedOnce && !mainResFile.exists()) {
                    String state = Environment.getExternalStorageState();
                    Debug.log("SD storage state: " + state);
                    // Shared or checking storage gets Retry, which reruns this check. Removed or
                    // unmountable media, and a mounted card without the main file, get the
                    // delete-and-restart override. Quit is the second button in every case.
                    if (state.equals(Environment.MEDIA_SHARED)) {
                        m_sdErrorText = String.format(GluUtil.getString(R.string.sd_msg_shared), GluUtil.getString(R.string.marquee));
                        m_sdButtonPositive = WIDGET_ID_SD_PROMPT_RETRY;
                        m_sdButtonNegative = WIDGET_ID_SD_PROMPT_QUIT;
                    } else if (state.equals(Environment.MEDIA_CHECKING)) {
                        m_sdErrorText = String.format(GluUtil.getString(R.string.sd_msg_checking), GluUtil.getString(R.string.marquee));
                        m_sdButtonPositive = WIDGET_ID_SD_PROMPT_RETRY;
                        m_sdButtonNegative = WIDGET_ID_SD_PROMPT_QUIT;
                    } else if (state.equals(Environment.MEDIA_REMOVED) ||
                            state.equals(Environment.MEDIA_BAD_REMOVAL)) {
                        m_sdErrorText = String.format(GluUtil.getString(R.string.sd_msg_removed), GluUtil.getString(R.string.marquee));
                        m_sdButtonPositive = WIDGET_ID_SD_PROMPT_OVERRIDE;
                        m_sdButtonNegative = WIDGET_ID_SD_PROMPT_QUIT;
                    } else if (state.equals(Environment.MEDIA_NOFS) ||
                            state.equals(Environment.MEDIA_UNMOUNTABLE) ||
                            state.equals(Environment.MEDIA_UNMOUNTED)) {
                        m_sdErrorText = String.format(GluUtil.getString(R.string.sd_msg_unmounted), GluUtil.getString(R.string.marquee));
                        m_sdButtonPositive = WIDGET_ID_SD_PROMPT_OVERRIDE;
                        m_sdButtonNegative = WIDGET_ID_SD_PROMPT_QUIT;
                    } else {
                        // A mounted card that still holds the main file raises no error.
                        File sdMainResFile = new File(GluUtil.getPrimaryResSDCardFilename());
                        if (!sdMainResFile.exists()) {
                            m_sdErrorText = String.format(GluUtil.getString(R.string.sd_msg_no_res), GluUtil.getString(R.string.marquee));
                            m_sdButtonPositive = WIDGET_ID_SD_PROMPT_OVERRIDE;
                            m_sdButtonNegative = WIDGET_ID_SD_PROMPT_QUIT;
                        }
                    }
                }

                // Any message chosen above leads to the SD card prompt; otherwise startup
                // continues with unpacking.
                newState = (m_sdErrorText != null ? ST_SD_CARD_ERROR : ST_UNPACK_RESOURCES);
                break;
            }
            case ST_UNPACK_RESOURCES:
            {
                // The text area is searched at index 0 and 1 because the ad layout may have
                // removed the title bar.
                if (GluDownloadResMgr.instance.isGPKUnpackFinished()) {
                    newState = ST_CHECKSUM;
                }
                else {
                    if (m_widgets.size() > 0) {
                        GluWidget gluWidget = (GluWidget) m_widgets.elementAt(0);
                        if (!(gluWidget instanceof GluTextArea)) {
                            if (m_widgets.size() > 1)
                                gluWidget = (GluWidget) m_widgets.elementAt(1);
                        }
                        if (gluWidget instanceof GluTextArea) {
                            GluTextArea gluTextArea = (GluTextArea) gluWidget;
                            gluTextArea.setText(String.format(GluUtil.getString(R.string.command_preparing_progress), GluDownloadResMgr.instance.getCompletionPercent()));
                        }
                    }
                    newState = ST_INVALID;
                }

                break;
            }
            case ST_CHECKSUM:
            {
                if (m_checksumDone)
                {
                    // When both checks pass, the first pass after startup with a disk copy offers
                    // play or delete. Every other case goes on to play.
                    if (m_checksumPassed  &&  m_specialCheckPassed)
                    {
                        if (m_prevState == ST_INVALID)  {
                                if (resourceIsOnDisk())
                                    newState = ST_PLAY_DELETE_PROMPT;
                                else
                                    newState = ST_READY_TO_PLAY;
                        }
                        else {
                            newState = ST_READY_TO_PLAY;
                        }
                    }
                    else if (m_checksumPassed && GluDownloadResMgr.instance.areThereSpecialFiles()) {
                        // Corrupt file special. Resume or download it.
                        newState = ST_DOWNLOAD_RESUME;
                    }
                    else if (m_prevState == ST_INVALID) {
                        // On the first pass, a special start offset above 0 offers a resume;
                        // otherwise the full download prompt is shown. The manager is
                        // reinitialised either way.
                        int[] specialOffsetLen = new int[3];
                        GluDownloadResMgr.instance.getSpecialStartPosition(specialOffsetLen);
                        if (specialOffsetLen[0] > 0) {
                            newState = ST_DOWNLOAD_RESUME;
                        }
                        else {
                            newState = ST_DOWNLOAD_PROMPT;
                        }
                        GluDownloadResMgr.instance.initialize();
                    }
                    else if ((m_prevState == ST_DOWNLOADING) || (m_prevState == ST_DOWNLOADING_SPECIAL) || (m_prevState == ST_PREPARING)) {
                            // After a download, a passed main file means the failure lies
                            // elsewhere and is reported as a download failure unless an error is
                            // already set. A failed main file reports its checksum error.
                            if (m_checksumPassed) {  // main res passed checksum
                                if (m_downloadError == null)
                                    m_downloadError = GluUtil.getString(R.string.download_failure);
                            } else {
                                if (m_checksumError == null)
                                    m_checksumError = GluUtil.getString(R.string.checksum_error);
                                m_downloadError = m_checksumError;
                            }
                            newState = ST_DOWNLOAD_ERROR;
                    }
                    else {
                        newState = ST_INVALID;
                    }
                }
                else if (!m_checksumInProgress)
                {
                    // The checksum runs inside this tick, and so inside onDraw. The state stays
                    // put, and the next tick sees m_checksumDone.
                    checkResourceFile();
                    newState = ST_INVALID;
                }
                else
                {
                    newState = ST_INVALID;
                }
                break;
            }
            case ST_DOWNLOAD_PROMPT:
            {
                // Disk goes to special-file preparation when the main file already passed,
                // otherwise to ST_DOWNLOADING. For the SD card, a missing SD resource directory
                // shows an error. With the directory present, a passed main file goes to
                // preparation, and otherwise newState keeps its ST_DOWNLOADING default.
                if (m_backPressed)  {
                    newState = ST_EXIT;
                }
                else if (action == WIDGET_ID_DOWNLOAD_TO_DISK)
                {
                    m_downloadToDisk = true;
                    newState = (m_checksumPassed ? ST_PREPARING_DOWNLOAD_SPECIAL : ST_DOWNLOADING);
                }
                else if (action == WIDGET_ID_DOWNLOAD_TO_SDCARD)
                {
                    if (GluUtil.getResourceSDDir() == null)
                    {
                        m_downloadError = GluUtil.getString(R.string.sdcard_error);
                        newState = ST_DOWNLOAD_ERROR;
                    }
                    else
                    {
                        if (m_checksumPassed)
                        {
                            newState = ST_PREPARING_DOWNLOAD_SPECIAL;
                        }
                        m_downloadToDisk = false;
                    }
                }
                else
                {
                    newState = ST_INVALID;
                }
                break;
            }
            case ST_DOWNLOADING_SPECIAL:
            case ST_DOWNLOADING:
            {
                if (m_widgets.size() > 0) {
                    GluWidget gluWidget = (GluWidget) m_widgets.elementAt(0);
                    if (!(gluWidget instanceof GluTextArea)) {
                        if (m_widgets.size() > 1)
                            gluWidget = (GluWidget) m_widgets.elementAt(1);
                    }
                    if (gluWidget instanceof GluTextArea) {
                        GluTextArea gluTextArea = (GluTextArea) gluWidget;
                        String progressStr = "";
                        // Once cancelled, the canceling text replaces the percentage.
                        if (m_downloadCancelled) {
                            progressStr = GluUtil.getString(R.string.canceling);
                        } else if ((m_state == ST_DOWNLOADING) && !GluDownloadResMgr.instance.areThereSpecialFiles()) {
                            // With no special files, the percentage is bytes * 100 / total;
                            // 3,000,000 of 12,000,000 bytes gives 25.
                            progressStr = String.format(GluUtil.getString(R.string.downloading_progress), ((getAllFilesBytesDownloaded(m_state) * 100L) / getAllFilesBytesTotal()));
                        } else if ((m_state == ST_DOWNLOADING_SPECIAL) || (m_state == ST_DOWNLOADING)) {
                            // Otherwise the total is divided by 100 first; 2,500,000 of 10,000,000
                            // bytes gives 2,500,000 / 100,000 = 25.
                            progressStr = String.format(GluUtil.getString(R.string.downloading_progress), (getAllFilesBytesDownloaded(m_state) / (getAllFilesBytesTotal() / 100)));
                        }
                        gluTextArea.setText(progressStr);
                    }
                }

                // Failure wins over done. A finished main download waits here while special files
                // remain. Other finished downloads unpack a reversed GPK, or else go to
                // ST_PREPARING with ads on, or to the checksum with ads off.
                if (m_downloadFailed)
                {
                    newState = ST_DOWNLOAD_ERROR;
                }
                else if (m_downloadDone && !(m_state == ST_DOWNLOADING && GluDownloadResMgr.instance.areThereSpecialFiles()))
                {
                    if (GluDownloadResMgr.instance.isReversedGPKDownload())
                    {
                        newState = ST_UNPACK_RESOURCES;
                    }
                    else
                    {
						if ( Settings.ADS_ENABLED )
                        {
                        	newState = ST_PREPARING;
                        }
                        else
                        {
                        	newState = ST_CHECKSUM;
                        }
                    }
                }
                else  if (m_backPressed)
                {
                    // Back only sets the cancel flag and stays in this state, so the canceling
                    // text shows on the following ticks.
                    m_downloadCancelled = true;
                    newState = ST_INVALID;
                }
                else
                {
                    newState = ST_INVALID;
                }
                break;
            }

            case ST_PREPARING_DOWNLOAD_SPECIAL:
            {
                // Waits for the download permission status. After 15000 ms of accumulated deltas,
                // the manager is told of the timeout and the special download starts anyway.
                if (GluDownloadResMgr.instance.canDownloadFromGoogleStatusKnown())  {
                    newState = ST_DOWNLOADING_SPECIAL;
                }
                else {
                    m_specialTimeout += deltaT;
                    if (m_specialTimeout >= 15000) {
                        GluDownloadResMgr.instance.onLicenseCheckTimeout();
                        newState = ST_DOWNLOADING_SPECIAL;
                    } else {
                        newState = ST_INVALID;
                    }
                }
                break;
            }
            case ST_PREPARING:
            {
                // Once the timer has run out, the checksum follows. The timer counts down only
                // while the app is not paused, and back here closes the app directly instead of
                // going through ST_EXIT.
                if (m_preparingTimer <= 0)
                    newState = ST_CHECKSUM;
                else if (GluUtil.isAppPaused() == false)
                {
                    m_preparingTimer -= deltaT;
                    if (m_backPressed)
                    {
                        GameLet.instance.finishApp();
                        newState = ST_INVALID;
                    }
                    else
                        newState = ST_INVALID;
                }
                else
                    newState = ST_INVALID;
                break;
            }

            case ST_DOWNLOAD_ERROR:
            {
                if (m_backPressed)  {
                    newState = ST_EXIT;
                }
                else if  (action == WIDGET_ID_RETRY_YES)
                {
                    // Retry resumes an interrupted main download, rechecks after a failed special
                    // download, and otherwise offers the download prompt again.
                    newState = (GluDownloadResMgr.instance.m_mainResFileInterrupted ? ST_DOWNLOAD_RESUME : (m_prevState == ST_DOWNLOADING_SPECIAL ? ST_CHECKSUM : ST_DOWNLOAD_PROMPT));
                }
                else if  (action == WIDGET_ID_RETRY_NO)
                {
                    newState = ST_EXIT;
                }
                else
                {
                    newState = ST_INVALID;
                }
                break;
            }

            case ST_DOWNLOAD_RESUME:
            {
                if (m_backPressed)  {
                    newState = ST_EXIT;
                }
                else if (action == WIDGET_ID_RESUME)
                {
                    // Resume needs the disk location or an SD resource directory. With the main
                    // file passed it prepares the special download; otherwise newState keeps its
                    // ST_DOWNLOADING default. Without either location, an SD error is shown.
                    if (m_downloadToDisk || GluUtil.getResourceSDDir() != null)
                    {
                        if (m_checksumPassed)
                        {
                            newState = ST_PREPARING_DOWNLOAD_SPECIAL;
                        }
                    }
                    else
                    {
                        m_downloadError = GluUtil.getString(R.string.sdcard_error);
                        newState = ST_DOWNLOAD_ERROR;
                    }

                }
                else if (action == WIDGET_ID_RESTART)
                {
                    newState = ST_DOWNLOAD_RESTART_CONFIRM;
                }
                else
                {
                    newState = ST_INVALID;
                }
                break;
            }

            case ST_DOWNLOAD_RESTART_CONFIRM:
            {
                if (m_backPressed)  {
                    newState = ST_DOWNLOAD_RESUME;
                }
                else if  (action == WIDGET_ID_START_OVER_YES)
                {
                    // Starting over clears the special-file pass, deletes the special and main
                    // files, clears the interrupted flag and saves the manager's state, then
                    // offers the download prompt again.
                    GluDownloadResMgr.instance.setSecondaryFilesPassed(false);
                    GluDownloadResMgr.instance.deleteSpecialFiles();
                    deleteResFile();
                    GluDownloadResMgr.instance.m_mainResFileInterrupted = false;
                    GluDownloadResMgr.instance.saveFile();
                    newState = ST_DOWNLOAD_PROMPT;
                }
                else if  (action == WIDGET_ID_START_OVER_NO)
                {
                    newState = ST_DOWNLOAD_RESUME;
                }
                else
                {
                    newState = ST_INVALID;
                }
                break;
            }

            case ST_PLAY_DELETE_PROMPT:
            {
                // Back exits, Play goes through ST_READY_TO_PLAY, and Delete asks for
                // confirmation.
                if (m_backPressed)  {
                    newState = ST_EXIT;
                }
                else if  (action == WIDGET_ID_PLAY)
                {
                    newState = ST_READY_TO_PLAY;
                }
                else if  (action == WIDGET_ID_DELETE)
                {
                    newState = ST_DELETE_CONFIRM;
                }
                else
                {
                    newState = ST_INVALID;
                }
                break;
            }

            case ST_DELETE_CONFIRM:
            {
                if (m_backPressed)  {
                    // Back or No returns to the play-or-delete prompt.
                    newState = ST_PLAY_DELETE_PROMPT;
                }
                else if  (action == WIDGET_ID_DELETE_YES)
                {
                    newState = ST_DELETE_MESSAGE;
                }
                else  if  (action == WIDGET_ID_DELETE_NO)
                {
                    newState = ST_PLAY_DELETE_PROMPT;
                }
                else
                {
                    newState = ST_INVALID;
                }
                break;
            }

            case ST_DELETE_MESSAGE:
            {
                // After deleting, any touch-down or back press exits; the touch-down sets
                // m_pointerLatched.
                if (m_backPressed || m_pointerLatched)  {
                    newState = ST_EXIT;
                }
                else
                {
                    newState = ST_INVALID;
                }
                break;
            }

            case ST_READY_TO_PLAY:
            {
                // There is nothing to do here, because newState forwards this state to ST_PLAY on
                // entry.
                newState = ST_INVALID;
                break;
            }

            case ST_PLAY:
            {
                // gameStarted limits startGame to one call, and the call waits until the window
                // has focus.
                if (!gameStarted  &&  hasWindowFocus()) {
                    GluFlurry.onSeparateResourcesLaunch();
                    gameStarted = true;
                    GameLet.instance.startGame();
                }
                newState = ST_INVALID;
                break;
            }
            case ST_SD_CARD_ERROR:
            {
                // Retry reruns the startup storage check. The override deletes every file and
                // clears the interrupted flag before rerunning it. Quit or back exits.
                if (action == WIDGET_ID_SD_PROMPT_RETRY) {
                    newState = ST_INIT;
                } else if (action == WIDGET_ID_SD_PROMPT_OVERRIDE) {
                    GluDownloadResMgr.instance.setSecondaryFilesPassed(false);
                    GluDownloadResMgr.instance.deleteSpecialFiles();
                    deleteResFile();
                    GluDownloadResMgr.instance.m_mainResFileInterrupted = false;
                    GluDownloadResMgr.instance.saveFile();
                    newState = ST_INIT;
                } else if (action == WIDGET_ID_SD_PROMPT_QUIT || m_backPressed) {
                    newState = ST_EXIT;
                } else {
                    newState = ST_INVALID;
                }
                break;
            }

            default:
            {
                Debug.log("onTick() unhandled state: " + ST_INVALID);
                newState = ST_INVALID;
                break;
            }

        }  // end switch m_state

        // Tooltip clicks are handled after the switch, in any state. GluTooltip is built with
        // WIDGET_ID_TOOLTIP, and these casts rely on that id meaning a tooltip.
        if (action == WIDGET_ID_TOOLTIP) {
			GluUtil.openModalDialog( ((GluTooltip) m_activeWidget).getTitle(),
				((GluTooltip) m_activeWidget).getText(),
				GluUtil.getString(R.string.network_msg_ok) );
		}
        // The inputs are cleared before newState runs, so each click or back press is used by
        // exactly one tick.
        m_pointerLatched = false;
        m_backPressed = false;
        m_activeWidget = null;

        // The parent view group ticks with the same delta.
        if (ResDownloadViewGroup.instance != null)
            ResDownloadViewGroup.instance.tick(deltaT);

        // The chosen state is applied last, so the widget list is rebuilt only after every read of
        // the old list. ST_INVALID leaves everything unchanged.
        newState(newState);

    } // end onTick()

    public void onWidgetClicked(GluWidget widget)
    {
            // Called from GluWidget.pointerReleased; text areas and title bars are ignored. When
            // widgets overlap, the last one in the list that was released over wins, because
            // onTouchEvent visits them in order.
            if ((widget instanceof GluButton) || (widget instanceof GluTooltip))
                m_activeWidget = widget;
    }

    public void deleteResFile() {
        // The disk copy is deleted if present; the SD card copy is touched only when there is no
        // disk copy.
        File mainResFile = new File(GluUtil.getDiskFilename());
        if (mainResFile.exists()) {
            mainResFile.delete();
        }
        else {
            mainResFile = new File(GluUtil.getPrimaryResSDCardFilename());
            if (mainResFile.exists()) {
                mainResFile.delete();
            }
        }
    }

    public int getResFileSize() {
        // Returns 0 when neither location holds the file, checking in the same disk-first order as
        // deleteResFile.
        int resFileSize = 0;
        File mainResFile = new File(GluUtil.getDiskFilename());
        if (mainResFile.exists()) {
            resFileSize = (int)mainResFile.length();
        }
        else {
            mainResFile = new File(GluUtil.getPrimaryResSDCardFilename());
            if (mainResFile.exists()) {
                resFileSize = (int)mainResFile.length();
            }
        }
        return resFileSize;
    }

    public boolean resourceIsOnDisk() {
        File resFile = new File(GluUtil.getDiskFilename());
        // A directory at the path does not count as the resource.
        return resFile.exists() && !resFile.isDirectory();
    }

    //-------------------------------------------------------------------------
    // resourceIsOnSDCard();
    //-------------------------------------------------------------------------
    public boolean resourceIsOnSDCard()
    {
        File resFile = new File(GluUtil.getPrimaryResSDCardFilename());
        return resFile.exists() && !resFile.isDirectory();
    } // end resourceIsOnSDCard


    //-------------------------------------------------------------------------
    // checkResourceFile()
    //-------------------------------------------------------------------------
    public void checkResourceFile()
    {
        // Clears the previous error, then checksums the disk copy, or the SD copy when the disk
        // has none. A null result from performChecksum means a pass.
        m_checksumError = null;
        m_checksumInProgress = true;
        String mainResFilePath = GluUtil.getDiskFilename();
        File mainResFile = new File(mainResFilePath);
        Debug.log("testing: " + mainResFilePath + "   exists=" + mainResFile.exists());
        if (mainResFile.exists())
        {
            m_checksumError = GluUtil.performChecksum(mainResFile);
            m_checksumPassed = (m_checksumError == null);   //null = no error = pass
        }
        else
        {
        	String sdCardFilepath = GluUtil.getPrimaryResSDCardFilename();
        	mainResFile = new File(sdCardFilepath);
            Debug.log("testing: " + sdCardFilepath + "   exists=" + mainResFile.exists());
            if (mainResFile.exists()) {
                m_checksumError = GluUtil.performChecksum(mainResFile);
                m_checksumPassed = (m_checksumError == null);   //null = no error = pass
                if (m_checksumPassed) {
                    m_usesAltSDCardPath = true;
                }
            }
            else {
                // With no file at all the check fails, but m_checksumError stays null, so the
                // deletion below does not run.
                m_checksumPassed = false;
            }
        }

        if (m_checksumError != null)
        {
            // A bad main file removes the special files, their pass record and the main file. The
            // exception is an interrupted main download, whose partial file is kept for resuming.
            if (!GluDownloadResMgr.instance.m_mainResFileInterrupted) {
                GluDownloadResMgr.instance.deleteSpecialFiles();
                GluDownloadResMgr.instance.setSecondaryFilesPassed(false);
                deleteResFile();
            }
        }

        // The special files are verified whatever the main result was.
        m_specialCheckPassed = GluDownloadResMgr.instance.verifySpecialFileIntegrity();

        // Done is set last, so onTick's ST_CHECKSUM routing sees complete results.
        m_checksumDone = true;
        m_checksumInProgress = false;
    } // end checkResourceFile()

   // -----------------------------------
    // onKeyDown()
    // -----------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
        // Returning true consumes every key press, so the system does not act on the back key's
        // down event.
        Debug.log("ResFileDownloadView.onKeyDown(" + keyCode + ")");

        // set handled to return this for own processing
        return true;
    }

   // -----------------------------------
    // onKeyUp()
    // -----------------------------------
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg)
    {
        Debug.log("ResFileDownloadView.onKeyUp(" + keyCode + ")");
        // Back is acted on at key-up, and the flag waits for the next onTick.
        if (keyCode == KeyEvent.KEYCODE_BACK)  {

            m_backPressed = true;
        }
        // set handled to return this for own processing
        return true;
    }

    //-------------------------------------------------------------------------
    // onDraw() - draw logo (if needed) and the variety of prompts
    //-------------------------------------------------------------------------
    @Override
	public void onDraw(Canvas canvas)
    {
        long timestamp = System.currentTimeMillis();
        // The state machine runs here, before drawing, so each frame draws the widgets of the
        // state just chosen. The delta is the time since the previous frame.
        onTick((int)(timestamp - m_lastTickTime));
        m_lastTickTime = timestamp;

        if (m_screenHeight  > m_screenWidth) {
            // portrait
            // fill screen horizontally
            int width  = m_screenWidth;

            // Portrait scales the logo to the screen width and centres it vertically; a 320 by 480
            // logo on a 480 by 800 screen gets height 720 and top 40.
            int height = (m_mutedLogoImg.getIntrinsicHeight() * width  / m_mutedLogoImg.getIntrinsicWidth());
            int top = (m_screenHeight - height) >> 1;
            m_mutedLogoImg.setBounds(0, top, width, top+height);
        }
        else {
            // landscape
            // fill screen vertically
            int annunciatorBarHeight = 0;
            // Landscape leaves 30 pixels above and below, scales the width to match and centres it
            // horizontally. The bar height is fixed at 0 here.
            int height = m_screenHeight - annunciatorBarHeight - 60; // 30 pxl margin top  & bottom
            int width = (m_mutedLogoImg.getIntrinsicWidth() * height / m_mutedLogoImg.getIntrinsicHeight());
            int left = (m_screenWidth - width) >> 1;
            int top = (((m_screenHeight - annunciatorBarHeight) - height) >> 1) + annunciatorBarHeight;
            m_mutedLogoImg.setBounds(left, top, left+width, top+height);
        }
        m_mutedLogoImg.draw(canvas);

        // Widgets are drawn over the logo in list order, so later ones appear on top.
        int numWidgets = m_widgets.size();
        for (int i = 0; i < numWidgets; ++i) {
            ((GluWidget) m_widgets.elementAt(i)).draw(canvas);
        }

        // Scheduling the next draw is what keeps onTick running. While a download thread exists,
        // frames come every 100 ms; otherwise every 10 ms.
        if (GluDownloadResMgr.instance.m_downloadThread != null) {
            postInvalidateDelayed(100);
        }
        else {
            postInvalidateDelayed(10);
        }
    } // end onDraw()


    /**
     * Set once ST_PLAY has called startGame.
     */
    private boolean gameStarted = false;

    private int m_specialTimeout = 0;

    private boolean isLargeAdState(int state) {
        // In these states newState shows the ad and applies the ad text layout. With ads on, the
        // tooltip is also placed at the top of the screen.
        return ((state == ST_DOWNLOADING) || (state == ST_PREPARING) || (state == ST_DOWNLOADING_SPECIAL));
    }

    private String getSDButtonText(int id) {
        // Maps the SD prompt ids chosen by onTick to their button labels.
        if (id == WIDGET_ID_SD_PROMPT_OVERRIDE) {
            return GluUtil.getString(R.string.sd_msg_delete_overwrite);
        } else if (id == WIDGET_ID_SD_PROMPT_RETRY) {
            return GluUtil.getString(R.string.sd_msg_retry);
        } else if (id == WIDGET_ID_SD_PROMPT_QUIT) {
            return GluUtil.getString(R.string.button_quit_capitals);
        }
        return "null";
    }

    //-------------------------------------------------------------------------
    // onTouchEvent() - handle touches
    //-------------------------------------------------------------------------	
    @Override
	public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        int x = (int)event.getX();
        int y = (int)event.getY();
        int widgetCount = m_widgets.size();

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                // Every touch-down sets the latch, even one that misses all widgets;
                // ST_DELETE_MESSAGE uses it to exit.
                m_pointerLatched = true;
                for (int i = 0; i < widgetCount; ++i) {
                    if (((GluWidget) m_widgets.elementAt(i)).containsCoords(x, y))  {
                        ((GluWidget) m_widgets.elementAt(i)).pointerPressed(x, y);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                // Each widget under the release point gets pointerReleased, which clicks it only
                // if it was pressed. Every other widget loses its pressed state.
                for (int i = 0; i < widgetCount; ++i) {
                    if (((GluWidget) m_widgets.elementAt(i)).containsCoords(x, y))  {
                        ((GluWidget) m_widgets.elementAt(i)).pointerReleased(x, y);
                    }
                    else {
                        ((GluWidget) m_widgets.elementAt(i)).pointerReleasedElsewhere();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                break;
            }
        }
        // All touch events are reported as handled, including moves, which are otherwise ignored.
        return true;
    }

}  // end class ResFileDownloadView
