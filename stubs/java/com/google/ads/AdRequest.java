package com.google.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Stands in for the AdMob SDK's ad request: keeps its keywords.
 */
public class AdRequest
{
	Set m_keywords = new HashSet();

	public AdRequest addKeyword(String keyword)
	{
		m_keywords.add(keyword);
		return this;
	}
}
