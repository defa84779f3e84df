package com.nordanix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.nordanix.server.FileServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The resource screen from the program's start, with the special files served by the
 * local file server. The build variant's seven files are given small sizes here; their content is
 * stand-in data, so the engine's checksums never match the given ones.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest
{
	private static final int[] SIZES = { 3000, 40000, 5000, 700, 20000, 900, 1200 };
	private static final int TOTAL = 70800;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private int[] m_realSizes;
	private FileServer m_server;
	private GameHost m_host;
	private byte[][] m_files = new byte[SIZES.length][];

	@Before
	public void setUp() throws IOException
	{
		m_realSizes = GenSettings.SPECIAL_RES_FILESIZE_ARRAY[1];
		GenSettings.SPECIAL_RES_FILESIZE_ARRAY[1] = SIZES;
		Random random = new Random(7);
		File res = tmp.newFolder("res");
		for (int i = 0; i < SIZES.length; i++)
		{
			m_files[i] = new byte[SIZES[i]];
			random.nextBytes(m_files[i]);
			Files.write(new File(res, GenSettings.SPECIAL_RES_FILENAME_ARRAY[1][i]).toPath(), m_files[i]);
		}
		m_server = new FileServer(tmp.getRoot(), 0);
	}

	@After
	public void tearDown()
	{
		GenSettings.SPECIAL_RES_FILESIZE_ARRAY[1] = m_realSizes;
		m_server.stop();
	}

	/** Starts the program to its first screen, its server URLs pointing at the local server. */
	private void start()
	{
		m_host = GameHost.start();
		m_server.rebase(GameLet.instance.m_nativeProperties);
	}

	private ResFileDownloadView view()
	{
		return ResFileDownloadView.instance;
	}

	/** Draws the screen until it reaches state (the download threads run meanwhile). */
	private void drawUntil(int state)
	{
		long end = System.currentTimeMillis() + 20000;
		while (view().m_state != state)
		{
			assertTrue("state " + view().m_state + ", waiting for " + state + ": " + text(), System.currentTimeMillis() < end);
			m_host.draw();
			SystemClock.sleep(5);
		}
	}

	private String text()
	{
		for (Object widget : view().m_widgets)
		{
			if (widget instanceof GluTextArea)
			{
				return ((GluTextArea) widget).m_text;
			}
		}
		return null;
	}

	/** A finger down and up on the widget, as the user taps it, then a frame. */
	private void tap(int widgetId)
	{
		for (Object o : view().m_widgets)
		{
			GluWidget widget = (GluWidget) o;
			if (widget.getID() == widgetId)
			{
				int x = (widget.m_x + widget.m_dx) / 2;
				int y = (widget.m_y + widget.m_dy) / 2;
				for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
				{
					MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
					event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
					m_host.activity.dispatchTouchEvent(event);
				}
				m_host.draw();
				return;
			}
		}
		throw new AssertionError("no widget " + widgetId + " in state " + view().m_state);
	}

	private void back()
	{
		m_host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		m_host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private File saved(String name)
	{
		return new File(GluUtil.getLocalSaveDirectory(), name);
	}

	private void assertFilesIn(File dir) throws IOException
	{
		for (int i = 0; i < SIZES.length; i++)
		{
			assertArrayEquals(GameLet.SPECIAL_RES_FILENAME_ARRAY[i], m_files[i], Files.readAllBytes(new File(dir, GameLet.SPECIAL_RES_FILENAME_ARRAY[i]).toPath()));
		}
	}

	private void restart()
	{
		m_host.controller.pause().stop().destroy();
		start();
	}

	/** The prompt, Download to phone, the files arrive; the engine's check of them fails. */
	@Test
	public void downloadsFromThePromptToTheFilesOnDisk() throws IOException
	{
		start();
		assertEquals(ResFileDownloadView.ST_DOWNLOAD_PROMPT, view().m_state);
		assertTrue(text(), text().contains(GluUtil.getKilobyteString(TOTAL)));
		tap(ResFileDownloadView.WIDGET_ID_DOWNLOAD_TO_DISK);
		drawUntil(ResFileDownloadView.ST_DOWNLOAD_ERROR);
		assertFilesIn(new File(GluUtil.getLocalSaveDirectory()));
		assertEquals(GluUtil.getString(R.string.checksum_error), text());
		assertFalse(GluDownloadResMgr.instance.verifySpecialFileIntegrity());
	}

	/**
	 * Live progress, Back cancels and keeps what arrived, the restarted program offers
	 * Resume, which asks only for the rest (the server's copy of the first bytes changed meanwhile,
	 * and the file keeps the old ones), into the SD card chosen at first.
	 */
	@Test
	public void backCancelsAndResumeAfterARestartFetchesOnlyTheRest() throws IOException
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start();
		m_server.stallAfter(10000);
		tap(ResFileDownloadView.WIDGET_ID_DOWNLOAD_TO_SDCARD);
		drawUntil(ResFileDownloadView.ST_DOWNLOADING_SPECIAL);
		File sd = new File(GluUtil.getResourceSDDirFilename());
		File second = new File(sd, GameLet.SPECIAL_RES_FILENAME_ARRAY[1]);
		long end = System.currentTimeMillis() + 20000;
		while (second.length() < 10000 && System.currentTimeMillis() < end)
		{
			SystemClock.sleep(5);
		}
		m_host.draw();
		assertEquals(String.format(GluUtil.getString(R.string.downloading_progress), (SIZES[0] + 10000) * 100 / TOTAL), text());

		back();
		m_host.draw();
		m_host.draw();
		assertEquals(GluUtil.getString(R.string.canceling), text());
		m_server.release();
		drawUntil(ResFileDownloadView.ST_DOWNLOAD_ERROR);
		assertEquals(GluUtil.getString(R.string.download_cancelled), text());
		assertEquals(10000, second.length());

		m_files[1][0]++;
		Files.write(new File(m_server.getFolder(), "res/" + GameLet.SPECIAL_RES_FILENAME_ARRAY[1]).toPath(), m_files[1]);
		m_files[1][0]--;
		restart();
		drawUntil(ResFileDownloadView.ST_DOWNLOAD_RESUME);
		assertEquals(String.format(GluUtil.getString(R.string.resume_download), GluUtil.getString(R.string.button_download_to_sdcard)), text());
		tap(ResFileDownloadView.WIDGET_ID_RESUME);
		drawUntil(ResFileDownloadView.ST_DOWNLOAD_ERROR);
		assertFilesIn(sd);
		assertFalse(new File(GluUtil.getDiskFilename()).exists());
	}

	/** After a failed check, Resume or Restart; Restart, confirmed, deletes the files. */
	@Test
	public void restartDeletesTheFilesAndOffersAFreshDownload()
	{
		start();
		tap(ResFileDownloadView.WIDGET_ID_DOWNLOAD_TO_DISK);
		drawUntil(ResFileDownloadView.ST_DOWNLOAD_ERROR);
		tap(ResFileDownloadView.WIDGET_ID_RETRY_YES);
		drawUntil(ResFileDownloadView.ST_DOWNLOAD_RESUME);
		tap(ResFileDownloadView.WIDGET_ID_RESTART);
		assertEquals(GluUtil.getString(R.string.restart_download), text());
		tap(ResFileDownloadView.WIDGET_ID_START_OVER_YES);
		drawUntil(ResFileDownloadView.ST_DOWNLOAD_PROMPT);
		for (String name : GameLet.SPECIAL_RES_FILENAME_ARRAY)
		{
			assertFalse(name, saved(name).exists());
		}
	}

	/** A server that can't be reached or lacks the files: the error, Retry, Quit. */
	@Test
	public void serverErrorsOfferRetryAndQuit() throws IOException
	{
		start();
		GameLet.instance.m_nativeProperties.put(GameLet.KEY_SPECIAL_FILE_URL, "http://localhost:1/res/");
		tap(ResFileDownloadView.WIDGET_ID_DOWNLOAD_TO_DISK);
		drawUntil(ResFileDownloadView.ST_DOWNLOAD_ERROR);
		assertEquals(GluUtil.getString(R.string.download_failure), text());
		tap(ResFileDownloadView.WIDGET_ID_RETRY_YES);
		drawUntil(ResFileDownloadView.ST_DOWNLOAD_PROMPT);

		GameLet.instance.m_nativeProperties.put(GameLet.KEY_SPECIAL_FILE_URL, m_server.getBaseUrl() + "missing/");
		tap(ResFileDownloadView.WIDGET_ID_DOWNLOAD_TO_DISK);
		drawUntil(ResFileDownloadView.ST_DOWNLOAD_ERROR);
		assertEquals(GluUtil.getString(R.string.download_failure), text());
		tap(ResFileDownloadView.WIDGET_ID_RETRY_NO);
		assertTrue(m_host.activity.isFinishing());
	}

	/** A preloaded pack is split into the special files, in order, with its progress shown. */
	@Test
	public void preloadedPackIsUnpackedIntoTheSpecialFiles() throws IOException
	{
		File pack = saved("brawler.gpk");
		try (FileOutputStream out = new FileOutputStream(pack))
		{
			for (byte[] file : m_files)
			{
				out.write(file);
			}
		}
		start();
		assertTrue(text(), text().startsWith(GluUtil.getString(R.string.command_preparing)));
		drawUntil(ResFileDownloadView.ST_DOWNLOAD_RESUME);
		assertFilesIn(pack.getParentFile());
		assertFalse(pack.exists());
	}

	/** A special file URL that names a pack: it is downloaded, then unpacked. */
	@Test
	public void downloadedPackIsUnpackedIntoTheSpecialFiles() throws IOException
	{
		try (FileOutputStream out = new FileOutputStream(new File(m_server.getFolder(), "res/pack.gpk")))
		{
			for (byte[] file : m_files)
			{
				out.write(file);
			}
		}
		start();
		GameLet.instance.m_nativeProperties.put(GameLet.KEY_SPECIAL_FILE_URL, m_server.getBaseUrl() + "res/pack.gpk");
		tap(ResFileDownloadView.WIDGET_ID_DOWNLOAD_TO_DISK);
		drawUntil(ResFileDownloadView.ST_DOWNLOAD_RESUME);
		assertFilesIn(new File(GluUtil.getLocalSaveDirectory()));
		assertFalse(saved("brawler.gpk").exists());
		assertFalse(saved(GameLet.TEMP_FILENAME).exists());
	}

	/**
	 * Files that passed once, then the SD card is shared or gone: Retry, then Delete &
	 * overwrite, which clears the saved status and leads to a fresh download prompt.
	 */
	@Test
	public void sdCardStatesAfterAPassedCheck()
	{
		start();
		GluDownloadResMgr.instance.setSecondaryFilesPassed(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
		restart();
		assertEquals(ResFileDownloadView.ST_SD_CARD_ERROR, view().m_state);
		assertEquals(String.format(GluUtil.getString(R.string.sd_msg_shared), GluUtil.getString(R.string.marquee)), text());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tap(ResFileDownloadView.WIDGET_ID_SD_PROMPT_RETRY);
		drawUntil(ResFileDownloadView.ST_SD_CARD_ERROR);
		assertEquals(String.format(GluUtil.getString(R.string.sd_msg_removed), GluUtil.getString(R.string.marquee)), text());
		tap(ResFileDownloadView.WIDGET_ID_SD_PROMPT_OVERRIDE);
		drawUntil(ResFileDownloadView.ST_DOWNLOAD_PROMPT);
		restart();
		assertEquals(ResFileDownloadView.ST_DOWNLOAD_PROMPT, view().m_state);
	}

	/** The percent of a large set does not overflow. */
	@Test
	public void percentOfALargeSetDoesNotOverflow()
	{
		GenSettings.SPECIAL_RES_FILESIZE_ARRAY[1] = m_realSizes;
		start();
		GameLet.instance.m_nativeProperties.put(GameLet.KEY_SPECIAL_FILE_URL, "http://localhost:1/res/");
		view().m_bytesDownloaded = 100000000;
		view().newState(ResFileDownloadView.ST_DOWNLOADING_SPECIAL);
		assertEquals(String.format(GluUtil.getString(R.string.downloading_progress), 67), text());
		drawUntil(ResFileDownloadView.ST_DOWNLOAD_ERROR);
	}
}
