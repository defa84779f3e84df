/*
 * Adds nothing to DummyIAP except publishing each newly constructed object through the static
 * instance field.
 */
package com.nordanix.android;

public class GluAmazonIAP extends DummyIAP {
	public static GluAmazonIAP instance = null;

	public GluAmazonIAP() {
		super();

		instance = this;
	}
}
