package com.nordanix.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import market.LicenceService;

/**
 * Fetches and checks the game's resource files for ResFileDownloadView. The view only prepares and
 * polls: the download thread reads the view's m_downloadFilename, m_tempFilename and
 * m_downloadCancelled, keeps m_bytesDownloaded current, and ends by setting m_downloadError then
 * m_downloadFailed, or m_downloadDone. The special files lie in one folder with the primary
 * resource (internal save folder or the SD resource folder), each fetched from the special file
 * URL plus its name. A special file URL that is not a folder names the packed GPK instead, which
 * is then unpacked. dlstatus.dat keeps the interrupted and passed-once flags between runs.
 */
public class GluDownloadResMgr {
	public static GluDownloadResMgr instance = null;

	/** Name of the packed file that holds the special files back to back. */
	private static final String GPK_NAME = "brawler.gpk";
	public static String GPK_FILENAME = null;

	public volatile boolean m_mainResFileInterrupted = false;
	public volatile boolean m_secondaryFilesPassedOnce = false;
	public volatile String m_specialCurrentFilename = null;
	public volatile Thread m_downloadThread = null;

	private volatile boolean m_licenceCheckStarted = false;
	private volatile boolean m_googleStatusKnown = false;
	private volatile String m_googleFileUrl = null;

	private volatile boolean m_reversedGPKDownload = false;
	private volatile boolean m_gpkUnpackFinished = false;
	private volatile int m_completionPercent = 0;

	public GluDownloadResMgr() {
		instance = this;
		initialize();
	}

