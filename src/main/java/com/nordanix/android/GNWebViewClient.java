package com.nordanix.android;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

class GNWebViewClient extends BaseWebView.BaseWebViewClient {
    @Override
    protected void handlePageFinished() {
        Debug.log("~~ handlePageFinished (GlobalNav web view)");
        // History is cleared once, on the first page that finishes after the flag is set.
        // Resetting the flag keeps the history of later pages.
        if(GlobalNav.instance == null ||
           !GlobalNav.instance.m_destroyHistory) {
            return;
        }
        mainView.clearHistory();
        GlobalNav.instance.m_destroyHistory = false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Debug.log("URL: " + url);

    	Intent intent;

	    // These links go to an external activity in a new task; the current page stays. Other URLs
	    // load here, with the loading flag set first. Either way the web view itself loads nothing.
	    if (url.startsWith("vnd.youtube") || url.contains("market.android.com")) {
	    	Uri uri = Uri.parse(url);
	    	intent = new Intent(Intent.ACTION_VIEW, uri);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	GameLet.instance.startActivity(intent);
	    } else {
        ((GlobalNavMainView)view).m_pageLoading = true;
	    	view.loadUrl(url);
	    }

        return true;
    }

    GNWebViewClient(GlobalNavMainView gnmv) {
        super(gnmv);
        // Kept because handlePageFinished gets no view argument.
        mainView = gnmv;
    }

    final GlobalNavMainView mainView;
}
