package com.nordanix.android;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import org.json.JSONObject;

//
// GluUtil.java -- common utility functions are in this file. Android sdk versions are checked against
//                 the API level using this file as well.
//

public class GluUtil
{
    //
    // constants
    //

    public static final int FILE_BACKUP_SIZE_LIMIT = 100 * 1024;

    // bit masks used for UTF-8 encoding

    public static final char b0000011111000000 = '\u07c0';
    public static final char b00001111 = '\u000f';
    public static final char b0000111111000000 = '\u0fc0';
    public static final char b00111111 = '\u003f';
    public static final char b10000000 = '\u0080';
    public static final char b11000000 = '\u00c0';
    public static final char b11100000 = '\u00e0';
    private static final String WAKE_LOCK_FILE      = "wl";

    public static Paint m_gradientPaint = null;

    public final static int MINIMUM_REASONABLE_DVGA_DIMENSION = 640;
    public final static int MINIMUM_REASONABLE_QXGA_DIMENSION = 1280;

    public static final int INPUTDEVICE_SOURCE_UNKNOWN = 0;
    public static final int INPUTDEVICE_SOURCE_KEYBOARD = 257;
    public static final int INPUTDEVICE_SOURCE_DPAD = 513;
    public static final int INPUTDEVICE_SOURCE_TOUCHSCREEN = 4098;
    public static final int INPUTDEVICE_SOURCE_MOUSE = 8194;
    public static final int INPUTDEVICE_SOURCE_TRACKBALL = 65540;
    public static final int INPUTDEVICE_SOURCE_TOUCHPAD = 1048584;

    public static final int ANDROID_OS_1_0 = 1;
    public static final int ANDROID_OS_1_1 = ANDROID_OS_1_0 + 1;
    public static final int ANDROID_OS_1_5 = ANDROID_OS_1_1 + 1;
    public static final int ANDROID_OS_1_6 = ANDROID_OS_1_5 + 1;
    public static final int ANDROID_OS_2_0 = ANDROID_OS_1_6 + 1;
    public static final int ANDROID_OS_2_0_1 = ANDROID_OS_2_0 + 1;
    public static final int ANDROID_OS_2_1 = ANDROID_OS_2_0_1 + 1;
    public static final int ANDROID_OS_2_2 = ANDROID_OS_2_1 + 1;
    public static final int ANDROID_OS_2_3 = ANDROID_OS_2_2 + 1;
    public static final int ANDROID_OS_2_3_3 = ANDROID_OS_2_3 + 1;
    public static final int ANDROID_OS_3_0 = ANDROID_OS_2_3_3 + 1;
    public static final int ANDROID_OS_3_1 = ANDROID_OS_3_0 + 1;
    public static final int ANDROID_OS_3_2 = ANDROID_OS_3_1 + 1;
    public static final int ANDROID_OS_4_0 = ANDROID_OS_3_2 + 1;
    
    public static final int NETWORK_TYPE_LTE = 13;
    
    public static final int CONFIGURATION_NAVIGATIONHIDDEN_UNDEFINED = 0;
    public static final int CONFIGURATION_NAVIGATIONHIDDEN_NO = 1;
    public static final int CONFIGURATION_NAVIGATIONHIDDEN_YES = 2;
    
    public static final int FEATURE_ACTION_BAR = 8;
    public static final int FEATURE_ACTION_BAR_OVERLAY = 9;
    public static final int FEATURE_ACTION_MODE_OVERLAY = 10;
    
    public static final int GLU_VIEW_ID_START = 0x424242;
    public static final int GLU_VIEW_ID_FRAME_LAYOUT_DMA = GLU_VIEW_ID_START + 1;
    public static final int GLU_VIEW_ID_FRAME_LAYOUT_GAME = GLU_VIEW_ID_FRAME_LAYOUT_DMA + 1;
    public static final int GLU_VIEW_ID_useforsomethingelse = GLU_VIEW_ID_FRAME_LAYOUT_GAME + 1;
    public static final int GLU_VIEW_ID_GLUVIEW = GLU_VIEW_ID_useforsomethingelse + 1;
    
    public static final int GLU_VIEW_ID_ADSENSE1 = GLU_VIEW_ID_GLUVIEW + 1;
    public static final int GLU_VIEW_ID_ADSENSE2 = GLU_VIEW_ID_ADSENSE1 + 1;
    public static final int GLU_VIEW_ID_ADMARVEL1 = GLU_VIEW_ID_ADSENSE2 + 1;
    public static final int GLU_VIEW_ID_ADMARVEL2 = GLU_VIEW_ID_ADMARVEL1 + 1;
    
    //
    // Anchor codes: ANCHOR_* are the native side's codes, ANDROID_ANCHOR_* are the codes used
    // when drawing on the Android side.
    //
    public static final int ANCHOR_TOP = 1;
    public static final int ANCHOR_LEFT = 2;
    public static final int ANCHOR_BOTTOM = 4;
    public static final int ANCHOR_RIGHT = 8;
    public static final int ANDROID_ANCHOR_TOP = 0;
    public static final int ANDROID_ANCHOR_HCENTER = 1;
    public static final int ANDROID_ANCHOR_LEFT = 0;
    public static final int ANDROID_ANCHOR_TOP_LEFT = 0;
    public static final int ANDROID_ANCHOR_RIGHT = 2;
    public static final int ANDROID_ANCHOR_TOP_RIGHT = 2;
    public static final int ANDROID_ANCHOR_VCENTER = 4;
    public static final int ANDROID_ANCHOR_BOTTOM = 8;
    public static final int ANDROID_ANCHOR_CENTER_CENTER = 5;
    public static final int ANDROID_ANCHOR_CENTER_LEFT = 4;
    public static final int ANDROID_ANCHOR_CENTER_RIGHT = 6;
    public static final int ANDROID_ANCHOR_BOTTOM_LEFT = 8;
    public static final int ANDROID_ANCHOR_BOTTOM_RIGHT = 10;
    public static final int ANDROID_ANCHOR_TOP_CENTER = 1;
    public static final int ANDROID_ANCHOR_BOTTOM_CENTER = 9;

    public static final int BLEND_SHIFT = 7;

    public final static float RAD_90DEG = (float)(90f * Math.PI / 180f);

    public static final String LINE_BREAK = "\n";

    public static final int MIME_TYPE_JPG = 0xFFD8;
    public static final int MIME_TYPE_PNG = 0x89504E47;
    public static final int MIME_TYPE_GIF = 0x47494638;
    public static final int MIME_TYPE_BMP = 0x424D;
    public static final int MIME_TYPE_UNKNOWN = 0xFFFFFFFF;

    public static final LightingColorFilter CF_BUTTON_SELECTED = new LightingColorFilter(0xffffff, 0xd38100);
    public static final LightingColorFilter CF_BUTTON_DEFAULT = new LightingColorFilter(0xffffff, 0xa0a0a0);
    public static final LightingColorFilter CF_BUTTON_DARK = new LightingColorFilter(0xffffff, 0x464646);

    public static final int VIEW_STATUS_BAR_VISIBLE = View.SYSTEM_UI_FLAG_VISIBLE;
    public static final int VIEW_STATUS_BAR_HIDDEN = View.SYSTEM_UI_FLAG_LOW_PROFILE;

    /**
     * Name of the temporary video file copied to the SD card for playback.
     */
    public static final String SD_CARD_VIDEO_FILENAME = "tmp.3gp";

    public static Random randomizer = null;

    public static int sm_notID = 100;

    public static final int NOTIFICATION_DOWNLOAD_DONE = 1;

    /**
     * These are the files that we do NOT back up.
     */
    public static final String[] FILES_TO_SKIP_BACKUP = {
        "dlstatus.dat",
        "properties.dat",
        "backupnotify.dat",
        "events.dat",
        "events-test.dat",
        "events_test.dat",
        GameLet.RESOURCE_FILENAME,
        "tapjoy.dat",
        "debug.txt",
        "_openfeint_local.dat",
        "messages.txt",
        "priority.dat",
        "servers.txt",
        "session.dat",
        "crashcheck.dat",
        "alertbin.dat",
        "alertstr.txt"
	};

    //
    // misc "hacks"
    //

    public static final Class[] DIALOG_CALLBACK_PARAMS = new Class[] {int.class};
    public static final Class[] PARAMS_INT = new Class[] {int.class};
    public static final Class[] PARAMS_BOOLEAN = new Class[] {boolean.class};
    private static boolean sm_shouldUseDMAActivity = false;
    private static boolean sm_shouldHideGameView = false;
    private static boolean sm_shouldShrinkGameView = false;
    private static boolean sm_canVideoViewHaveNegativeCoordinates = false;
    private static boolean sm_canVideoViewBeLargerThanScreen = false;
    private static boolean sm_canVideoViewSizeBeSlightlyInaccurate = false;
    public static boolean sm_canPlayVideo = false; 
    
    //
    // functions
    //

    /**
     * Copies the local save files to the SD card, skipping files that are not backed up.
     */
    public static void backupSaveFilesToSDCard()
    {
        if (!Settings.NO_SD_BACKUP)
        {
            File saveDir = new File(getLocalSaveDirectory());
            File []files = saveDir.listFiles();

            if (!saveDir.isDirectory() || files == null)
                Debug.log("No game files to back up.");
            else
            {
                prepareBackupSDDir();
                File sdDir = getBackupSDCardDir();

                if (sdDir == null)
                    Debug.log("Error: Could not determine SD card dir.");
                else
                {
                    String sdDirBase = filePathWithEnder(sdDir.getAbsolutePath());
                    boolean shouldSkip;

                    for (int i = 0; i < files.length; i++)
                    {
                        shouldSkip = false;
                        for (int j = 0; j < FILES_TO_SKIP_BACKUP.length; j++)
                        {
                            if (files[i].getAbsolutePath().endsWith(FILES_TO_SKIP_BACKUP[j]))
                            {
                                Debug.log("Backup: Skipping file: " + FILES_TO_SKIP_BACKUP[j]);
                                shouldSkip = true;
                                break;
                            }
                        }

                        // If this is a special resource file, skip.
                        if (GameLet.SPECIAL_RES_FILENAME_ARRAY != null)
                        {
                            for (int j = 0; j < GameLet.SPECIAL_RES_FILENAME_ARRAY.length; j++)
                            {
                                if (files[i].getAbsolutePath().endsWith(GameLet.SPECIAL_RES_FILENAME_ARRAY[j]))
                                {
                                    Debug.log("Backup: Skipping special res file: " + GameLet.SPECIAL_RES_FILENAME_ARRAY[j]);
                                    shouldSkip = true;
                                    break;
                                }
                            }
                        }

                        // Check NGS temp files.
                        for (int j = 0; j < GluFBConnect.NGS_TEMP_FILES.length; j++)
                        {
                            if (files[i].getAbsolutePath().endsWith(GluFBConnect.NGS_TEMP_FILES[j]))
                            {
                                Debug.log("Backup: Skipping NGS file: " + GluFBConnect.NGS_TEMP_FILES[j]);
                                shouldSkip = true;
                                break;
                            }
                        }

                        if (!shouldSkip && !shouldSkipGeneralFile(files[i], true))
                        {
                            String filenameRelative = getRelativeFilename(files[i].getAbsolutePath());
                            File dest = new File(sdDirBase + filenameRelative);
                            copyFile(files[i], dest);
                        }
                    }
                }
            }
        }
    }

    /**
     * Paints the button background (left end, repeated middle strips, right end) into rect.
     *
     * @param canvas
     * @param rect
     * @param colorFilter if null, CF_BUTTON_DEFAULT is used.
     */
    private static void basePaintButton(Canvas canvas, Rect rect, ColorFilter colorFilter)
    {
        Drawable buttonTop = getDrawable(R.drawable.button_top);
        Drawable buttonMiddle = getDrawable(R.drawable.button_middle);
        Drawable buttonBottom = getDrawable(R.drawable.button_bottom);

        if (colorFilter == null)
            colorFilter = GluUtil.CF_BUTTON_DEFAULT;
        buttonTop.setColorFilter(colorFilter);
        buttonMiddle.setColorFilter(colorFilter);
        buttonBottom.setColorFilter(colorFilter);

        float r = ((float)(rect.bottom - rect.top)) / buttonTop.getIntrinsicHeight();

        int drawnButtonIntrinsicWidthScaled = (int)(buttonTop.getIntrinsicWidth() * r);
        int drawnButtonIntrinsicHeightScaled = (int)(buttonTop.getIntrinsicHeight() * r);
        int step = drawnButtonIntrinsicWidthScaled - (drawnButtonIntrinsicWidthScaled >> 2);
        int lastStripOffsetToBottom = drawnButtonIntrinsicWidthScaled - step;

        drawImage(canvas, buttonTop, rect.left, rect.top, rect.left + drawnButtonIntrinsicWidthScaled, rect.bottom);
        for (int x = rect.left + drawnButtonIntrinsicWidthScaled; x + drawnButtonIntrinsicWidthScaled + lastStripOffsetToBottom < rect.right; x += step)
            drawImage(canvas, buttonMiddle, x, rect.top, x + drawnButtonIntrinsicWidthScaled, rect.bottom);
        drawImage(canvas, buttonBottom, rect.right - drawnButtonIntrinsicWidthScaled, rect.top, rect.right, rect.bottom);
    }

    public static void buttonTest(SurfaceView surfaceView)
    {
        Canvas canvas = surfaceView.getHolder().lockCanvas();

        if (canvas == null)
            Debug.log("button test failed");
        else
        {
            paintButton(canvas, new Rect(30, 30, 280, 180), CF_BUTTON_SELECTED, "blah blah", ResFileDownloadView.instance.m_buttonPaint);

            surfaceView.getHolder().unlockCanvasAndPost(canvas);
        }
    }

    public static final boolean[] byteArrayToBooleanArray(byte []bytes)
    {
        boolean []arr = new boolean[bytes.length];

        for (int i = 0; i < arr.length; i++)
            arr[i] = (bytes[i] > 0);

        return arr;
    }

    /**
     * Converts an array of bytes to an array of chars, one char per byte.
     * 
     * @param bytes
     * @return
     */
    public static final char[] byteArrayToCharArray(byte []bytes)
    {
        char []dest = new char[bytes.length];

        for (int i = 0; i < bytes.length; i++)
            dest[i] = (char)bytes[i];

        return dest;
    }

    /**
     * Scales each channel of an ARGB color by alpha / 128.
     * 
     * @param c
     * @param alpha
     * @return
     */
    public static final int calcFullBlendedColor(int c, int alpha)
    {
        return (((c & 0xFF000000) >>> 24) * alpha >> BLEND_SHIFT) << 24 |
               (((c & 0xFF0000) >> 16) * alpha >> BLEND_SHIFT) << 16 |
               (((c & 0xFF00) >> 8) * alpha >> BLEND_SHIFT) << 8 |
               ((c & 0xFF)) * alpha >> BLEND_SHIFT;
    }

    /**
     * Scales each channel of an RGB color (00-RR-GG-BB) by alpha / 128.
     * 
     * @param c
     * @param alpha
     * @return
     */
    public static final int calcPartialBlendedColor(int c, int alpha)
    {
        return (((c & 0xFF0000) >> 16) * alpha >> BLEND_SHIFT) << 16 |
               (((c & 0xFF00) >> 8) * alpha >> BLEND_SHIFT) << 8 |
               ((c & 0xFF)) * alpha >> BLEND_SHIFT;
    }

