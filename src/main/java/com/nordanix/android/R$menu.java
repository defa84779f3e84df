package com.nordanix.android;

/**
 * Menu ids use type byte 0x09; of_dashboard is entry 0.
 */
public final class R$menu {
    public static final int of_dashboard=0x7f090000;
}
