package com.google.ads;

/**
 * Stands in for the AdMob SDK's ad sizes (in dp).
 */
public class AdSize
{
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize IAB_MRECT = new AdSize(300, 250);

	private int m_width;
	private int m_height;

	private AdSize(int width, int height)
	{
		m_width = width;
		m_height = height;
	}

	int getWidth()
	{
		return m_width;
	}

	int getHeight()
	{
		return m_height;
	}
}
