package com.admarvel.android.ads;

/**
 * Stands in for the AdMarvel SDK's ad-view listener (obfuscated name h).
 */
public interface h
{
	public void onClickAd(AdMarvelView adMarvelView, String url);
	public void onClose();
	public void onExpand();
	public void onFailedToReceiveAd(AdMarvelView adMarvelView, int errorCode, AdMarvelUtils.ErrorReason errorReason);
	public void onReceiveAd(AdMarvelView adMarvelView);
	public void onRequestAd(AdMarvelView adMarvelView);
}
