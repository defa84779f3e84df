package com.a.a;

import android.os.Bundle;

/*
 * Stand-in for the Facebook Android SDK's dialog listener (obfuscated name l): the answer of a
 * sign-in or of a dialog such as "stream.publish".
 */
public interface l
{
	void onComplete(Bundle values);

	void onFacebookError(i e);

	void onError(g e);

	void onCancel();
}