	/**
	 * Reads the saved status and finds the GPK beside the resource. Starts no thread.
	 */
	public void initialize() {
		GPK_FILENAME = new File(getSpecialDir(), GPK_NAME).getAbsolutePath();
		File status = new File(GluUtil.getLocalSaveDirectory() + GameLet.DOWNLOAD_STATUS_FILENAME);
		if (status.exists()) {
			try {
				FileInputStream in = new FileInputStream(status);
				try {
					m_mainResFileInterrupted = GluUtil.readBoolean(in);
					m_secondaryFilesPassedOnce = GluUtil.readBoolean(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				Debug.log("Couldn't read " + GameLet.DOWNLOAD_STATUS_FILENAME, e);
			}
		}
	}

	public synchronized void saveFile() {
		try {
			FileOutputStream out = new FileOutputStream(GluUtil.getLocalSaveDirectory() + GameLet.DOWNLOAD_STATUS_FILENAME);
			try {
				GluUtil.writeBoolean(out, m_mainResFileInterrupted);
				GluUtil.writeBoolean(out, m_secondaryFilesPassedOnce);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Debug.log("Couldn't save " + GameLet.DOWNLOAD_STATUS_FILENAME, e);
		}
	}

	public void setSecondaryFilesPassed(boolean passed) {
		m_secondaryFilesPassedOnce = passed;
		saveFile();
	}

	//-----
	// Licence check: may the files come from the store? Until it answers, or after the view's
	// timeout, they come from the game's own server.
	//-----
	public void checkDownloadFromGoogle() {
		if (m_licenceCheckStarted) {
			return;
		}
		m_licenceCheckStarted = true;
		LicenceService.checkAccess(GameLet.instance.m_packageID, new LicenceService.Callback() {
			public void onLicenceAnswer(boolean licensed, String fileUrl) {
				Debug.log("Licence answer: " + licensed);
				if (!m_googleStatusKnown) {
					m_googleFileUrl = licensed ? fileUrl : null;
					m_googleStatusKnown = true;
				}
			}
		});
	}

	public boolean canDownloadFromGoogleStatusKnown() {
		return m_googleStatusKnown;
	}

	public void onLicenseCheckTimeout() {
		Debug.log("Licence check timed out, using the game's server.");
		m_googleStatusKnown = true;
	}

	//-----
	// Special files
	//-----
	public boolean areThereSpecialFiles() {
		return GameLet.SPECIAL_RES_FILENAME_ARRAY != null && GameLet.SPECIAL_RES_FILENAME_ARRAY.length > 0;
	}

	public int getSpecialFileSize() {
		int total = 0;
		if (areThereSpecialFiles()) {
			for (int i = 0; i < GameLet.SPECIAL_RES_FILESIZE_ARRAY.length; i++) {
				total += GameLet.SPECIAL_RES_FILESIZE_ARRAY[i];
			}
		}
		return total;
	}

	/**
	 * The folder of the primary resource (internal first), where the special files go with it.
	 */
	private File getSpecialDir() {
		File resFile = GluUtil.findResourceFile();
		return resFile != null ? resFile.getParentFile() : new File(GluUtil.getLocalSaveDirectory());
	}

	public File getSecondaryFile(String name) {
		return new File(getSpecialDir(), name);
	}

	/**
	 * offsetLen[0]: special bytes already on disk, counted in order up to the first file that is
	 * short; [1]: that file's index; [2]: its bytes.
	 */
	public void getSpecialStartPosition(int[] offsetLen) {
		File dir = getSpecialDir();
		int bytes = 0;
		int i = 0;
		int inFile = 0;
		if (areThereSpecialFiles()) {
			for (; i < GameLet.SPECIAL_RES_FILENAME_ARRAY.length; i++) {
				File f = new File(dir, GameLet.SPECIAL_RES_FILENAME_ARRAY[i]);
				inFile = f.isFile() ? (int) Math.min(f.length(), GameLet.SPECIAL_RES_FILESIZE_ARRAY[i]) : 0;
				bytes += inFile;
				if (inFile < GameLet.SPECIAL_RES_FILESIZE_ARRAY[i]) {
					break;
				}
			}
		}
		offsetLen[0] = bytes;
		offsetLen[1] = i;
		offsetLen[2] = inFile;
	}

	public boolean verifySpecialFileIntegrity() {
		return verifySpecialFiles(getSpecialDir());
	}

	/**
	 * Every special file must have its size and, while checksumming is on, the engine's checksum
	 * of the file must match the one given for this build variant.
	 */
	private boolean verifySpecialFiles(File dir) {
		if (!areThereSpecialFiles()) {
			return true;
		}
		long[] checksums = GenSettings.SPECIAL_RES_CHECKSUM_ARRAY[GameLet.instance.m_buildVariant];
		for (int i = 0; i < GameLet.SPECIAL_RES_FILENAME_ARRAY.length; i++) {
			File f = new File(dir, GameLet.SPECIAL_RES_FILENAME_ARRAY[i]);
			int size = GameLet.SPECIAL_RES_FILESIZE_ARRAY[i];
			if (!f.isFile() || f.length() != size) {
				Debug.log("Special file missing or wrong size: " + f.getAbsolutePath());
				return false;
			}
			if (GenSettings.SHOULD_CHECKSUM_SPECIAL_RESOURCES) {
				long checksum = GluJNI.nativeChecksumJ(f.getAbsolutePath(), size, 1024, 128 * 1024);
				if (checksum != checksums[i]) {
					Debug.log("Special file checksum " + checksum + ", expected " + checksums[i] + ": " + f.getAbsolutePath());
					return false;
				}
			}
		}
		return true;
	}

	public void deleteSpecialFiles() {
		String[] dirs = { GluUtil.getLocalSaveDirectory(), GluUtil.getResourceSDDirFilename() };
		for (int d = 0; d < dirs.length; d++) {
			if (areThereSpecialFiles()) {
				for (int i = 0; i < GameLet.SPECIAL_RES_FILENAME_ARRAY.length; i++) {
					new File(dirs[d], GameLet.SPECIAL_RES_FILENAME_ARRAY[i]).delete();
				}
			}
			new File(dirs[d], GameLet.TEMP_FILENAME).delete();
		}
	}

	/**
	 * An empty primary resource at path, so the next start finds where the download went. A file
	 * already there (it may be a downloaded special file of the same name) is kept.
	 */
	public void createDummyPrimaryResource(String path) {
		File f = new File(path);
		if (!f.exists()) {
			try {
				f.getParentFile().mkdirs();
				new FileOutputStream(f).close();
			} catch (IOException e) {
				Debug.log("Couldn't create " + path, e);
			}
		}
	}

	//-----
	// Downloads
	//-----
	public void downloadResFile() {
		startDownload(false);
	}

	public void downloadSpecialResFile() {
		startDownload(true);
	}

	public boolean isReversedGPKDownload() {
		return m_reversedGPKDownload;
	}

	private void startDownload(final boolean special) {
		final ResFileDownloadView view = ResFileDownloadView.instance;
		final File dir = new File(view.m_downloadFilename).getParentFile();
		m_reversedGPKDownload = false;
		m_downloadThread = new Thread() {
			public void run() {
				String error;
				try {
					error = special ? downloadSpecialFiles(view, dir) : downloadMainFile(view);
				} catch (Exception e) {
					Debug.log("Download failed", e);
					error = GluUtil.getString(R.string.download_failure);
				}
				m_downloadThread = null;
				if (error != null) {
					view.m_downloadError = error;
					view.m_downloadFailed = true;
				} else {
					view.m_downloadDone = true;
				}
			}
		};
		m_downloadThread.start();
	}

	/**
	 * The main file is fetched under its final name, so a partial one is resumed, then checked.
	 * A build with no primary resource only gets the placeholder.
	 */
	private String downloadMainFile(ResFileDownloadView view) {
		File f = new File(view.m_downloadFilename);
		String error = null;
		if (GameLet.NO_PRIMARY_RESOURCE) {
			createDummyPrimaryResource(view.m_downloadFilename);
		} else {
			m_mainResFileInterrupted = true;
			saveFile();
			error = fetch(view, (String) GameLet.instance.m_nativeProperties.get(GameLet.RES_FILE_URL_KEY_TO_USE), f, (int) GameLet.RES_FILE_SIZE_TO_USE, 0);
			if (error == null) {
				error = GluUtil.performChecksum(f);
				if (error != null) {
					f.delete();
				}
			}
		}
		m_mainResFileInterrupted = error != null && f.exists();
		saveFile();
		return error;
	}

	private String downloadSpecialFiles(ResFileDownloadView view, File dir) {
		String url = m_googleFileUrl != null ? m_googleFileUrl : (String) GameLet.instance.m_nativeProperties.get(GameLet.KEY_SPECIAL_FILE_URL);
		if (url == null) {
			Debug.log("No URL for the special files: " + GameLet.KEY_SPECIAL_FILE_URL);
			return GluUtil.getString(R.string.download_failure);
		}
		GPK_FILENAME = new File(dir, GPK_NAME).getAbsolutePath();
		if (!url.endsWith("/")) {
			// The URL names the pack: fetched under the temp name, unpacked by the view next.
			File temp = new File(view.m_tempFilename);
			String error = fetch(view, url, temp, getSpecialFileSize(), 0);
			if (error == null) {
				temp.renameTo(new File(GPK_FILENAME));
				m_reversedGPKDownload = true;
			}
			return error;
		}
		int done = 0;
		for (int i = 0; i < GameLet.SPECIAL_RES_FILENAME_ARRAY.length; i++) {
			m_specialCurrentFilename = GameLet.SPECIAL_RES_FILENAME_ARRAY[i];
			String error = fetch(view, url + m_specialCurrentFilename, new File(dir, m_specialCurrentFilename), GameLet.SPECIAL_RES_FILESIZE_ARRAY[i], done);
			if (error != null) {
				return error;
			}
			done += GameLet.SPECIAL_RES_FILESIZE_ARRAY[i];
		}
		if (!verifySpecialFiles(dir)) {
			return GluUtil.getString(R.string.checksum_error);
		}
		return null;
	}

	/**
	 * Fetches url into f until f holds size bytes, asking with a Range header for what f lacks.
	 * Progress goes to the view as base plus the bytes in f. What arrived is kept on cancel or
	 * error. Returns null when f is complete, else the text to show.
	 */
	private String fetch(ResFileDownloadView view, String url, File f, int size, int base) {
		if (f.length() > size) {
			f.delete();
		}
		long have = f.length();
		view.m_bytesDownloaded = base + (int) have;
		if (have == size) {
			return null;
		}
		HttpURLConnection con = null;
		try {
			con = GluUtil.createURLConnection(url, (int) have);
			int code = con.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				have = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				Debug.log("Download of " + url + " answered " + code);
				return GluUtil.getString(R.string.download_failure);
			}
			InputStream in = con.getInputStream();
			FileOutputStream out = new FileOutputStream(f, have > 0);
			try {
				byte[] buf = new byte[16 * 1024];
				int n;
				while (have < size && (n = in.read(buf)) != -1) {
					if (view.m_downloadCancelled) {
						return GluUtil.getString(R.string.download_cancelled);
					}
					out.write(buf, 0, n);
					have += n;
					view.m_bytesDownloaded = base + (int) have;
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (IOException e) {
			Debug.log("Download of " + url + " failed", e);
			return GluUtil.getString(R.string.download_failure);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		if (have != size) {
			Debug.log("Download of " + url + " ended at " + have + " of " + size + " bytes");
			return GluUtil.getString(R.string.download_failure);
		}
		return null;
	}

	//-----
	// GPK: the special files back to back in SPECIAL_RES_FILENAME_ARRAY order
	//-----
	public boolean doesGPKFileExist() {
		return new File(GPK_FILENAME).isFile();
	}

	public void launchGPKUnpackThread() {
		m_gpkUnpackFinished = false;
		m_completionPercent = 0;
		new Thread() {
			public void run() {
				unpackGPK();
				m_gpkUnpackFinished = true;
			}
		}.start();
	}

	public boolean isGPKUnpackFinished() {
		return m_gpkUnpackFinished;
	}

	public int getCompletionPercent() {
		return m_completionPercent;
	}

	/**
	 * Splits the GPK into the special files beside it and deletes it once all are out.
	 */
	private void unpackGPK() {
		File gpk = new File(GPK_FILENAME);
		long total = getSpecialFileSize();
		long done = 0;
		byte[] buf = new byte[64 * 1024];
		try {
			FileInputStream in = new FileInputStream(gpk);
			try {
				for (int i = 0; i < GameLet.SPECIAL_RES_FILENAME_ARRAY.length; i++) {
					FileOutputStream out = new FileOutputStream(new File(gpk.getParentFile(), GameLet.SPECIAL_RES_FILENAME_ARRAY[i]));
					try {
						int left = GameLet.SPECIAL_RES_FILESIZE_ARRAY[i];
						while (left > 0) {
							int n = in.read(buf, 0, Math.min(buf.length, left));
							if (n == -1) {
								throw new IOException("GPK ends before " + GameLet.SPECIAL_RES_FILENAME_ARRAY[i]);
							}
							out.write(buf, 0, n);
							left -= n;
							done += n;
							m_completionPercent = (int) (done * 100 / total);
						}
					} finally {
						out.close();
					}
				}
			} finally {
				in.close();
			}
			gpk.delete();
		} catch (IOException e) {
			Debug.log("GPK unpack failed", e);
		}
	}
}
