package com.nordanix.android;

/**
 * Raw resource ids use type byte 0x04, with entries 0 to 4.
 */
public final class R$raw {
    public static final int events=0x7f040000;
    public static final int events_test=0x7f040001;
    public static final int fbdefault=0x7f040002;
    public static final int properties=0x7f040003;
    public static final int ua=0x7f040004;
}