    /**
     * This function returns the reduction to the outside lines of a round edge rectangle.
     * 
     * @param xMinusLeft is the position being drawn, relative to the start of the rectangle.
     * @param length
     * @param cornerRadiusPixels
     * @return
     */
    private static final float calcRoundRectLineReduction(int xMinusLeft, int length, int cornerRadiusPixels)
    {
        int x = xMinusLeft;
        int radiusPixels = cornerRadiusPixels;
        float min = Math.min(x + 1, length - x);
        float ret;

        if (min >= radiusPixels)
            ret = 0;
        else
        {
            ret = (float)(1.0 - Math.sin(min / radiusPixels * RAD_90DEG)) * radiusPixels;

            if (ret > radiusPixels)
                Debug.log("Math error with calcRoundRectLineReduction. ret=" + ret + "   radius=" + radiusPixels);
        }

        return ret;
    }

    public static boolean canPlayVideo()
    {
        return sm_canPlayVideo;
    }

    public static boolean canVideoViewBeLargerThanScreen()
    {
        return sm_canVideoViewBeLargerThanScreen;
    }

    public static boolean canVideoViewHaveNegativeCoordinates()
    {
        return sm_canVideoViewHaveNegativeCoordinates;
    }

    public static boolean canVideoViewSizeBeSlightlyInaccurate()
    {
        return sm_canVideoViewSizeBeSlightlyInaccurate;
    }

    /**
     * Converts an array of chars to an array of bytes (casting to 8 bits is being done here on the LSB).
     * 
     * E.g. 0xFFFF => 0xFF
     * 
     * @param chars
     * @return
     */
    public static final byte[] charArrayToByteArray(char []chars)
    {
        return charArrayToByteArray(chars, false);
    }

    public static final byte[] charArrayToByteArray(char []chars, boolean addNullCharacter)
    {
        byte []dest = new byte[chars.length + (addNullCharacter ? 1 : 0)];

        for (int i = 0; i < chars.length; i++)
            dest[i] = (byte)chars[i];

        if (addNullCharacter)
            dest[chars.length] = 0;

        return dest;
    }

    public static boolean cleanupOldSDDir()
    {
        String baseDir;
        boolean fileFound = false;

        Debug.log("Cleaning up old SD dir. (if applicable)");

        baseDir = GluUtil.filePathWithEnder("/sdcard/glu/brawler");
        if (!new File(baseDir).exists())
            baseDir = baseDir.substring(0, 8) + "sd/" + baseDir.substring(8);

        if (new File(baseDir).exists())
        {
            if (GameLet.RESOURCE_FILENAME_ARRAY[GameLet.instance.m_buildVariant] != null)
            {
                File oldLocalResFilePointer = new File(baseDir + GameLet.RESOURCE_FILENAME_ARRAY[GameLet.instance.m_buildVariant]);
                if (oldLocalResFilePointer.exists())
                {
                    Debug.log("deleting: " + oldLocalResFilePointer.getAbsolutePath());
                    oldLocalResFilePointer.delete();
                    fileFound = true;
                }
            }

            // Delete old special resource files too.
            if (GameLet.SPECIAL_RES_FILENAME_ARRAY != null)
            {
                for (int j = 0; j < GameLet.SPECIAL_RES_FILENAME_ARRAY.length; j++)
                {
                    File oldLocalSpecialFile = new File(baseDir + GameLet.SPECIAL_RES_FILENAME_ARRAY[j]);
                    if (oldLocalSpecialFile.exists())
                    {
                        Debug.log("deleting: " + oldLocalSpecialFile.getAbsolutePath());
                        oldLocalSpecialFile.delete();
                        fileFound = true;
                    }
                }
            }
        }

        return fileFound;
    }

