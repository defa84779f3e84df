package com.nordanix.android;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -B -q test -Dtest=Start): starts the program as Android would, to the
 * resource screen's first prompt, writes target/start.png and prints the prompt's text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		GameHost host = GameHost.start();
		String prompt = host.downloadPrompt();
		File png = new File("target/start.png");
		host.savePng(png);
		System.out.println(prompt);
		System.out.println("Screen: " + png.getAbsolutePath());
	}
}
