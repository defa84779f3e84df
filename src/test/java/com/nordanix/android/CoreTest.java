package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreTest
{
	/** Issue 2 item 7: the manifest's application, then the launcher GameLet, to the download prompt. */
	@Test
	public void startsThroughTheManifestToTheDownloadPrompt()
	{
		GameHost host = GameHost.start();
		assertTrue(RuntimeEnvironment.getApplication() instanceof GluApplication);
		String prompt = host.downloadPrompt();
		assertEquals(ResFileDownloadView.ST_DOWNLOAD_PROMPT, ResFileDownloadView.instance.m_state);
		assertTrue(prompt, prompt.matches("(?s).*\\d[\\d,]*KB.*"));
	}
}
