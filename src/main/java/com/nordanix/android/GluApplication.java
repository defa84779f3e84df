/*
 * On process start, stores itself in the static instance field, copies the properties file to
 * native, reads the native properties, fills Settings from the properties file and informs
 * embedded push, in that order.
 */
package com.nordanix.android;

import android.app.Application;

public class GluApplication extends Application {
	public static GluApplication instance = null;

	public CaseInsensitiveHashtable m_nativeProperties = null;

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;

		Debug.logSafe("GluApplication.onCreate()");

		GluUtil.copyPropertiesFileToNative();

		m_nativeProperties = GluUtil.getNativeProperties();

		Settings.determineSettingsFromPropertiesFile();

		GluEmbeddedPush.onApplicationCreate();
	}

	@Override
	public void onLowMemory() {
		Debug.log("GluApplication.onLowMemory() called");
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		Debug.log("GluApplication.onTerminate() called");

		// From here on, code reading GluApplication.instance gets null.
		instance = null;
	}
}