    /**
     * Copies a directory to another location. Directory source is copied into directory destination. If directory 
     * destination does not exist, creates it.
     *  
     * @param sourceLocation
     * @param targetLocation
     * @throws IOException
     */
    public static void copyDirectory(File sourceLocation, File targetLocation) throws IOException
    {
        if (sourceLocation.isDirectory())
        {
            if (!targetLocation.exists())
                targetLocation.mkdir();

            String[] children = sourceLocation.list();
            for (int i = 0; i < children.length; i++) 
            {
                copyDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
            }
        }
        else
        {
            try (InputStream in = new FileInputStream(sourceLocation); OutputStream out = new FileOutputStream(targetLocation))
            {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0)
                    out.write(buf, 0, len);
            }
        }
    } 

    public static boolean copyFile(File src, File dest)
    {
        return copyFile(src, dest, 0);
    }

    public static boolean copyFile(File src, File dest, int skipInput)
    {
        boolean success = false;

        Debug.log("Copying " + src.getAbsolutePath() + " to " + dest.getAbsolutePath());

        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest, false))
        {
            if (skipInput > 0)
                in.skip(skipInput);
    
            // Copy the bits from input stream to output stream
            byte[] buf = new byte[32768];
            int len;
            while ((len = in.read(buf)) > 0)
                out.write(buf, 0, len);
    
            success = dest.exists() && src.length() == dest.length();
        }
        catch (Exception e)
        {
            Debug.log("Warning: Cannot copy " + GluUtil.getRelativeFilename(src.getAbsolutePath()) + ": " + e, e);
        }

        return success;
    }

    public static void copyPropertiesFileToNative()
    {
        copyRawResourceToNative(R.raw.properties, "properties.dat");
        copyRawResourceToNative(R.raw.events, "events.dat");
        copyRawResourceToNative(R.raw.events_test, "events-test.dat");
        copyRawResourceToNative(R.raw.events_test, "events_test.dat");
    }

    public static void copyRawResourceToNative(int id, String filename)
    {
        copyRawResourceToNative(id, filename, false);
    }

    public static void copyRawResourceToNative(int id, String filename, boolean noFilenameFix)
    {
        try
        {
            Debug.log("Copying raw resource: " + GluUtil.getIntHexNice(id) + "   to " + filename);

            Context context = GluApplication.instance != null ? GluApplication.instance : GameLet.instance;

            int bufferLength = 8192;
            byte[] buffer = new byte[bufferLength];
            InputStream in = context.getResources().openRawResource(id);

            File file;
            if (noFilenameFix)
                file = new File(filename);
            else
                file = getNativeFilePointer(filename);
            FileOutputStream out = new FileOutputStream(file, false);

            int r = 0;
            while ((r = in.read(buffer)) != -1)
            {
                if (r > 0)
                    out.write(buffer, 0, r);
            }

            out.close();
            in.close();
        }
        catch (Exception e)
        {
            Debug.log("Error: Could not copy file: " + filename, e);
        }
    }

    public static void copyRectToRectF(Rect src, RectF dest)
    {
        dest.top = src.top;
        dest.bottom = src.bottom;
        dest.left = src.left;
        dest.right = src.right;
    }

    /**
     * Helper function to copy file to or from the SD card. If copying data to the card, copies
     * the data directory. If copying data from the card, deletes the old data directory and replaces
     * it with the card's data.
     * 
     * @param direction -1 means copy to the card, any other value means copy from the card.
     */
    public static void copySaveFile(int direction)
    {
        GameLet.instance.handlerCloseModalDialog();

        try
        {
            Context context = GluApplication.instance != null ? GluApplication.instance : GameLet.instance;

            if (direction == -1)
            {
                // copy to card
                GluUtil.copyDirectory(new File(GluUtil.getLocalSaveDirectory()), new File("/sdcard/" + context.getPackageName()));
                Debug.log("Saved file: " + GluUtil.getLocalSaveDirectory() + " to /sdcard/" + context.getPackageName());
            }
            else
            {
                // copy from card
                new File(GluUtil.getLocalSaveDirectory()).delete();
                GluUtil.copyDirectory(new File("/sdcard/" + context.getPackageName()), new File(GluUtil.getLocalSaveDirectory()));
                Debug.log("Restored file: " + GluUtil.getLocalSaveDirectory() + " from /sdcard/" + context.getPackageName());
            }
        }
        catch (Exception e)
        {
        }
    }


    /**
     * Copies a video file to the user's SD card so that it can be played. Note this does NOT
     * play the video, just copies the file to SD card.
     * @param videoFilePointer
     */
    public static boolean copyVideoToSDCard(File videoFilePointer)
    {
        boolean success = false;

        Debug.log("Attempting to play local file video... " + videoFilePointer);

        if (GluUtil.getResourceSDDir() != null)
        {
            File sdCardVideofilePointer = GluUtil.getSDVideoFile();

            if (sdCardVideofilePointer != null)
            {
                if (videoFilePointer.exists())
                {
                    if (sdCardVideofilePointer.exists())
                        sdCardVideofilePointer.delete();
                    success = GluUtil.copyFile(videoFilePointer, sdCardVideofilePointer);
                }
            }
        }

        return success;
    }

    /**
     * Creates a fake motion event, e.g. for testing touch handling.
     * @param type One of: ACTION_DOWN, ACTION_UP, etc...
     * @param x
     * @param y
     */
    public static MotionEvent createFakeMotionEvent(int type, int x, int y)
    {
        return MotionEvent.obtain(20, System.currentTimeMillis(), type, x, y, 0);
    }

    /**
     * Take a char[][] and create a char[][] where the first entry holds the original array count and
     * each following entry concatenates every numLongArrayRefs-th array of the original.
     *
     * @param orig
     * @return
     */
    public static char[][] createLongNativeCAListFromNativeCharDoubleArray(char[][] orig, int numLongArrayRefs)
    {
        char[][] ret = new char[numLongArrayRefs + 1][];

        char[] mainArray = new char[2];
        mainArray[0] = (char)orig.length;
        mainArray[1] = (char)0;
        ret[0] = mainArray;

        for (int arrayIndex = 0; arrayIndex < numLongArrayRefs; arrayIndex++)
        {
            // count all length
            int numLeaves = 0;
            for (int secondaryIndex = arrayIndex; secondaryIndex < orig.length; secondaryIndex += numLongArrayRefs)
                numLeaves += orig[secondaryIndex].length;

            // populate new long array
            char[] longArray = new char[numLeaves];
            int destIndex = 0;
            for (int secondaryIndex = arrayIndex; secondaryIndex < orig.length; secondaryIndex += numLongArrayRefs)
            {
                System.arraycopy(orig[secondaryIndex], 0, longArray, destIndex, orig[secondaryIndex].length);
                destIndex += orig[secondaryIndex].length;
            }

            ret[arrayIndex + 1] = longArray;
        }

        return ret;
    }

    /**
     * Creates a .nomedia file so this directory is not picked up by media scanners.
     * 
     * @param filename directory to put the file in
     */
    public static void createNoMedia(String filename)
    {
        filename = filePathWithEnder(filename) + ".nomedia";

        File f = new File(filePathWithEnder(filename));
        if (!f.exists())
        {
            try
            {
                Debug.log("Creating .nomedia file...");
                FileOutputStream out = new FileOutputStream(f, false);
                out.write('0');
                out.close();
            }
            catch (Exception e2)
            {
                Debug.log("Failed to create .nomedia file for some reason.", e2);
            }
        }
    }

    /**
     * Creates the randomizer singleton.
     */
    public static void createRandomizer()
    {
        randomizer = new Random(System.currentTimeMillis());
    }

    /**
     *
     * @param urlString is required
     * @param localSize is the file size of the file you already have; if positive, a Range header is added
     * @throws IOException
     */
    public static HttpURLConnection createURLConnection(String urlString, int localSize) throws IOException
    {
        URL url = new URL(urlString);
        HttpURLConnection con = (HttpURLConnection)url.openConnection();
        con.setIfModifiedSince(0);
        if (localSize > 0)
            con.addRequestProperty("Range", "bytes=" + localSize + "-");
        con.setReadTimeout(60000);
        return con;
    }

    public static void deserializeBA(byte[] src, byte[] dest, int pos)
    {
        for (int i = 0; i < dest.length; i++)
            dest[i] = src[pos + i];
    }

    public static int deserializeInt(byte[] src, int pos)
    {
        int ret = 0;

        ret = unsignedByteToInt(src[pos]) << 24 |
              unsignedByteToInt(src[pos + 1]) << 16 |
              unsignedByteToInt(src[pos + 2]) << 8 |
              unsignedByteToInt(src[pos + 3]);

        return ret;
    }

    public static boolean determineDistinctMultiTouchBroken()
    {
        boolean broken = false;

        if (GameLet.instance.m_platformVersionI < ANDROID_OS_2_2)
            Debug.log("API level too low to check for distinct(broken, i.e. Nexus One) multi-touch.");
        else
        {
            PackageManager packageManager = GameLet.instance.getPackageManager();

            Boolean result;
            try
            {
                Method m = getMethod("android.content.pm.PackageManager", "hasSystemFeature", new Class[]{Class.forName("java.lang.String")});
                result = (Boolean)m.invoke(packageManager, "android.hardware.touchscreen.multitouch.distinct");
                Debug.log("Distinct Multi touch possible = " + result.booleanValue());
                broken = !result.booleanValue();
            }
            catch (Exception e)
            {
                Debug.log("Error with determineDistinctMultiTouchPossible", e);
            }
        }

        return broken;
    }

    public static boolean determineMultiTouchPossible()
    {
        boolean multiTouchPossible = false;

        if (GameLet.instance.m_platformVersionI < ANDROID_OS_2_0)
            Debug.log("API level too low for multi-touch.");
        else
        {
            PackageManager packageManager = GameLet.instance.getPackageManager();

            Boolean result;
            try
            {
                Method m = getMethod("android.content.pm.PackageManager", "hasSystemFeature", new Class[]{Class.forName("java.lang.String")});
                result = (Boolean)m.invoke(packageManager, "android.hardware.touchscreen.multitouch");
                Debug.log("Multi touch possible = " + result.booleanValue());
                multiTouchPossible = result.booleanValue();
            }
            catch (Exception e)
            {
                multiTouchPossible = false;
                Debug.log("Error with determineMultiTouchPossible", e);
            }
        }

        return multiTouchPossible;
    }

    /**
     * Sets up video playback settings.
     */
    public static void determineVideoPlaybackSettings(int SDKVersion, String HTCphoneString)
    {
        boolean isSamsungIVC = HTCphoneString.indexOf("SCH-I500") != -1;
        boolean isSamsungMoment = HTCphoneString.indexOf("SGH-I897") != -1;
        boolean isSamsungThunderbolt = HTCphoneString.indexOf("SCH-I800") != -1;

        sm_canVideoViewHaveNegativeCoordinates = true;
        sm_canVideoViewBeLargerThanScreen = false;

        if (isSamsungIVC)
            sm_canVideoViewSizeBeSlightlyInaccurate = false;
        else
            sm_canVideoViewSizeBeSlightlyInaccurate = true;

        // configure device movie activity
        Display d = GameLet.instance.getWindow().getWindowManager().getDefaultDisplay();
        if (SDKVersion >= GluUtil.ANDROID_OS_2_1 && d.getHeight() > 320)
            sm_shouldUseDMAActivity = false;
        else
            sm_shouldUseDMAActivity = true;

        // configure view showing for before/after movie video playback
        if (SDKVersion <= GluUtil.ANDROID_OS_2_1)
        {
            sm_shouldHideGameView = false;
            sm_shouldShrinkGameView = true;
        }
        else if (SDKVersion >= GluUtil.ANDROID_OS_2_2)
        {
            if (SDKVersion >= GluUtil.ANDROID_OS_2_3)
            {
                Debug.log("*** WARNING: Video playback behavior not verified on Android 2.3 and above. Defaulting to Android 2.2 behavior. Please test thoroughly.");
            }

            sm_shouldHideGameView = true;
            sm_shouldShrinkGameView = false;
        }
    }
    
    public static boolean deviceNeedsVirtualCoreButtons()
    {
        // if this platform is 3.0 or above, we need virtual core button emulation
        return GameLet.instance.m_platformVersionI >= GluUtil.ANDROID_OS_3_0;
    }

    public static void discloseDataBackupPolicy()
    {
        if (!Settings.NO_SD_BACKUP)
        {
            // use a 1-byte file in the save folder
            File f = new File(filePathWithEnder(getLocalSaveDirectory()) + "backupnotify.dat");
            if (!f.exists() || f.length() != 1)
            {
                // notify the user that his save file will be backed up.
                String str = String.format(getString(R.string.backup_notice), getString(R.string.str_app_name),
                                    getString(R.string.str_app_name),
                                    "/sdcard/glu/brawler");
                GluUtil.openModalDialog(null, str, getString(R.string.action_ok));


                writeBackupNotifyFile();
            }
        }
    }
    
    public static void doStandardActivityConfiguration(Activity activity)
    {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        
        // only clear these flags on 3.x
        if (GameLet.instance.m_platformVersionI >= GluUtil.ANDROID_OS_3_0
                && GameLet.instance.m_platformVersionI < GluUtil.ANDROID_OS_4_0)
        {
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        }
    }

    public static void doStandardViewGroupConfiguration(ViewGroup view)
    {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setVisibility(View.VISIBLE);

        if (GameLet.instance.m_platformVersionI >= GluUtil.ANDROID_OS_3_0)
        {
            Debug.log("Before system UI view visibility: " + viewVisibilityToString(reflectedViewGetSystemUiVisibility(view)));

            // hide the system UI
            reflectedViewSetSystemUiVisibility(view, VIEW_STATUS_BAR_HIDDEN);

            Debug.log("After system UI view visibility: " + viewVisibilityToString(reflectedViewGetSystemUiVisibility(view)));
        }
    }

    /**
     * Draws a gradient rectangle with a stroke width of 1.
     */
    public static void drawGradientRect(Canvas g, int []colorInterleaved, boolean horizontal, int x, int y, int x2, int y2)
    {
        drawGradientRect(g, colorInterleaved, horizontal, x, y, x2, y2, 1);
    }

    /**
     * Draws a gradient rectangle without rounded corners.
     */
    public static void drawGradientRect(Canvas g, int []colorInterleaved, boolean horizontal, int x, int y, int x2, int y2,
                                        int strokeWidth)
    {
        drawGradientRoundRect(g, colorInterleaved, horizontal, x, y, x2, y2, 0, strokeWidth);
    }

    /**
     * Draws a gradient round rectangle with a stroke width of 1.
     */
    public static void drawGradientRoundRect(Canvas g, int []colorInterleaved, boolean horizontal, int x, int y, int x2, int y2,
            int radius)
    {
        drawGradientRoundRect(g, colorInterleaved, horizontal, x, y, x2, y2, radius, 1);
    }

    /**
     * Draws a gradient from (x, y) to (x2, y2) as a series of lines. colorInterleaved holds pairs of
     * start/end colors, one pair per gradient section.
     */
    public static void drawGradientRoundRect(Canvas g, int []colorInterleaved, boolean horizontal, int x, int y, int x2, int y2,
                                             int radius, int strokeWidth)
    {
        if ((colorInterleaved.length & 1) != 0)
            Debug.log("Drawing a gradient rect with an odd number of colors. This could crash...");

        if (m_gradientPaint == null)
            m_gradientPaint = new Paint();
        m_gradientPaint.setStrokeWidth(strokeWidth);

        if (radius == 0)
            m_gradientPaint.setAntiAlias(false);
        else
            m_gradientPaint.setAntiAlias(true);

        if (!horizontal)
        {
            // swap the axes
            int temp;
            temp = y2;
            y2 = x2;
            x2 = temp;

            temp = y;
            y = x;
            x = temp;
        }

        int nGradients = colorInterleaved.length >> 1;
        int length = y2 - y + 1;

        int []fillRectPoints = new int[nGradients + 1];
        fillRectPoints[0] = y;
        fillRectPoints[fillRectPoints.length - 1] = y2;
        for (int i = 1; i < fillRectPoints.length - 1; i++)
            fillRectPoints[i] = (y2 - y) * i / nGradients + y;

        for (int currentGradient = 0; currentGradient < nGradients; currentGradient++)
        {
            int start = fillRectPoints[currentGradient];
            int end = fillRectPoints[currentGradient + 1];

            for (int i = start; i < end; i += strokeWidth)
            {
                m_gradientPaint.setColor(findMedianColor(i, start, end, colorInterleaved[currentGradient << 1], colorInterleaved[currentGradient << 1 | 1]));

                float rectReduction = radius == 0 ? 0 : GluUtil.calcRoundRectLineReduction(i - y, length, radius);

                if (horizontal)
                    g.drawLine(x + rectReduction, i, x2 - rectReduction, i, m_gradientPaint);
                else
                    g.drawLine(i, x + rectReduction, i, x2 - rectReduction, m_gradientPaint);
            }
        }
    }

    public static void drawImage(Canvas g, Drawable image, int x, int y)
    {
        drawImage(g, image, x, y, false);
    }

    public static void drawImage(Canvas g, Drawable image, int x, int y, int x2, int y2)
    {
        drawImage(g, image, x, y, x2, y2, false);
    }

    /**
     * With this version of drawImage, a flipped graphic is placed to the left of x.
     * 
     * @param g
     * @param image
     * @param x
     * @param y
     */
    public static void drawImage(Canvas g, Drawable image, int x, int y, boolean flipped)
    {
        drawImage(g, image, x, y, image.getIntrinsicWidth() + x - 1, image.getIntrinsicHeight() + y - 1, flipped);
    }
    
    public static void drawImage(Canvas g, Drawable image, int x, int y, int x2, int y2, boolean flipped)
    {
        if (flipped)
            x = x - (image.getIntrinsicWidth() - 1);
        image.setBounds(x, y, x2, y2);
        image.draw(g);
    }
    
    public static void drawImageTiled(Canvas g, Drawable image, int x, int y, int x2, int y2)
    {
        final int w = image.getIntrinsicWidth();
        final int h = image.getIntrinsicHeight();
        
        g.save();
        g.clipRect(x, y, x2, y2);
        for (int tileX = x; tileX < x2; tileX += w)
        {
            for (int tileY = y; tileY < y2; tileY += h)
            {
                image.setBounds(tileX, tileY, tileX + w, tileY + h);
                image.draw(g);
            }
        }
        g.restore();
    }

    /**
     * Draws a small rounded corner edge at (x, y). The anchor flags (ANCHOR_RIGHT, ANCHOR_BOTTOM)
     * choose the direction.
     * 
     * @param g
     * @param x
     * @param y
     * @param anchor
     */
    public static void drawRoundEdge(Canvas g, Paint paintColored, int x, int y, int anchor)
    {
        g.drawPoint(x, y, paintColored);
        g.drawPoint(x + ((anchor & ANCHOR_RIGHT) != 0 ? -1 : 1), y + ((anchor & ANCHOR_BOTTOM) != 0 ? -1 : 1), paintColored);

        int startY = (anchor & ANCHOR_BOTTOM) != 0 ? y - 3 : y + 1;
        int endY = (anchor & ANCHOR_BOTTOM) != 0 ? y - 1 : y + 3;
        int startX = (anchor & ANCHOR_RIGHT) != 0 ? x - 3 : x + 1;
        int endX = (anchor & ANCHOR_RIGHT) != 0 ? x - 1 : x + 3;
        
        for (int xTemp = startX; xTemp <= endX; xTemp++)
        {
            g.drawPoint(xTemp, y, paintColored);
        }

        for (int yTemp = startY; yTemp <= endY; yTemp++)
        {
            g.drawPoint(x, yTemp, paintColored);
        }
    }

    public static final String filePathNoEnder(String filepath)
    {
        if (filepath == null || filepath.equals(""))
            filepath = ".";
        if (filepath.endsWith("/"))
            filepath = filepath.substring(0, filepath.length() - "/".length());
        if (filepath == null || filepath.equals(""))
            filepath = ".";
        return filepath;
    }

    public static final String filePathWithEnder(String filepath)
    {
        return filePathNoEnder(filepath) + "/";
    }

    /**
     * Looks for a media file in the local save directory, then in the resource SD directory,
     * then in the SD card simulator's directory.
     *
     * @param filenameRelative file name relative to those directories
     * @return the file, or null if not found
     */
    public static File findMediaResourceFile(String filenameRelative)
    {
        File file = new File(getLocalSaveDirectory() + filenameRelative);

        if (!file.exists())
        {
            // get the base resource file directory
            String resfileBasedir = getResourceSDDirFilename();

            file = new File(resfileBasedir + "/" + filenameRelative);

            if (!file.exists())
            {
                // try the SD card simulator directory
                String newResfileBaseDir = replaceAllNotRegex(resfileBasedir, "/sdcard/", "/sdcard/sd/");
                file = new File(newResfileBaseDir + "/" + filenameRelative);
                if (!file.exists())
                    file = null;
            }
        }

        return file;
    }

    /**
     * Finds the exact spot on the gradient that position pos lies along. Gradient is drawn from pointStart to pointEnd,
     * and the two colors c1 + c2 are the main colors along that gradient. The result is opaque.
     * 
     * @param pos
     * @param pointStart
     * @param pointEnd
     * @param c1
     * @param c2
     * @return
     */
    public static int findMedianColor(int pos, int pointStart, int pointEnd, int c1, int c2)
    {
        // find the correct colors
        int ratio = ((pos - pointStart) << GluUtil.BLEND_SHIFT) / (pointEnd - pointStart);
        return calcPartialBlendedColor(c1, 128 - ratio) + 0xFF000000 + calcPartialBlendedColor(c2, ratio);
    }

    public static int findMedianColorAndAlpha(int pos, int pointStart, int pointEnd, int c1, int c2)
    {
        // find the correct colors
        int ratio = ((pos - pointStart) << GluUtil.BLEND_SHIFT) / (pointEnd - pointStart);
        c1 = calcFullBlendedColor(c1, 128 - ratio);
        c2 = calcFullBlendedColor(c2, ratio);
        return c1 + c2;
    }

    /**
     * Finds the resource file, first in the local save directory, then in the resource SD directory.
     * 
     * @return File representing the res file. If null, the file doesn't exist.
     */
    public static File findResourceFile()
    {
        // try new location first
        File localResFilePointer = new File(getDiskFilename());

        if (!localResFilePointer.exists())
        {
            // try SD card location before giving up
            localResFilePointer = new File(getPrimaryResSDCardFilename());

            if (!localResFilePointer.exists())
                localResFilePointer = null;
        }

        return localResFilePointer;
    }

    /**
     * Converts a 16.16 fixed point value to a float.
     * @param f
     * @return
     */
    public static float fixedToFloat(int f)
    {
        return (float)f / 65536;
    }

    /**
     * Converts fixed point to integer using the >> function. This is just for the sake of being clear.
     * @param f
     * @return
     */
    public static int fixedToInt(int f)
    {
        return f >> 16;
    }

    public static int floatToFixed(float f)
    {
        return (int)(f * 65536);
    }

    public static File getBackupSDCardDir()
    {
        File file = new File(Environment.getExternalStorageDirectory(), "glu/brawler");
        if (!file.exists())
        {
            // if the file doesn't exist, check the SD card simulation directory
            file = new File(Environment.getExternalStorageDirectory(), "sd/glu/brawler");
        }
        if (!file.exists())
        {
            // if neither found, null
            file = null;
        }
        else
        {
            // if found, now we make sure to put a nomedia file in there just in case.
            createNoMedia(file.getAbsolutePath());
        }
        return file;
    }

    public static String getBaseGameDataDirectory()
    {
        String dataDirectory = GameLet.instance.getDir("etc", Context.MODE_PRIVATE).getAbsolutePath();
        dataDirectory = dataDirectory.substring(0, dataDirectory.length() - "app_etc".length());
        return dataDirectory;
    }

    public static byte[] getByteArrayContentsFromURL(String urlString)
    {
        return getByteArrayContentsFromURL(urlString, true);
    }

    public static byte[] getByteArrayContentsFromURL(String urlString, boolean printDebugInfo)
    {
        byte[] contents = null;
        try
        {
            HttpURLConnection c = (HttpURLConnection)(new URL(urlString)).openConnection();
            int responseCode = c.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                int contentLength = getContentLength(c, printDebugInfo);
                InputStream in = c.getInputStream();
                int bufferSize = 8 * 1024;

                Debug.log("contents from:" + urlString + " size:" + contentLength);

                byte[] buffer = new byte[bufferSize];
                int bytesRead = 0;

                while ((bytesRead = in.read(buffer)) != -1)
                {
                    if (bytesRead > 0)
                    {
                        if (contents == null)
                        {
                            contents = new byte[bytesRead];
                            System.arraycopy(buffer, 0, contents, 0, bytesRead);
                        }
                        else
                        {
                            byte[] newContents = new byte[contents.length + bytesRead];
                            System.arraycopy(contents, 0, newContents, 0, contents.length);
                            System.arraycopy(buffer, 0, newContents, contents.length, bytesRead);
                            contents = newContents;
                        }
                    }
                }

                try
                {
                    in.close();
                }
                catch (Exception e) { }
            }
            else
                Debug.log("Bad response code: " + responseCode);
        }
        catch (Exception e)
        {
            // return null
            contents = null;
        }
        return contents;
    }
    
    public static String getBytesStringNice(int bytes)
    {
        String result;

        result = "" + bytes;

        if (result.length() > 6)
            result = result.substring(0, result.length() - 6) + "," + result.substring(result.length() - 6, result.length() - 3) + "," +
                result.substring(result.length() - 3);
        else if (result.length() > 3)
            result = result.substring(0, result.length() - 3) + "," + result.substring(result.length() - 3);
        
        return result;
    }
    
    public static String getBytesStringNice(long bytes)
    {
        return getBytesStringNice((int)bytes);
    }

    public static int getContentLength(HttpURLConnection c)
    {
        return getContentLength(c, true);
    }

    public static int getContentLength(HttpURLConnection c, boolean printDebugInfo)
    {
        int contentLength = 0;

        try
        {
            Map<String, List<String>> headers = c.getHeaderFields();
            if (printDebugInfo)
                Debug.printMapListStringProperties("Header fields", headers);
            List<String> values = headers.get("content-length");

            if (values != null && values.size() > 0)
            {
                try
                {
                    contentLength = Integer.parseInt(values.get(0));
                }
                catch (Exception e)
                {
                    Debug.log("Couldn't get content-length, but the property exists.", e);
                }
            }
        }
        catch (Exception e)
        {
            // return 0
        }

        return contentLength;
    }

    /**
     * @return The resource file's path in the local save directory.
     */
    public static String getDiskFilename()
    {
        return getLocalSaveDirectory() + GameLet.RESOURCE_FILENAME;
    }

    /**
     * Gets a drawable resource and caches it.
     * @param resID
     * @return
     */
    public static Drawable getDrawable(int resID)
    {
        Integer key = new Integer(resID);
        Drawable drawable = (Drawable)(GameLet.instance.m_imageStore.get(key));
        if (drawable == null)
        {
            drawable = GameLet.instance.getResources().getDrawable(resID);
            GameLet.instance.m_imageStore.put(key, drawable);
        }
        return drawable;
    }

    /**
     * Opens a FileInputStream positioned past the file's four-byte checksum header.
     * 
     * @param f
     * @return
     * @throws IOException
     */
    public static FileInputStream getFISCrc32(File f) throws IOException
    {
        FileInputStream in;
        in = new FileInputStream(f);
        in.skip(4);
        return in;
    }

    public static String getFacebookSaveDirectory()
    {
        Context context = GluApplication.instance != null ? GluApplication.instance : GameLet.instance;
        String dirname = GluUtil.filePathWithEnder(context.getDir("fb", Context.MODE_PRIVATE).getAbsolutePath());
        return dirname;
    }
    
    /**
     * Help function to get a field.
     * @param field
     * @return
     */
    public static Field getField(String packageStr, String field)
    {
        try
        {
            Field f = Class.forName(packageStr.indexOf(".") == -1 ? "com.nordanix.android." + packageStr : packageStr).getField(field);

            if (f != null)
                return f;
        }
        catch (ClassNotFoundException e) { Debug.log("Error getting field (class): " + packageStr + "." + field + "()", e); }
        catch (NoSuchFieldException e) { Debug.log("Error getting field (field): " + packageStr + "." + field + "()", e); }
        catch (SecurityException e) { Debug.log("Error getting field (security): " + packageStr + "." + field + "()", e); }

        return null;
    }

    public static byte[] getFileContentsAsByteArray(File f) throws IOException
    {
        return getFileContentsAsByteArray(f, 0);
    }

    public static byte[] getFileContentsAsByteArray(File f, int seek) throws IOException
    {
        byte[] arr;
        FileInputStream in;

        if (f.length() - seek > (8 * 1024))
            Debug.log("Warning: Trying to get BA file contents of excessively large file may fail.");

        in = new FileInputStream(f);

        arr = new byte[(int)f.length() - seek];
        if (seek != 0)
            in.skip(seek);
        in.read(arr);
        in.close();

        return arr;
    }

    public static Vector getFileContentsAsVector(File f) throws IOException
    {
        FileReader in = new FileReader(f);
        Vector v = new Vector();
        String s;

        while ((s = readLine(in)) != null)
            v.add(s);

        in.close();

        return v;
    }

    public static String getFileDirectoryWithEnder(String pathname)
    {
        pathname = filePathNoEnder(pathname);
        int i = pathname.lastIndexOf('/');
        if (i == -1)
            return "/";
        pathname = pathname.substring(0, i + 1);
        return pathname;
    }

    public static String getFileExtension(String filename)
    {
        return filename.lastIndexOf(".") == -1 ? null : filename.substring(filename.lastIndexOf(".") + ".".length());
    }

    /**
     * Retrieves the pixel data at the location. Assumes that each pixel is a four-byte integer.
     * 
     * @param location index of first byte of first line
     * @return
     */
    public static String getFourByteHexNice(byte []pixels, int location)
    {
        String ret = "invalid";

        if (pixels != null && pixels.length > location + 3)
            ret = "0x" + Integer.toHexString((pixels[location] << 24) | ((pixels[location + 1] & 0xFF) << 16) |
                                             ((pixels[location + 2] & 0xFF) << 8) | (pixels[location + 3] & 0xFF));

        return ret;
    }

    public static String getHexValue(byte b)
    {
        int nibble = b;

        if (nibble < 0)
            nibble += 256;

        return getMiniHexValue(nibble >> 4) + getMiniHexValue(nibble & 0xf);
    }

    public static String getIntHexNice(int i)
    {
        String s = Integer.toHexString(i);
        
        while (s.length() < 8)
            s = "0" + s;
        
        return "0x" + s;
    }

    public static String getKilobyteString(int bytes)
    {
        return getBytesStringNice(bytes >> 10) + "KB";
    }

    public static String getKilobyteString(long bytes)
    {
        return getKilobyteString((int)bytes);
    }

    public static String getLocalSaveDirectory()
    {
        Context context = GluApplication.instance != null ? GluApplication.instance : GameLet.instance; 
        return filePathWithEnder(context.getDir("save", Context.MODE_PRIVATE).getAbsolutePath());
    }

    /**
     * Gets MIME type of a graphic byte array using the first four bytes. This currently
     * supports JPEG, PNG, GIF, and BMP.
     * 
     * @param ba Raw graphic byte array; the first four bytes (minimum) should contain a valid select format identifier.
     * @return one of these: MIME_TYPE_JPG, MIME_TYPE_PNG, MIME_TYPE_GIF, MIME_TYPE_BMP. If it isn't one of those, MIME_TYPE_UNKNOWN.
     */
    public static int getMIMEType(byte []ba)
    {
        int type = MIME_TYPE_UNKNOWN;

        if (ba[0] == (byte)0xff && ba[1] == (byte)0xd8)
            type = MIME_TYPE_JPG;
        else if (ba[0] == (byte)0x89 && ba[1] == (byte)0x50 && ba[2] == (byte)0x4e && ba[3] == (byte)0x47)
            type = MIME_TYPE_PNG;
        else if (ba[0] == (byte)0x47 && ba[1] == (byte)0x49 && ba[2] == (byte)0x46 && ba[3] == (byte)0x38)
            type = MIME_TYPE_GIF;
        else if (ba[0] == (byte)0x42 && ba[1] == (byte)0x4d)
            type = MIME_TYPE_BMP;

        return type;
    }

    public static String getMegabyteString(int bytes)
    {
        return (bytes >> 20) + "MB";
    }

    public static String getMegabyteString(long bytes)
    {
        return getMegabyteString((int)bytes);
    }

    /**
     * Help function to get a method.
     * @param method
     * @return
     */
    public static Method getMethod(String packageStr, String method)
    {
        return getMethod(packageStr, method, DIALOG_CALLBACK_PARAMS);
    }

    public static Method getMethod(String packageStr, String method, Class[] params)
    {
        try
        {
            Method m = Class.forName(packageStr.indexOf(".") == -1 ? "com.nordanix.android." + packageStr : packageStr).getMethod(method, params);

            if (m != null)
                return m;
        }
        catch (ClassNotFoundException e) { Debug.log("Error getting method (class): " + packageStr + "." + method + "()", e); }
        catch (NoSuchMethodException e) { Debug.log("Error getting method (method): " + packageStr + "." + method + "()", e); }

        return null;
    }

    public static String getMiniHexValue(int nibble)
    {
        char c;

        if (nibble <= 9)
            c = (char)(nibble + '0');
        else
            c = (char)((nibble - 10) + 'A');

        return "" + c;
    }

    public static File getNativeFilePointer(String filename)
    {
        return new File(getLocalSaveDirectory() + filename);
    }

    /**
     * Reads key=value pairs from properties.dat in the local save directory.
     * Lines starting with # are ignored.
     *
     * @return the properties, or null if the file could not be read.
     */
    public static CaseInsensitiveHashtable getNativeProperties()
    {
        CaseInsensitiveHashtable properties = null;

        FileReader in = null;
        try
        {
            properties = new CaseInsensitiveHashtable();
            String filename = getLocalSaveDirectory() + "properties.dat";
            String line;
            int i;

            in = new FileReader(new File(filename));
            while ((line = readLine(in)) != null)
            {
                if (!line.startsWith("#"))
                {
                    i = line.indexOf("=");
                    if (i != -1)
                    {
                        String key = line.substring(0, i).trim();
                        String value = line.substring(i + "=".length()).trim();
                        properties.put(key, value);
                    }
                }
            }
        }
        catch (Exception e)
        {
           Debug.log("Failed to get properties file.");
           properties = null;
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (Exception e2) { }
            }
        }

        return properties;
    }

    /**
     * This function returns the next number in the byte array. Multiple numbers may be parsed by repeatedly calling
     * this function, passing in the location of the first number each time. Leading spaces are ignored, but
     * numbers must be followed by a space; parsing ends if other characters are found or if the buffer ends.
     * 
     * @param ba Byte array being parsed.
     * @param whereToStart where to start the parse. This is an int[] because this function also adjusts the index to keep
     * it at the right level for a multi-pass parse. It is set to -1 if no number could be parsed.
     * @return the number parsed, as an int, or 0 if no number could be parsed.
     */
    public static int getNextIntFromByteArray(byte[] ba, int[] whereToStart) {
        int number = 0;
        int whereStart, whereEnd = -1;
        boolean foundDigit = false;

        whereStart = whereToStart[0];

        for (int i = whereToStart[0]; i < ba.length; i++) {
            if (ba[i] >= '0' && ba[i] <= '9') {
                // digit
                if (!foundDigit) {
                    foundDigit = true;
                    whereStart = i;
                }
            } else if (ba[i] == ' ') {
                // space
                if (foundDigit) {
                    whereEnd = i - 1;
                    break;
                }
            } else {
                // something else
                whereEnd = -1;
                break;
            }
        }

        if (whereEnd == -1) {
            // nothing found
        } else {
            for (int i = whereEnd; i >= whereStart; i--) {
                int dTemp = ba[i] - '0' + 0;

                for (int elevator = 0; elevator < whereEnd - i; elevator++) {
                    dTemp *= 10;
                }

                number += dTemp;
            }
        }

        // adjust the whereToStart index
        whereToStart[0] = (whereEnd == -1) ? whereEnd : whereEnd + 1;

        return number;
    }

    public static String getOldLocalSaveDirectory()
    {
        String ret = GameLet.instance.getCacheDir() == null ? null : GluUtil.filePathWithEnder(GameLet.instance.getCacheDir().getAbsolutePath());
        return ret;
    }

    /**
     * Returns the resource file's path in the resource SD directory. Please use findResourceFile()
     * to find most res files.
     * 
     * @return
     */
    public static String getPrimaryResSDCardFilename()
    {
        return filePathWithEnder(getResourceSDDirFilename()) + GameLet.RESOURCE_FILENAME;
    }
    /**
     * Only works for ascii characters.
     * @param b
     * @return
     */
    public static String getPrintableChar(byte b)
    {
        if (b < 32 || b > 127)
            return ".";
        else
            return "" + (char)b;
    }
    
    public static boolean getRandomBoolean()
    {
        return randomizer.nextBoolean();
    }

    public static int getRandomInt(int upperBound)
    {
        return getRandomInt(0, upperBound - 1);
    }

    public static int getRandomInt(int lowerBound, int upperBound)
    {
        return randomizer.nextInt(upperBound - lowerBound + 1) + lowerBound;
    }
    
    /**
     * Strips any directory part from the filename.
     * @param filename
     * @return
     */
    public static String getRelativeFilename(String filename)
    {
        filename = filePathNoEnder(filename);
        if (filename.lastIndexOf('/') != -1)
            filename = filename.substring(filename.lastIndexOf('/') + 1);
        return filename;
    }

    public static File getResourceSDDir()
    {
        // get SD card filename
        String filenameSDCardDirectory = filePathNoEnder(Environment.getExternalStorageDirectory().getAbsolutePath()) + "/Android/";

        File fResult = null;

        if (testMKDIR(filenameSDCardDirectory))
        {
            filenameSDCardDirectory += "data/";

            if (testMKDIR(filenameSDCardDirectory))
            {
                filenameSDCardDirectory += GameLet.instance.m_packageID + "/";

                if (testMKDIR(filenameSDCardDirectory))
                {
                    filenameSDCardDirectory += "files/";

                    if (testMKDIR(filenameSDCardDirectory))
                        fResult = new File(filenameSDCardDirectory);
                }
            }
        }

        return fResult;
    }

    /**
     * Returns the path of the app's files directory on external storage, without creating it.
     * 
     * @return
     */
    public static String getResourceSDDirFilename()
    {
        return filePathNoEnder(Environment.getExternalStorageDirectory().getAbsolutePath()) + "/Android/data/" + GameLet.instance.m_packageID + "/files/";
    }

    public static File getSDVideoFile()
    {
        File res = GluUtil.getResourceSDDir();
        if (res == null)
            return null;
        return new File(filePathWithEnder(res.getAbsolutePath()) + SD_CARD_VIDEO_FILENAME);
    }

    public static final int getScreenHeight()
    {
        return GameLet.instance.m_screenHeight;
    }

    public static final int getScreenWidth()
    {
        return GameLet.instance.m_screenWidth;
    }

    public static String getSecureSaveDirectory() {
        Context context = GluApplication.instance != null ? GluApplication.instance : GameLet.instance;
        return filePathWithEnder(context.getDir("etc", Context.MODE_PRIVATE).getAbsolutePath());
    }

    /**
     * This function is used to retrieve resource strings. Resource strings are stored
     * in /res/values/strings.xml.
     * @param resourceID Examples would be R.string.text_details, R.string.text_id
     */
    public static String getString(int resourceID)
    {
        // Use the game if it exists, else use the application (receivers)
        Context context = (GameLet.instance != null) ? GameLet.instance : GluApplication.instance;

        if (context == null)
            return "null";
        else
            return context.getResources().getString(resourceID);
    }

    /**
     * Takes a currency string of the form Dollars.CC and returns the given percentage of it,
     * with four decimal digits.
     * 
     * @param value
     * @param percent
     * @return
     */
    public static String getStringCurrencyFromPercent(String value, int percent)
    {
        if (value.length() < 4)
            throw sneakyThrow(new Exception("Currency string must be formatted Dollars.CC (c = cents)"));
        if (value.charAt(value.length() - 3) != '.')
            throw sneakyThrow(new Exception("Currency string must have exactly two digits for cents, and must contain cents."));

        // get the value in cents
        int cents = Integer.parseInt(value.substring(0, value.length() - 3) + value.substring(value.length() - 2));
        cents *= 100;
        cents *= percent;
        cents /= 100;

        return "" + (cents / 10000) + "." + intToStringWithLeadingZeroes(cents % 10000, 4);
    }

    public static float getStringWidth(String word, Paint paint)
    {
        return paint.measureText(word);
    }

    public static String getTempDiskFilename()
    {
        return getLocalSaveDirectory() + "brawler_temp";
    }

    /**
     * Null if no resource file exists.
     */
    public static File getTempFilenameRelativeToResFile()
    {
        File ret = null;

        File f = findResourceFile();
        if (f != null && f.exists())
            ret = new File(f.getAbsolutePath().substring(0, f.getAbsolutePath().lastIndexOf("/") + "/".length()) + "brawler_temp");

        return ret;
    }

    public static String getTempSDCardFilename()
    {
        return GluUtil.filePathWithEnder(GluUtil.getResourceSDDirFilename()) + "brawler_temp";
    }

    public static File getTmpSecureFile()
    {
        return new File(getSecureSaveDirectory() + "tmp");
    }

    /**
     * Returns the alpha used for virtual button graphics.
     * @return
     */
    public static final int getVirtualButtonAlpha()
    {
        return 160;
    }

    /**
     * Returns the leading part of the version name made of digits and dots.
     */
    public static String grabVersionString() throws PackageManager.NameNotFoundException
    {
        PackageInfo pi = GameLet.instance.getPackageManager().getPackageInfo(GameLet.instance.getPackageName(), -1);
        String fullVersionString = pi.versionName;

        Debug.log("Base version string: " + fullVersionString);

        String versionString;

        if (fullVersionString.length() == 0)
            versionString = "";
        else
        {
            int numEnd;
            char []arr = fullVersionString.toCharArray();

            for (numEnd = 0; numEnd < arr.length; numEnd++)
            {
                if (arr[numEnd] == '.' || (arr[numEnd] >= '0' && arr[numEnd] <= '9'))
                    continue;
                break;
            }

            if (numEnd == 0)
                versionString = "";
            else
                versionString = fullVersionString.substring(0, numEnd);
        }

        return versionString;
    }

    public static final boolean hasKeyboard()
    {
        return GameLet.instance.m_keyboardSupported;
    }

    /**
     * Converts a hex string to a long.
     * 
     * @param value must be lower case, and at most 16 characters long.
     * @return the long value.
     */
    public static long hexStringToLong(String value)
    {
        long result = 0;

        for (int currentIndex = 0; currentIndex < value.length(); currentIndex++)
        {
            // start from the least significant digit
            int c = value.charAt(value.length() - currentIndex - 1);

            if (c >= '0' && c <= '9')
                c -= '0';
            else
                c = (c - 'a') + 10;

            result += (long)c << (currentIndex << 2);
        }
        
        return result;
    }

    /**
     * Converts a hex string to a string representing a long number in base 10.
     * 
     * @param hex Hex string to convert!
     * @return Null if something went wrong. Otherwise, a string representation of a 'long' value.
     */
    public static String hexStringToLongString(String hex)
    {
        String ret = null; // null means no string, otherwise a valid string

        if (hex != null && hex.length() <= 16)
        {
            hex = hex.toLowerCase();
            boolean valid = true;
            for (int i = 0; i < hex.length(); i++)
            {
                if ((hex.charAt(i) < '0' || hex.charAt(i) > '9') && (hex.charAt(i) < 'a' || hex.charAt(i) > 'f'))
                {
                    valid = false;
                    break;
                }
            }

            if (valid)
                ret = "" + GluUtil.hexStringToLong(hex);
        }

        return ret;
    }

    public static void hideKeyboard()
    {
        if (GameLet.instance == null || GluView.instance == null)
        {
            // parent object was in the process of being destroyed
        }
        else
        {
            InputMethodManager mgr = (InputMethodManager) GameLet.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(GluView.instance.getWindowToken(), 0);
        }
    }

    /**
     * Converts an integer to 16.16 fixed point.
     * @param i
     * @return
     */
    public static int intToFixed(int i)
    {
        return i << 16;
    }

    public static int intToLowFixed(int i)
    {
        return i << 8;
    }

    /**
     * Obtains a string with the number of leading 0s specified. You shouldn't use this function a
     * lot, as there are a bunch of calls to modulus.
     * @param i
     * @param placesInString
     * @return
     */
    public static String intToStringWithLeadingZeroes(int i, int placesInString)
    {
        String ret = "";

        // There is a hard limit of 10 decimal places.
        if (placesInString >= 10)
            ret = ret + (char)((i / 1000000000) + '0');
        if (placesInString >= 9)
            ret = ret + (char)(((i % 1000000000) / 100000000) + '0');
        if (placesInString >= 8)
            ret = ret + (char)(((i % 100000000) / 10000000) + '0');
        if (placesInString >= 7)
            ret = ret + (char)(((i % 10000000) / 1000000) + '0');
        if (placesInString >= 6)
            ret = ret + (char)(((i % 1000000) / 100000) + '0');
        if (placesInString >= 5)
            ret = ret + (char)(((i % 100000) / 10000) + '0');
        if (placesInString >= 4)
            ret = ret + (char)(((i % 10000) / 1000) + '0');
        if (placesInString >= 3)
            ret = ret + (char)(((i % 1000) / 100) + '0');
        if (placesInString >= 2)
            ret = ret + (char)(((i % 100) / 10) + '0');
        if (placesInString >= 1)
            ret = ret + (char)((i % 10) + '0');

        return ret;
    }

    public static final boolean isAppPaused()
    {
        return GameLet.instance == null || (GameLet.instance != null && GameLet.instance.m_appPaused);
    }

    public static boolean isDataDirEmpty()
    {
        boolean isEmpty = false;

        File saveDir = new File(getLocalSaveDirectory());
        if (!saveDir.isDirectory())
        {
            Debug.log("Local save dir doesn't exist.");
            isEmpty = true;
        }
        else
        {
            File []files = saveDir.listFiles();

            if (files == null || files.length == 0)
            {
                Debug.log("Local save dir has no files.");
                isEmpty = true;
            }
            else
            {
                int cntSkips = 0;

                for (int i = 0; i < files.length; i++)
                {
                    if (shouldSkipGeneralFile(files[i], false))
                        cntSkips++;
                    else
                    {
                        for (int j = 0; j < FILES_TO_SKIP_BACKUP.length; j++)
                        {
                            if (files[i].getAbsolutePath().endsWith(FILES_TO_SKIP_BACKUP[j]))
                            {
                                cntSkips++;
                                break;
                            }
                        }
                    }
                }

                if (cntSkips == files.length)
                    isEmpty = true;
            }
        }

        return isEmpty;
    }

    public static boolean isHVGA()
    {
        return Math.min(getScreenWidth(), getScreenHeight()) == 320;
    }

    public final static boolean isInRect(Rect rect, float x, float y)
    {
        return isInRect(rect, (int)x, (int)y);
    }

    public final static boolean isInRect(Rect rect, int x, int y)
    {
        if (x < rect.left || x > rect.right || y < rect.top || y > rect.bottom)
            return false;
        return true;
    }

    /**
     * Returns true if a modal dialog is currently showing.
     */
    public static boolean isModalDialogOpen()
    {
        return GameLet.instance.m_modalDialog != null && GameLet.instance.m_modalDialog.isShowing();
    }

    /**
     * @return True if data connection is available.  False otherwise.
     */
    public static boolean isNetworkAvailable()
    {
        ConnectivityManager connMgr = (ConnectivityManager)GameLet.instance.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();

        return (activeInfo != null && activeInfo.isAvailable());
    }

    public static final boolean isPortraitMode()
    {
        return getScreenWidth() < getScreenHeight();
    }

    public static boolean isQVGA()
    {
        return Math.min(getScreenWidth(), getScreenHeight()) == 240;
    }

    /**
     * Returns true if the file is a resource file.
     * 
     * @param filename may contain path information. Any path information is stripped when
     *   comparing against resource filenames. A resource file either ends in ".big" or is one
     *   of the special resource files.
     * @return
     */
    public static boolean isResourceFile(String filename)
    {
        boolean isResFile = false;

        filename = getRelativeFilename(filename);
        if (filename.endsWith(".big"))
            isResFile = true;
        else if (GameLet.SPECIAL_RES_FILENAME_ARRAY != null)
        {
            for (int i = 0; i < GameLet.SPECIAL_RES_FILENAME_ARRAY.length; i++)
            {
                if (GameLet.SPECIAL_RES_FILENAME_ARRAY[i].equals(filename))
                    return true;
            }
        }

        return isResFile;
    }

    /**
     * Returns true if the smaller screen dimension is larger than 480 pixels.
     */
    public static final boolean isTabletSize()
    {
        return Math.min(GluUtil.getScreenWidth(), GluUtil.getScreenHeight()) > 480;
    }

    public static final boolean isTabletSizeForAds()
    {
        return Math.min(GluUtil.getScreenWidth(), GluUtil.getScreenHeight()) >= 640;
    }

    public static boolean isUserOnLTE()
    {
        boolean onLTE = false;
        TelephonyManager telManager = (TelephonyManager)GameLet.instance.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        int networkType = telManager.getNetworkType();
        if (GameLet.instance.m_platformVersionI < GluUtil.ANDROID_OS_3_0)
            Debug.log("Probably cannot determine if device is on 4G LTE: On android OS below 3.0. Network type: " + networkType);
        if (networkType == NETWORK_TYPE_LTE)
            onLTE = true;
        return onLTE;
    }

    public static boolean isUserOnWiFi()
    {
        boolean onWifi = false;
        
        ConnectivityManager connManager = (ConnectivityManager)GameLet.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null)
        {
            Debug.log("WiFi check, " + networkInfo.getType() + " ?= " + ConnectivityManager.TYPE_WIFI);
            onWifi = (networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
        }

        return onWifi;
    }
    
    public static boolean isUserWakeLockOn()
    {
        return GameLet.instance.m_userWantsWakeLock;
    }

    public static boolean isWVGA()
    {
        return Math.min(getScreenWidth(), getScreenHeight()) == 480;
    }

    public static boolean isWhitespaceChar(char c)
    {
        return c == ' ' || c == '\n' || c == '\r' || c == '\t' || c == 0;
    }

    public static void loadUserWakeLockSettings()
    {
        File f = new File(getSecureSaveDirectory() + WAKE_LOCK_FILE);

        if (!f.exists())
            GameLet.instance.m_userWantsWakeLock = true;
        else
        {
            FileInputStream in = null;

            try
            {
                in = new FileInputStream(f);
                GameLet.instance.m_userWantsWakeLock = GluUtil.readBoolean(in);
                in.close();
            }
            catch (Exception e)
            {
                Debug.log("Failed to read wake lock file.", e);
                GameLet.instance.m_userWantsWakeLock = true;
            }
        }
    }

    /**
     * Converts a low fixed value to an integer. The low fixed value has 8 bits to the right of the fixed point.
     * @param i
     * @return
     */
    public static int lowFixedToInt(int i)
    {
        return i >> 8;
    }

    /**
     * Use this to get a file extension from a MIME type int, e.g. MIME_TYPE_JPG => ".jpg"
     */
    public static final String mimeTypeToExtension(int mimeType)
    {
        String extension = "";

        if (mimeType == MIME_TYPE_JPG)
            extension = ".jpg";
        else if (mimeType == MIME_TYPE_PNG)
            extension = ".png";
        else if (mimeType == MIME_TYPE_GIF)
            extension = ".gif";
        else if (mimeType == MIME_TYPE_BMP)
            extension = ".bmp";

        return extension;
    }

    public static char []minimizeWhitespace(char []chars)
    {
        int i;

        if (chars == null || chars.length == 0)
            return new char[0];

        Vector subParts = new Vector();
        int i2 = 0;
        boolean wasWhitespace = false;

        for (i = 0; i < chars.length; i++)
        {
            if (isWhitespaceChar(chars[i]))
            {
                // whitespace
                if (!wasWhitespace)
                {
                    subParts.addElement(new String(chars, i2, i - i2));
                }
                wasWhitespace = true;
            }
            else
            {
                // not whitespace

                // copy starting location if coming off whitespace
                if (wasWhitespace)
                {
                    i2 = i;
                }

                wasWhitespace = false;
            }
        }

        // cover trailing non-whitespace character
        if (!isWhitespaceChar(chars[chars.length - 1]))
            subParts.addElement(new String(chars, i2, chars.length - i2));

        String output = "";

        for (i = 0; i < subParts.size(); i++)
        {
            if (i == 0)
                output = (String)subParts.elementAt(i);
            else
                output += " " + (String)subParts.elementAt(i);
        }

        return output.toCharArray();
    }

    public static String nativeBAToString(byte []ba)
    {
        int i, length;

        // find length of native byte array; it's probably a 0x0 terminated string
        // from the native code
        length = 0;
        for (i = 0; i < ba.length; i++)
            if (ba[i] == 0)
                break;
        length = i;

        char []c = new char[length];
        for (i = 0; i < c.length; i++)
            c[i] = (char)ba[i];

        return new String(c);
    }

    public static final int nativeCharArrayLen(char []caNative)
    {
        int i;
        for (i = 0; i < caNative.length; i++)
            if (caNative[i] == 0)
                return i;
        return caNative.length;
    }

    /**
     * Tells the user that their data was restored from the SD card backup.
     */
    public static void notifyUserOfDataRestore()
    {
        if (!Settings.NO_SD_BACKUP)
        {
            String str = String.format(GluUtil.getString(R.string.backup_restored), GluUtil.getString(R.string.str_app_name));

            openModalDialog(null, str, getString(R.string.action_ok));

            writeBackupNotifyFile();
        }
    }

    public static void openAlertFromDialogCallback(String msg)
    {
        openAlertFromDialogCallback(null, msg, null);
    }

    public static void openAlertFromDialogCallback(String title, String msg, String topButtonText)
    {
        GameLet.instance.m_modalDialogTitle = title == null ? GluUtil.getString(R.string.str_app_name) : title;
        GameLet.instance.m_modalDialogText = safeString(msg);
        GameLet.instance.m_buttonOneText = topButtonText == null ? getString(R.string.action_ok) : topButtonText;
        GameLet.instance.m_buttonTwoText = null;
        GameLet.instance.m_dialogCallback = null;

        try
        {
            // open the dialog from a separate thread
            Thread t = new DialogOpenerThread();
            t.start();
        }
        catch (Exception e)
        {
            Debug.log("openAlertFromDialogCallback error launching thread.", e);
        }
    }

    /**
     * @param title If null, default app title will appear.
     * @param msg If null, displays text "null".
     * @param topButtonText One-line string shown inside button.
     */
    public static void openModalDialog(String title, String msg, String topButtonText)
    {
        openModalDialog(title, msg, topButtonText, null, null);
    }

    /**
     * @param title If null, default app title will appear.
     * @param msg If null, displays text "null".
     * @param topButtonText One-line string shown inside top button.
     * @param bottomButtonText One-line string shown inside bottom button. Set to null for single button.
     * @param callback Method called with the button pressed.
     */
    public static void openModalDialog(String title, String msg, String topButtonText, String bottomButtonText,
            java.lang.reflect.Method callback)
    {
        GameLet.instance.m_modalDialogTitle = title == null ? GluUtil.getString(R.string.str_app_name) : title;
        GameLet.instance.m_modalDialogText = safeString(msg);
        GameLet.instance.m_buttonOneText = topButtonText;
        GameLet.instance.m_buttonTwoText = bottomButtonText;
        GameLet.instance.m_dialogCallback = callback;

        GameLet.instance.handlerOpenModalDialog();
    }

    /**
     * @param title If null, default app title will appear.
     * @param msg If null, displays text "null".
     * @param topButtonText One-line string shown inside top button.
     * @param callback Method called with the button pressed.
     */
    public static void openModalDialog(String title, String msg, String topButtonText,
            java.lang.reflect.Method callback)
    {
        openModalDialog(title, msg, topButtonText, null, callback);
    }

    /**
     * Paint a button with an image centered inside it.
     */
    public static void paintButton(Canvas g, Rect buttonRect, ColorFilter colorFilter, Drawable image)
    {
        basePaintButton(g, buttonRect, colorFilter);

        // scale based on width or height, whatever gives the lower value,
        // and use that as a scaler across all dimensions
        float r = Math.min(
                (buttonRect.bottom - buttonRect.top) / (float)image.getIntrinsicHeight() * 0.85f,
                (buttonRect.right - buttonRect.left) / (float)image.getIntrinsicWidth() * 0.85f);
        int imageIntrinsicWidthScaled = (int)(image.getIntrinsicWidth() * r);
        int imageIntrinsicHeightScaled = (int)(image.getIntrinsicHeight() * r);

        // center the image inside of the button
        int x = (buttonRect.right + buttonRect.left >> 1) - (imageIntrinsicWidthScaled >> 1);
        int y = (buttonRect.bottom + buttonRect.top >> 1) - (imageIntrinsicHeightScaled >> 1);
        
        drawImage(g, image, x, y, x + imageIntrinsicWidthScaled, y + imageIntrinsicHeightScaled);
    }

    /**
     * Paint a button with a single line of text inside it.
     */
    public static void paintButton(Canvas g, Rect buttonRect, ColorFilter colorFilter, String text, Paint paint)
    {
        // paint the button
        basePaintButton(g, buttonRect, colorFilter);

        // paint the string inside of the button
        g.drawText(text, buttonRect.left + (buttonRect.right - buttonRect.left >> 1), buttonRect.top + (buttonRect.bottom - buttonRect.top >> 1) + paint.getTextSize() / 2, paint);
    }

    /**
     * Paint a button with several lines of text, starting at the vertical center.
     * 
     *  @param g Canvas to paint to.
     *  @param buttonRect Button bounds.
     *  @param colorFilter Filter for the button graphics.
     *  @param textToPaint Lines of text to paint.
     *  @param paint Paint for the text.
     */
    public static void paintButton(Canvas g, Rect buttonRect, ColorFilter colorFilter, Vector textToPaint, Paint paint)
    {
        // paint the button
        basePaintButton(g, buttonRect, colorFilter);

        // paint the string inside of the button
        float textHeight = paint.getTextSize();
        int lineCount = textToPaint.size();
        float y1 = buttonRect.top + (buttonRect.bottom - buttonRect.top) / 2;
        
        for (int yTemp = 0; yTemp < lineCount; yTemp++)
        {
            g.drawText((String)(textToPaint.elementAt(yTemp)), buttonRect.left + (buttonRect.right - buttonRect.left) / 2, y1 + yTemp * textHeight + (textHeight / 2), paint);
        }
    }

    /**
     * Parses JSON into a MixedHash. Handles strings, integers, nested objects and arrays of objects.
     * 
     * @param s
     * @return
     */
    public static MixedHash parseJSONAsMixedHash(String s)
    {
        return parseJSONAsMixedHash(s.toCharArray(), false);
    }

    public static MixedHash parseJSONAsMixedHash(char[] buffer)
    {
        return parseJSONAsMixedHash(buffer, false);
    }

    public static MixedHash parseJSONAsMixedHash(char[] buffer, boolean whitespaceMinimized)
    {
        MixedHash mh = new MixedHash();

        if (!whitespaceMinimized)
            buffer = minimizeWhitespace(buffer);

        Debug.log("Parsing JSON as MixedHash:");
        Debug.log(buffer);

        String key = null;
        boolean sawKey = false;
        boolean startedBracket = false;
        Vector vTemp = null;
        int keyOn = -1;
        int valueOn = -1;
        boolean inQuote = false;
        int depth = 0;
        boolean dontChew = false;
        int startedSecondLevelCurveBrace = -1;

        // basic single-pass parser
        for (int i = 0; i < buffer.length; i++)
        {
            if (depth == 2) // inside a nested object, wait for its closing brace
            {
                if (buffer[i] == '}')
                {
                    depth--;

                    char []mhBytes = new char[i - startedSecondLevelCurveBrace + 1];
                    System.arraycopy(buffer, startedSecondLevelCurveBrace, mhBytes, 0, mhBytes.length);
                    MixedHash mhNested = parseJSONAsMixedHash(mhBytes, true);

                    if (startedBracket)
                    {
                        vTemp.addElement(mhNested);
                    }
                    else
                    {
                        if (!sawKey)
                            throw sneakyThrow(new Exception("Freak error at char " + i + ". Out of second level curvy brace but not a value."));
                        mh.putMixedHash(key, mhNested);
                        sawKey = false;
                        key = null;
                    }
                }
            }
            else
            {
                if (buffer[i] == '\\' && !dontChew)
                {
                    // escape the next character
                    dontChew = true;
                    continue;
                }

                if (buffer[i] == '\"' && !dontChew) // mark off quote boundaries and add a string value to the hash
                {
                    if (!inQuote)
                    {
                        keyOn = i + 1;
                    }
                    else
                    {
                        if (!sawKey)
                            key = new String(buffer, keyOn, i - keyOn);
                        else
                        {
                            mh.putString(key, new String(buffer, keyOn, i - keyOn));
                            key = null;
                            sawKey = false;
                        }

                        keyOn = -1;
                    }

                    inQuote = !inQuote;
                }
                else if (buffer[i] == ':' && !inQuote) // anything before the colon is a key
                {
                    sawKey = true;
                    valueOn = i + 1;
                }
                else if (buffer[i] == '{' && !inQuote) // mark the start of a nested structure
                {
                    depth++;

                    if (depth == 2)
                    {
                        if (!sawKey)
                        {
                            throw sneakyThrow(new Exception("Failed to parse JSON, bad second level curvy brace with no key at " + i + "..."));
                        }

                        startedSecondLevelCurveBrace = i;
                    }
                }
                else if (buffer[i] == '[' && !inQuote)
                {
                    if (!sawKey)
                    {
                        throw sneakyThrow(new Exception("Failed to parse JSON, in bracket but no key has been parsed at " + i + "..."));
                    }

                    startedBracket = true;
                    vTemp = new Vector();
                }
                else if (buffer[i] == ']' && !inQuote)
                {
                    if (!sawKey)
                    {
                        throw sneakyThrow(new Exception("Failed to parse JSON, in bracket but no key has been parsed at " + i + "..."));
                    }

                    startedBracket = false;
                    mh.putMixedHashVector(key, vTemp);
                    sawKey = false;
                    key = null;
                    vTemp = null;
                }
                else if ((buffer[i] == ',' || buffer[i] == '}') && !inQuote && key != null && !startedBracket)
                {
                    // a value without quotes is an integer
                    String numberString = new String(buffer, valueOn, i - valueOn).trim();
                    try
                    {
                        mh.putInt(key, Integer.parseInt(numberString));
                        key = null;
                        sawKey = false;
                    }
                    catch (Exception e)
                    {
                        throw sneakyThrow(new Exception("Error at "+ i + " could not parse assumed integer: " + numberString));
                    }
                }
            }

            dontChew = false;
        }

        return mh;
    }

    /**
     * Mixed hash as JSON.
     * 
     * A mixed hash is a type of hash that either stores a value that is an integer or string, or a nested hash.
     */
    public static String parseMixedHashAsJSON(MixedHash mh)
    {
        StringBuilder sb;
        String ret = null;

        sb = new StringBuilder("{ ");
        try
        {
            Vector v = mh.getKeysAsStringVector();

            for (int i = 0; i < v.size(); i++)
            {
                String key = (String)(v.elementAt(i));

                if (mh.isInteger(key))
                    sb.append("\"" + key + "\": " + mh.getInt(key));
                else if (mh.isString(key))
                    sb.append("\"" + key + "\": " + JSONObject.quote(mh.getString(key)));
                else if (mh.isMixedHash(key))
                {
                    sb.append("\"" + key + "\": " + parseMixedHashAsJSON(mh.getMixedHash(key)));
                }
                else if (mh.isVector(key))
                {
                    sb.append("\"" + key + "\": ");
                    sb.append("[ ");
                    Vector vMixedHash = mh.getMixedHashVector(key);
                    for (int j = 0; j < vMixedHash.size(); j++)
                    {
                        MixedHash elementHash = (MixedHash)(vMixedHash.elementAt(j));
                        sb.append(parseMixedHashAsJSON(elementHash));
                        if (j != vMixedHash.size() - 1)
                            sb.append(", ");
                    }
                    sb.append(" ]");
                }
                else
                {
                    Debug.log("Unknown object mixedhash->json: " + key);
                    continue;
                }

                if (i != v.size() - 1)
                    sb.append(", ");
            }

            sb.append(" }");

            ret = sb.toString();
        }
        catch(Exception e)
        {
            Debug.log("Failed to parse mixed hash as JSON.", e);
            ret = "{ }";
        }

        return ret;
    }

    public static Bundle parseURLParamsAsBundle(String paramsString)
    {
        String []arr = parseURLParamsAsStringArray(paramsString);
        Bundle ret = new Bundle();

        for (int i = 0; i < arr.length; i += 2)
        {
            ret.putString(arr[i], arr[i + 1]);
        }

        return ret;
    }

    public static Hashtable parseURLParamsAsHashtable(String paramsString)
    {
        String []arr = parseURLParamsAsStringArray(paramsString);
        Hashtable ret = new Hashtable();

        for (int i = 0; i < arr.length; i += 2)
        {
            ret.put(arr[i], arr[i + 1]);
        }

        return ret;
    }

    public static String []parseURLParamsAsStringArray(String paramsString)
    {
        String key, value;
        String []arr = null;
        try
        {
            Vector paramsHash = simpleTokenizer(paramsString, ",");
            arr = new String[paramsHash.size() << 1];

            for (int i = 0; i < paramsHash.size(); i++)
            {
                key = ((String)paramsHash.elementAt(i)).substring(0, ((String)paramsHash.elementAt(i)).indexOf('='));
                value = ((String)paramsHash.elementAt(i)).substring(((String)paramsHash.elementAt(i)).indexOf('=') + 1);

                arr[i << 1] = key;
                arr[i << 1 | 1] = value;
            }
        }
        catch (Exception e)
        {
            Debug.log("Error parsing URL params: " + paramsString, e);
            arr = new String[0];
        }
        return arr;
    }

    public static String performChecksum(File resFile)
    {
        String errorMessage = null;

        if (!resFile.exists() || resFile.isDirectory())
        {
            Debug.log("performChecksum() to engineer: Stop passing me bad files!!");
            Debug.log(resFile.getAbsolutePath());
            throw new RuntimeException();
        }
        else
        {
            long fileSize = resFile.length();

            try
            {
                if (fileSize != GameLet.RES_FILE_SIZE_TO_USE)
                {
                    Debug.log("File size check failed. Is " + fileSize + ", expected " + GameLet.RES_FILE_SIZE_TO_USE);
                    errorMessage = String.format(getString(R.string.error_failed_final_size), Long.valueOf(fileSize), Long.valueOf(GameLet.RES_FILE_SIZE_TO_USE));
                }
                else
                {
                    long calculatedChecksum = GluJNI.nativeChecksumJ(resFile.getAbsolutePath(), (int)fileSize, 1024, 128 * 1024);

                    Debug.log("Checksum result: " + calculatedChecksum + "   expected: " + GameLet.RES_FILE_CHECKSUM_TO_USE);

                    if (calculatedChecksum != GameLet.RES_FILE_CHECKSUM_TO_USE)
                        errorMessage = String.format(getString(R.string.error_failed_checksum), Long.valueOf(calculatedChecksum));
                }
            }
            catch (Exception e)
            {
                Debug.log("Checksum failed: " + e);
                errorMessage = getString(R.string.error_failed_crash) + e.toString();
            }
        }

        if (errorMessage == null)
            Debug.log("Checksum passed.");

        return errorMessage;
    }

    /**
     * Prepares the SD card backup directory for writing.
     * 
     * @return true if the directories exist or could be created; false if the SD card is not mounted.
     */
    public static boolean prepareBackupSDDir()
    {
        boolean success = false;

        String state = Environment.getExternalStorageState();

        if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
            Debug.log("Warning: SD card is read only. If res file isn't found, sd card will be unusable.");
        else if (!state.equals(Environment.MEDIA_MOUNTED)) // check if the sd card is mounted.
            return success;

        // Now create the sdcard directories, /sdcard/glu/brawler/.
        File gluDir = new File(Environment.getExternalStorageDirectory(), "glu");
        File brawlerDir = new File(gluDir, "brawler");

        if ((gluDir.exists() || gluDir.mkdir()) &&
                (brawlerDir.exists() || brawlerDir.mkdir()))
        {
            success = true;
        }

        return success;
    }

    public static void promptUserQuit()
    {
        GluUtil.openModalDialog(
                GluUtil.getString(R.string.str_app_name),
                GluUtil.getString(R.string.exit_body),
                GluUtil.getString(R.string.action_yes),
                GluUtil.getString(R.string.action_no),
                GluUtil.getMethod("GluCallbacks", "quitGameCallback"));
    }

    /**
     * Quits the game if the user confirmed.
     * 
     * @param whichButton returns the button id, e.g. DialogInterface.BUTTON_POSITIVE
     */
    public static void quitGameCallback(int whichButton)
    {
        Debug.log("quitGameCallback: " + whichButton);
        GameLet.instance.handlerCloseModalDialog();
        if (whichButton == DialogInterface.BUTTON_POSITIVE)
            GameLet.instance.queueDestroy();
    }

    /**
     * Callback for quitting dialog from native code. Only closes the dialog.
     */
    public static void quitGameCallbackWithNativeCallback(int whichButton)
    {
        Debug.log("quitGameCallbackWithNativeCallback: " + whichButton);
        GameLet.instance.handlerCloseModalDialog();
    }

    public static boolean readBoolean(FileInputStream in) throws IOException
    {
        boolean b = false;

        b = in.read() == 1;

        return b;
    }

    /**
     * Reads into the given array; nothing is returned.
     * 
     * @param in
     * @param ba
     * @throws IOException
     */
    public static void readByteArray(FileInputStream in, byte[] ba) throws IOException
    {
        in.read(ba);
    }

    public static int readInt(FileInputStream in) throws IOException
    {
        return (in.read() << 24) | (in.read() << 16) | (in.read() << 8) | (in.read());
    }

    /**
     * Reads a trimmed line. Returns null at end of file if nothing was read.
     */
    public static String readLine(FileReader in) throws IOException
    {
        String ret;
        StringBuffer sb = new StringBuffer("");
        char c;
        int cInt;

        while ((cInt = in.read()) != -1)
        {
            c = (char)cInt;
            if (c == '\n')
                return sb.toString().trim();
            sb.append(c);
        }

        if (sb.toString().equals(""))
            ret = null;
        else
            ret = sb.toString().trim();

        return ret;
    }

    public static long readLong(FileInputStream in) throws IOException
    {
        return (((long)in.read()) << 56L) | (((long)in.read()) << 48L) |
               (((long)in.read()) << 40L) | (((long)in.read()) << 32L) |
               (((long)in.read()) << 24L) | (((long)in.read()) << 16L) |
               (((long)in.read()) << 8L) | ((long)in.read());
    }

    /**
     * Reads a null-terminated string of two-byte, low byte first characters.
     * @param in
     * @return the string, or null if it is empty
     * @throws IOException
     */
    public static String readString(FileInputStream in) throws IOException
    {
        char byteArray[];
        int c1, c2, i;

        byteArray = new char[100];
        String ret = "";

        i = 0;
        while ((c1 = in.read()) != -1)
        {
            if ((c2 = in.read()) == -1)
                break;

            c2 <<= 8;

            byteArray[i] = (char)(c1 | c2);
            if (byteArray[i] == 0)
                break;

            i++;
            if (i == byteArray.length)
            {
                // buffer full
                ret += new String(byteArray);
                i = 0;
            }
        }

        // the rest!
        if (i != 0)
            ret += new String(byteArray, 0, i);

        return ret.equals("") ? null : ret;
    }

    /**
     * flat text ascii read
     */
    public static String readStringASCII(FileInputStream in) throws IOException
    {
        int i = 0, c1 = 0;

        byte []ba = new byte[256];
        String ret = "";

        while ((c1 = in.read()) != -1)
        {
            if (c1 == 0) break;

            ba[i] = (byte)c1;
            if (i == ba.length - 1)
            {
                // buffer full
                ret += new String(ba);
                i = 0;
            }
            else
                i++;
        }

        // the rest!
        if (i != 0)
            ret += new String(ba, 0, i);

        return ret;
    }

    public static int reflectedConfigurationNavigationHidden(Configuration c)
    {
        int ret = 0;
        
        if (GameLet.instance.m_platformVersionI >= GluUtil.ANDROID_OS_2_0)
        {
            try
            {
                Field f = getField("android.content.res.Configuration", "navigationHidden");
                ret = f.getInt(c);
            }
            catch (Exception e)
            {
                Debug.log("Error with reflectedConfigurationNavigationHidden", e);
            }
        }

        return ret;
    }

    public static int reflectedKeyEventGetSource(KeyEvent ke)
    {
        int ret = 0;

        if (GameLet.instance.m_platformVersionI < ANDROID_OS_2_3)
            ret = INPUTDEVICE_SOURCE_TOUCHSCREEN;
        else
        {
            try
            {
                Method m = getMethod("android.view.KeyEvent", "getSource", null);
                ret = ((Integer)m.invoke(ke)).intValue();
            }
            catch (Exception e)
            {
                Debug.log("Error with reflectedKeyEventGetSource", e);
                ret = INPUTDEVICE_SOURCE_TOUCHSCREEN;
            }
        }

        return ret;
    }

    public static int reflectedMotionEventGetPointerCount(MotionEvent me)
    {
        int ret = 0;
        
        if (GameLet.instance.m_platformVersionI < ANDROID_OS_2_0)
            Debug.log("API level too low for getPointerCount()");
        else
        {
            try
            {
                Method m = getMethod("android.view.MotionEvent", "getPointerCount", null);
                ret = ((Integer)m.invoke(me)).intValue();
            }
            catch (Exception e)
            {
                Debug.log("Error with reflectedMotionEventGetPointerCount", e);
            }
        }

        return ret;
    }

    public static int reflectedMotionEventGetPointerId(MotionEvent me, int which)
    {
        int ret = 0;
        
        if (GameLet.instance.m_platformVersionI < ANDROID_OS_2_0)
            Debug.log("API level too low for getPointerId()");
        else
        {
            try
            {
                Method m = getMethod("android.view.MotionEvent", "getPointerId", PARAMS_INT);
                ret = ((Integer)m.invoke(me, new Integer(which))).intValue();
            }
            catch (Exception e)
            {
                Debug.log("Error with reflectedMotionEventGetPointerId", e);
            }
        }

        return ret;
    }

    public static int reflectedMotionEventGetSource(MotionEvent me)
    {
        int ret = 0;

        if (GameLet.instance.m_platformVersionI < ANDROID_OS_2_3)
            ret = INPUTDEVICE_SOURCE_TOUCHSCREEN;
        else
        {
            try
            {
                Method m = getMethod("android.view.MotionEvent", "getSource", null);
                ret = ((Integer)m.invoke(me)).intValue();
            }
            catch (Exception e)
            {
                Debug.log("Error with reflectedMotionEventGetSource", e);
                ret = INPUTDEVICE_SOURCE_TOUCHSCREEN;
            }
        }

        return ret;
    }

    public static int reflectedMotionEventGetX(MotionEvent me, int which)
    {
        int ret = 0;
        
        if (GameLet.instance.m_platformVersionI < ANDROID_OS_2_0)
            Debug.log("API level too low for getX()");
        else
        {
            try
            {
                Method m = getMethod("android.view.MotionEvent", "getX", PARAMS_INT);
                ret = ((Float)(m.invoke(me, new Integer(which)))).intValue();
            }
            catch (Exception e)
            {
                Debug.log("Error with reflectedMotionEventGetX", e);
            }
        }

        return ret;
    }

    public static int reflectedMotionEventGetY(MotionEvent me, int which)
    {
        int ret = 0;
        
        if (GameLet.instance.m_platformVersionI < ANDROID_OS_2_0)
            Debug.log("API level too low for getY()");
        else
        {
            try
            {
                Method m = getMethod("android.view.MotionEvent", "getY", PARAMS_INT);
                ret = ((Float)(m.invoke(me, new Integer(which)))).intValue();
            }
            catch (Exception e)
            {
                Debug.log("Error with reflectedMotionEventGetY", e);
            }
        }

        return ret;
    }

    public static int reflectedViewGetSystemUiVisibility(View view)
    {
        int ret = 0;
        
        if (GameLet.instance.m_platformVersionI < ANDROID_OS_3_0)
            ret = View.GONE;
        else
        {
            try
            {
                Method m = getMethod("android.view.View", "getSystemUiVisibility", null);
                ret = ((Integer)(m.invoke(view))).intValue();
            }
            catch (Exception e)
            {
                Debug.log("Error with reflectedViewGetSystemUiVisibility", e);
                ret = View.GONE;
            }
        }

        return ret;
    }

    public static void reflectedViewRootProcessPositionEvents(boolean shouldProcess)
    {
        try
        {
            Method m = getMethod("android.view.ViewRoot", "setProcessPositionEvents", PARAMS_BOOLEAN);
            m.invoke(GameLet.instance.getWindow().getDecorView().getRootView().getParent(), new Boolean(shouldProcess));
        }
        catch (Exception e)
        {
            Debug.log("Error with reflectedViewRootProcessPositionEvents", e);
        }
    }

    public static void reflectedViewSetSystemUiVisibility(View view, int value)
    {
        try
        {
            Method m = getMethod("android.view.View", "setSystemUiVisibility", PARAMS_INT);
            m.invoke(view, new Integer(value));
        }
        catch (Exception e)
        {
            Debug.log("Error with reflectedViewSetSystemUiVisibility", e);
        }
    }

    public static void reflectedWindowManagerLayoutParamsSystemUiVisibilityFieldSet(WindowManager.LayoutParams layoutParams, int newValue)
    {
        try
        {
            Field f = getField("android.view.WindowManager$LayoutParams", "systemUiVisibility");
            Debug.log("before changed: " + f.getInt(layoutParams));
            f.setInt(layoutParams, newValue);
            Debug.log("after changed: " + f.getInt(layoutParams));
        }
        catch (Exception e)
        {
            Debug.log("Error with reflectedConfigurationNavigationHidden", e);
        }
    }

    public static String replaceAllNotRegex(String origString, String replace, String replaceWith)
    {
        int i = 0;

        while ((i = origString.indexOf(replace, i)) != -1)
        {
            // str.replaceAll only replaces a regex
            origString = origString.replace(replace, replaceWith);

            // continue from where the replace string might have matched a substring
            // of the replaceWith string
            i = i + replaceWith.length();
        }
        return origString;
    }

    /**
     * @return False if the file doesn't exist anywhere; true if a res file
     *   exists somewhere.
     */
    public static boolean resFileExists()
    {
        return findResourceFile() != null;
    }

    public static boolean restoreFilesFromSDCard()
    {
        boolean ret = false;

        if (!Settings.NO_SD_BACKUP)
        {
            Debug.log("~~restoreFilesFromSDCard");

            // if data dir doesn't exist or has no files, then restore. we won't copy
            // back over files that don't get copied to the SD card.
            if (isDataDirEmpty())
            {
                Debug.log("Data dir is empty. Restoring SD card backup. (if applicable)");

                // copy files over
                File sdCardDir = getBackupSDCardDir();
                if (sdCardDir == null)
                {
                    Debug.log("Error: Could not determine SD card dir.");
                }
                else
                {
                    File []files = sdCardDir.listFiles();
                    if (files == null)
                    {
                        Debug.log("No files to back up.");
                    }
                    else
                    {
                        String localSaveDir = GluUtil.filePathWithEnder(GluUtil.getLocalSaveDirectory());
                        boolean shouldSkip;

                        File f = new File(localSaveDir);
                        if (!f.exists())
                            f.mkdir();

                        for (int i = 0; i < files.length; i++)
                        {
                            shouldSkip = false;
                            for (int j = 0; j < FILES_TO_SKIP_BACKUP.length; j++)
                            {
                                if (files[i].getAbsolutePath().endsWith(FILES_TO_SKIP_BACKUP[j]))
                                {
                                    // We won't restore files that we wouldn't back up.
                                    Debug.log("Restore: Skipping file: " + FILES_TO_SKIP_BACKUP[j] + " (us3r h4x0r phail?)");
                                    shouldSkip = true;
                                    break;
                                }
                            }

                            if (GameLet.SPECIAL_RES_FILENAME_ARRAY != null)
                            {
                                for (int j = 0; j < GameLet.SPECIAL_RES_FILENAME_ARRAY.length; j++)
                                {
                                    if (files[i].getAbsolutePath().endsWith(GameLet.SPECIAL_RES_FILENAME_ARRAY[j]))
                                    {
                                        Debug.log("Restore: Skipping file: " + GameLet.SPECIAL_RES_FILENAME_ARRAY[j]);
                                        shouldSkip = true;
                                        break;
                                    }
                                }
                            }

                            for (int j = 0; j < GluFBConnect.NGS_TEMP_FILES.length; j++)
                            {
                                if (files[i].getAbsolutePath().endsWith(GluFBConnect.NGS_TEMP_FILES[j]))
                                {
                                    Debug.log("Restore: Skipping NGS file: " + GluFBConnect.NGS_TEMP_FILES[j]);
                                    shouldSkip = true;
                                    break;
                                }
                            }

                            if (!shouldSkip && !shouldSkipGeneralFile(files[i], true))
                            {
                                String filenameRelative = getRelativeFilename(files[i].getAbsolutePath());
                                File dest = new File(localSaveDir + filenameRelative);
                                if (copyFile(files[i], dest))
                                    ret = true;
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Recursively deletes the contents of a directory. The directory itself is kept.
     */
    public static void rmrf(File filePointer)
    {
        Debug.log("rmrf(" + filePointer.getAbsolutePath() + ")");

        if (filePointer.isDirectory())
        {
            File[] files = filePointer.listFiles();
            if (files != null)
            {
                for (int i = 0; i < files.length; i++)
                {
                    boolean isDirectory = files[i].isDirectory();
                    if (isDirectory)
                        rmrf(files[i]);

                    if (files[i].delete())
                    {
                        Debug.log("Deleted " + (isDirectory ? "directory" : "file") + " successfully: " + files[i].getAbsolutePath());
                    }
                    else
                    {
                        Debug.log("!!!CANNOT DELETE " + (isDirectory ? "DIRECTORY" : "FILE") + "!!!: " + files[i].getAbsolutePath());
                    }
                }
            }
            else
                Debug.log("Dir is empty...");
        }
    }

    public static int safeParseInt(String i)
    {
        int ret = 0;
        try
        {
            ret = Integer.parseInt(i);
        }
        catch (Exception e) { }
        return ret;
    }

    public static String safeString(String str)
    {
        return str == null ? "null" : str;
    }

    /**
     * Returns true if the string is null or the text "null".
     * 
     * @param me
     * @return
     */
    public static boolean safeStringNullCheck(String me)
    {
        return me == null ? true : me.equals("null");
    }

    public static String safeStringTruncate(String value, int size)
    {
        return value.length() > size ? value.substring(0, size) : value;
    }

    public static boolean saveSecureFile(File f)
    {
        boolean success = false;

        File fTmp = getTmpSecureFile();

        if (!fTmp.exists())
            Debug.log("No file to copy...");
        else
        {
            try
            {
                byte []ba = GluUtil.getFileContentsAsByteArray(fTmp);
                // system event 7 computes the integrity check value
                int checkAgainst = GluJNI.systemEvent(7, ba.length, ba);

                FileOutputStream out = new FileOutputStream(f, false);
                GluUtil.writeInt(out, checkAgainst);
                GluUtil.writeByteArray(out, ba);
                out.close();

                fTmp.delete();

                success = true;
            }
            catch (Exception e)
            {
                Debug.log("Error saving file... ", e);
            }
        }

        return success;
    }

    public static File saveTextFileToNative(Vector data, String filename)
    {
        File f = GluUtil.getNativeFilePointer(filename);

        try
        {
            FileWriter out = new FileWriter(f, false);

            for (int i = 0; i < data.size(); i++)
                out.write((String)data.elementAt(i) + LINE_BREAK);

            out.close();
        }
        catch (Exception e)
         {
            Debug.log("Error: Could not save native file " + filename, e);
         }

        return f;
    }

    private static void saveUserWakeLockSettings()
    {
        File f = new File(getSecureSaveDirectory() + WAKE_LOCK_FILE);

        try
        {
            FileOutputStream out = new FileOutputStream(f, false);
            GluUtil.writeBoolean(out, GameLet.instance.m_userWantsWakeLock);
            out.close();
        }
        catch (Exception e)
        {
            Debug.log("Failed to write wake lock file.", e);
        }
    }

    /**
     * This function scales the Paint to fit text in a space horizontally. Note
     * the text must fit on one line.
     * 
     * @param str Text to be drawn.
     * @param paint Paint to be adjusted.
     * @param intoWidth will hopefully be the resulting width.
     */
    public static void scalePaintToFitText(String str, Paint paint, int intoWidth)
    {
        while (paint.getTextSize() > 6 && GluUtil.getStringWidth(str, paint) > intoWidth)
        {
            if (paint.getTextSize() > 12)
                paint.setTextSize(paint.getTextSize() - 2);
            else
                paint.setTextSize(paint.getTextSize() - 1);
        }

        if (paint.getTextSize() <= 6)
            Debug.log("Warning: Cannot scale down wrapped text (single line) -- already down to size 6 or below. Your text will not fit: " + str);
    }

    public static int scaleRelativeToDroid(int i)
    {
        return Math.min(getScreenWidth(), getScreenHeight()) * i / 480;
    }

    /**
     * Scales a size given for a 320-pixel screen dimension to the current screen.
     * 
     * @param i
     * @return
     */
    public static int scaleRelativeToG1(int i)
    {
        return Math.min(getScreenWidth(), getScreenHeight()) * i / 320;
    }

    public static int scaleRelativeToG1WithSpecialTabletLogic(int i)
    {
        return Math.min(getScreenWidth(), getScreenHeight()) * i / 320;
    }

    public static int scaleRelativeToXoom(int i)
    {
        return Math.min(getScreenWidth(), getScreenHeight()) * i / 800;
    }

    public static void sendNotification(String msg)
    {
        sendNotification(msg, sm_notID++);
    }

    public static void sendNotification(String msg, int id)
    {
        sendNotification(msg, msg, id);
    }

    public static void sendNotification(String msg, String ticker)
    {
        sendNotification(msg, ticker, sm_notID++);
    }

    /**
     * Shows a status bar notification that opens the push activity when tapped.
     */
    public static void sendNotification(String msg, String tickerSmall, int id)
    {
        Debug.log("Sending user notification id#" + id + ": " + msg);
        Debug.log("Ticker: " + msg);

        Context context = GameLet.instance != null ? GameLet.instance : GluApplication.instance;
        if (context == null)
            return;

        Notification notif = new Notification(R.drawable.ic_stat_store, tickerSmall, System.currentTimeMillis() + 500);

        PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, GluEmbeddedPush.sm_activityClass), 0);
        final String title = GluUtil.getString(R.string.str_app_name);
        notif.setLatestEventInfo(context, title, msg, pi);
        notif.flags = Notification.FLAG_AUTO_CANCEL;

        ((NotificationManager)(context.getSystemService(Context.NOTIFICATION_SERVICE))).notify(id, notif);
    }

    /**
     * Writes the integer into the byte array at location, most significant byte first.
     * @param arr
     * @param i
     * @param location
     */
    public static void serialize(byte[] arr, int i, int location)
    {
        // MSB
        arr[location] = (byte)((i >> 24) & 0xff);
        arr[location + 1] = (byte)((i >> 16) & 0xff);
        arr[location + 2] = (byte)((i >> 8) & 0xff);
        arr[location + 3] = (byte)((i) & 0xff);
        // LSB
    }

    public static void serialize(byte dest[], byte []src, int location)
    {
        for (int i = 0; i < src.length; i++)
            dest[location + i] = src[i];
    }
    
    public static void setUserWakeLock(boolean on)
    {
        GameLet.instance.m_userWantsWakeLock = on;
        saveUserWakeLockSettings();
        GameLet.instance.configureWakeLock();
    }

    public static boolean shouldHideGameView()
    {
        return sm_shouldHideGameView;
    }

    /**
     * @return If true, do not back up or restore this file.
     */
    private static boolean shouldSkipGeneralFile(File file, boolean printReason)
    {
        boolean needsSkip = true;

        String filename = file.getAbsolutePath();
        if (file.length() > FILE_BACKUP_SIZE_LIMIT)
        {
            if (printReason)
                Debug.log("Skipping large file(" + file.length() + " bytes): " + filename);
        }
        else if (filename.endsWith(".png"))
        {
            if (printReason)
                Debug.log("Skipping png file (only used by features like NetAlert): " + filename);
        }
        else if (file.isDirectory())
        {
            if (printReason)
                Debug.log("Skipping directory (we don't back up those): " + filename);
        }
        else
            needsSkip = false;

        return needsSkip;
    }

    /**
     * @return True if the device should use a DeviceMovieActivity to
     * play a video. This only applies to low-res devices or
     * old versions of the Android SDK.
     */
    public static boolean shouldUseDeviceMovieActivity()
    {
        return sm_shouldUseDMAActivity;
    }
    
    public static boolean shouldShrinkGameView()
    {
        return sm_shouldShrinkGameView;
    }

    public static void showKeyboard(boolean override)
    {
        if (GameLet.instance == null || GluView.instance == null)
        {
            // parent object was in the process of being destroyed
        }
        else if (hasKeyboard() && !isPortraitMode() && !override)
        {
            // hardware keyboard in landscape mode, no soft keyboard needed
        }
        else
        {
            InputMethodManager mgr = (InputMethodManager) GameLet.instance.getSystemService(Context.INPUT_METHOD_SERVICE);

            mgr.showSoftInput(GluView.instance, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * This function separates a string based on a delimiting string.
     * 
     * @param str Original string that will now be split up.
     * @param delim The delimiting string.
     * @return A Vector of the strings between the delimiters.
     */
    public static Vector simpleTokenizer(String str, String delim)
    {
        return simpleTokenizer(str, delim, null);
    }
    public static Vector simpleTokenizer(String str, String delim, Vector ret)
    {
        if (ret == null)
            ret = new Vector();

        int prev = -delim.length(), next = 0;

        while ((next = str.indexOf(delim, prev + delim.length())) != -1)
        {
            ret.addElement(str.substring(prev + delim.length(), next));
            prev = next;
        }
        ret.addElement(str.substring(prev + delim.length()));

        return ret;
    }

    public static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (Exception e)
        {
            Debug.log("Sleep for " + ms + "ms interrupted...somehow.", e);
        }
    }

    /**
     * Convert an array of strings to a native byte array of byte arrays (each one ends with 0x00).
     * @param sa
     * @return
     */
    public static final byte[][] stringArrayToNativeBAA(String []sa)
    {
        byte [][]ret = new byte[sa.length + 1][];

        for (int i = 0; i < sa.length; i++)
            ret[i] = stringToNativeByteArray(sa[i]);

        // null-element at the end (c style)
        ret[sa.length] = null;

        return ret;
    }

    public static final byte[] stringToNativeByteArray(String value)
    {
        return charArrayToByteArray(value.toCharArray(), true);
    }

    public static final char[] stringToNativeCharArray(String value)
    {
        char []chars1 = value.toCharArray();
        char []chars2 = new char[chars1.length + 1];

        for (int i = 0; i < chars1.length; i++)
            chars2[i] = chars1[i];
        chars2[chars1.length] = 0;

        return chars2;
    }

    public static final char[] stringToTruncatedNativeCharArray(String value, int maxSize)
    {
        char[] in = value.toCharArray();
        char[] out = new char[Math.min(in.length, maxSize) + 1];

        for (int i = 0; i < out.length - 1; i++)
            out[i] = in[i];
        out[out.length - 1] = 0;

        return out;
    }

    /**
     * Help to print a vector of strings to a string with commas.
     * @param v
     * @return
     */
    public static String stringVectorToPrintableList(Vector v)
    {
        String ret = "";
        for (int i = 0; i < v.size(); i++)
            ret += (i > 0 ? ", " : "") + (String)v.elementAt(i);
        return ret;
    }

    public static String stripCurrency(String str)
    {
        String ret = "";

        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            if (chars[i] == '.' || (chars[i] >= '0' && chars[i] <= '9'))
                ret += chars[i];
        }

        return ret;
    }

    public static String stripPackagePrefix(String className)
    {
        String ret;

        if (className == null)
            ret = "";
        else
            ret = className.lastIndexOf(".") == -1 ? className : className.substring(className.lastIndexOf(".") + ".".length());

        return ret;
    }

    public static float sumFloatArray(float[] floats)
    {
        float total = 0;
        for (int i = 0; i < floats.length; i++)
            total += floats[i];
        return total;
    }

    public static int sumIntArray(int[] ints)
    {
        int total = 0;
        for (int i = 0; i < ints.length; i++)
            total += ints[i];
        return total;
    }

    public static boolean testMKDIR(String filename)
    {
        boolean fileOK = true;

        File f = new File(filename);
        if (f.exists() && f.isDirectory())
        {
            // already a directory
        }
        else if (f.exists() && !f.isDirectory())
            fileOK = false;
        else
        {
            f.mkdir();

            if (!f.exists() || !f.isDirectory())
                fileOK = false;
        }

        return fileOK;
    }
    
    private static Vector trueWrapText(final String str, final int intoWidth, final Paint paint, Vector stringPlusSpace)
    {
        String s;
        float tempStringWidth, totalSubstringWidth = 0;
        Vector vTemp, vLines;

        // separate into elements which should never be cut off
        Vector allStrings = GluUtil.simpleTokenizer(str, LINE_BREAK);
        vTemp = new Vector();
        for (int i2 = 0; i2 < allStrings.size(); i2++)
        {
            GluUtil.simpleTokenizer((String)allStrings.elementAt(i2), " ", vTemp);
            if (i2 + 1 != allStrings.size())
                vTemp.addElement(LINE_BREAK);
        }
        allStrings = vTemp;

        if (stringPlusSpace == null)
            stringPlusSpace = new Vector();
        vLines = stringPlusSpace;

        float maxWidth = intoWidth;

        // build each line from as many words as fit
        for (int i = 0; i < allStrings.size(); )
        {
            s = "";
            totalSubstringWidth = 0;
            int wordsOnLine = 0;
            for (int i2 = i; i2 < allStrings.size(); i2++, wordsOnLine++)
            {
                if (((String)allStrings.elementAt(i2)).equals(LINE_BREAK))
                {
                    i = i2 + 1;
                    break;
                }

                tempStringWidth = getStringWidth((String)allStrings.elementAt(i2) + (wordsOnLine == 0 ? "" : " "), paint);
				
                if (totalSubstringWidth + tempStringWidth > maxWidth && wordsOnLine > 0)
                {
                    i = i2;
                    break; // line is full
                }
                else
                {
                    // a word too wide for a line on its own is split
                    if (tempStringWidth > maxWidth)
                    {
                        String stringToShove = (String)allStrings.elementAt(i2);
                        // get an estimate
                        int limit = (int)(stringToShove.length() * (maxWidth / tempStringWidth));
                        if (limit < 1)
                            limit = 1;
                        for (; limit != 1; limit--)
                        {
                            if (getStringWidth(stringToShove.substring(0, limit), paint) <= maxWidth)
                                break;
                        }

                        allStrings.insertElementAt(stringToShove.substring(0, limit), i2);
                        allStrings.setElementAt(stringToShove.substring(limit), i2 + 1);
                    }

                    totalSubstringWidth += tempStringWidth;
                    s += (wordsOnLine == 0 ? "" : " ") + ((String)allStrings.elementAt(i2));
                }

                i = i2 + 1;
            }

            // add it
            vLines.addElement(s);
        }

        return vLines;
    }

    public static final boolean usesHDTabletResources()
    {
        // HD tablet build variants
        return GameLet.instance.m_buildVariant == 3 ||
                GameLet.instance.m_buildVariant == 7 ||
                GameLet.instance.m_buildVariant == 11 ||
                GameLet.instance.m_buildVariant == 15;
    }
    
    public static final boolean usesTabletResources()
    {
        // tablet build variants
        return GameLet.instance.m_buildVariant == 2 ||
                GameLet.instance.m_buildVariant == 6 ||
                GameLet.instance.m_buildVariant == 10 ||
                GameLet.instance.m_buildVariant == 14;
    }
    
    public static int unsignedByteToInt(byte b)
    {
        int i = b;

        if (i < 0)
            i += 256;

        return i;
    }

    /**
     * Takes a utf-16 string and converts it to utf-8 format. UTF-8 is compatible with "c" encoded
     * strings on the native side. Conversion stops at the first 0 character.
     * 
     * @param addNullChar If true, this function adds an extra 0x00 to the end of the string.
     * @return Encoded utf-8 byte array.
     */
    public static byte[] utf16ToUtf8(String str, boolean addNullChar)
    {
        char []in = str.toCharArray();

        // calculate how long the utf-8 string will be
        int out_length = 0;

        for (int i = 0; i < in.length; i++)
        {
            if (in[i] >= 0x80 && in[i] <= 0x7ff)
                out_length += 2;
            else if (in[i] < 0 || in[i] >= 0x800)
                out_length += 3;
            else
                out_length++;
        }

        char []out = new char[out_length];

        // convert and create the array
        int o = 0;

        for (int i = 0; i < out.length; i++)
        {
            if (in[o] >= 0x80 && in[o] <= 0x7ff)
            {
                out[i] = (char)(b11000000 | (in[o] >> 6));
                i++;
                if (i >= out.length)
                    break;
                out[i] = (char)(b10000000 | (b00111111 & in[o]));
            }
            else if (in[o] < 0 || in[o] >= 0x800)
            {
                out[i] = (char)(b11100000 | (in[o] >> 12));
                i++;
                if (i >= out.length)
                    break;
                out[i] = (char)(b10000000 | ((in[o] >> 6) & b00111111));
                i++;
                if (i >= out.length)
                    break;
                out[i] = (char)(b10000000 | (b00111111 & in[o]));
            }
            else
            {
                out[i] = in[o];
                if (in[o] == 0)
                    break;
            }
            o++;
        }

        return GluUtil.charArrayToByteArray(out, addNullChar);
    }

    /**
     * Checks a secure file by comparing its first four bytes to the check value computed
     * over the rest of the file.
     * 
     * @param f
     * @return
     */
    public static boolean verifySecureFile(File f)
    {
        boolean isOK = false;

        if (!f.exists())
            Debug.log("No file to check...");
        else
        {
            try
            {
                byte []ba = GluUtil.getFileContentsAsByteArray(f, 4);
                // system event 7 computes the integrity check value
                int checksum1 = GluJNI.systemEvent(7, ba.length, ba);
                FileInputStream in = new FileInputStream(f);
                int checksum2 = GluUtil.readInt(in);
                in.close();
                isOK = checksum1 == checksum2;
            }
            catch (Exception e)
            {
                Debug.log("Error with something...", e);
            }
        }

        return isOK;
    }

    public static String viewVisibilityToString(int viewMode)
    {
        return viewMode == View.VISIBLE ? "VISIBLE" : (viewMode == View.INVISIBLE ? "INVISIBLE" : (viewMode == View.GONE ? "GONE" : "UNKNOWN" + " (" + viewMode + ")"));
    }

    /**
     * Takes a single big text block and wraps it into several smaller text blocks.
     * Scales text down to fit into a certain height, but not below size 6.
     * This function is fairly inefficient, try to use it sparingly.
     * 
     * @param str
     * @param intoWidth
     * @param paint
     * @return
     */
    public static Vector wrapText(String str, int intoWidth, Paint paint)
    {
        return wrapText(str, intoWidth, paint, 99999999);
    }

    /**
     * Takes a single big text block and wraps it into several smaller text blocks.
     * Scales text down to fit into a certain height, but not below size 6.
     * This function is fairly inefficient, try to use it sparingly.
     * 
     * @param str
     * @param intoWidth
     * @param paint
     * @return
     */
    public static Vector wrapText(String str, int intoWidth, Paint paint, int intoHeight)
    {
        return wrapText(str, intoWidth, paint, intoHeight, null);
    }

    public static Vector wrapText(String str, int intoWidth, Paint paint, int intoHeight, Vector stringPlusSpace)
    {
        Vector ret = stringPlusSpace;
        int startSize = stringPlusSpace == null ? 0 : stringPlusSpace.size();

        for (;;)
        {
            ret = trueWrapText(str, intoWidth, paint, ret);

            // Don't draw more text than fits in the box
            if (ret.size() * paint.getTextSize() > intoHeight)
            {
                if (paint.getTextSize() <= 6)
                {
                    Debug.log("Warning: Cannot scale down wrapped text -- already down to size 6 or below. Your text will not fit.");
                    Debug.log(str);
                    break;
                }
                else
                {
                    if (paint.getTextSize() > 12)
                        paint.setTextSize(paint.getTextSize() - 2);
                    else
                        paint.setTextSize(paint.getTextSize() - 1);

                    // drop the lines of this pass before wrapping again
                    ret.setSize(startSize);
                }
            }
            else
                break;
        }

        return ret;
    }

    private static void writeBackupNotifyFile()
    {
        File f = new File(filePathWithEnder(getLocalSaveDirectory()) + "backupnotify.dat");
        if (!f.exists() || f.length() != 1)
        {
            try
            {
                FileOutputStream out = new FileOutputStream(f, false);
                out.write(1);
                out.close();
            }
            catch (Exception e)
            {
                Debug.log("Cannot write the one byte file backupnotify.dat. That's not good.", e);
            }
        }
    }

    public static void writeBoolean(FileOutputStream out, boolean b) throws IOException
    {

        out.write(b ? 1 : 0);
    }

    public static void writeByteArray(FileOutputStream out, byte []ba) throws IOException
    {
        out.write(ba);
    }

    public static void writeInt(FileOutputStream out, int i) throws IOException
    {
        // written byte by byte, most significant byte first
        out.write(i >> 24 & 0xff);
        out.write(i >> 16 & 0xff);
        out.write(i >> 8 & 0xff);
        out.write(i & 0xff);
    }

    public static void writeLong(FileOutputStream out, long l) throws IOException
    {
        out.write((int)((l >> 56) & 0b11111111L));
        out.write((int)((l >> 48) & 0b11111111L));
        out.write((int)((l >> 40) & 0b11111111L));
        out.write((int)((l >> 32) & 0b11111111L));
        out.write((int)((l >> 24) & 0b11111111L));
        out.write((int)((l >> 16) & 0b11111111L));
        out.write((int)((l >> 8) & 0b11111111L));
        out.write((int)((l) & 0b11111111L));
    }

    /**
     * This writes two bytes at a time. Note this function writes two null
     * bytes at the end of all the other bytes (or on a null string).
     * @param out
     * @param s
     * @throws IOException
     */
    public static void writeString(FileOutputStream out, String s) throws IOException
    {
        if (s != null)
        {
            char []ca = s.toCharArray();
            byte []ba = new byte[ca.length << 1];
            for (int i = 0; i < ca.length; i++)
            {
                ba[i << 1] = (byte)(ca[i] & 0xFF);
                ba[i << 1 | 1] = (byte)(ca[i] >> 8);
            }
            writeByteArray(out, ba);
        }
        out.write(0);
        out.write(0);
    }

    /**
     * Writes ascii-compliant strings.
     * 
     * @param out
     * @param s
     * @throws IOException
     */
    public static void writeStringASCII(FileOutputStream out, String s) throws IOException
    {
        writeByteArray(out, charArrayToByteArray(s.toCharArray(), true));
    }

    /**
     * Simple function to extract the X value from a fixed point, two 16-bit value.
     * @param i
     * @return
     */
    public static int xyToX(int i)
    {
        return (i >> 16) & 0xffff;
    }

    /**
     * Simple function to extract the Y value from a fixed point, two 16-bit value.
     * @param i
     * @return
     */
    public static int xyToY(int i)
    {
        return i & 0xffff;
    }

    /**
     * Simple function to extract the anchor value from a fixed point, two 14-bit value.
     * @param i
     * @return
     */
    public static int xyanchorToAnchor(int i)
    {
        return (i >> 28) & 0xf;
    }

    /**
     * Simple function to extract the X value from a fixed point, two 14-bit value.
     * @param i
     * @return
     */
    public static int xyanchorToX(int i)
    {
        return (i >> 14) & 0x3fff;
    }

    /**
     * Simple function to extract the Y value from a fixed point, two 14-bit value.
     * @param i
     * @return
     */
    public static int xyanchorToY(int i)
    {
        return i & 0x3fff;
    }

    public static void zero(byte[] byteArray)
    {
        for (int i = 0; i < byteArray.length; i++)
            byteArray[i] = 0;
    }

    public static void zero(char[] charArray)
    {
        for (int i = 0; i < charArray.length; i++)
            charArray[i] = 0;
    }

    public static void zero(boolean[] booleanArray)
    {
        for (int i = 0; i < booleanArray.length; i++)
            booleanArray[i] = false;
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
