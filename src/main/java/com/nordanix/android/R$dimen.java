package com.nordanix.android;

/**
 * Dimension ids use type byte 0x08; vg_stroke_width is entry 0.
 */
public final class R$dimen {
    public static final int vg_stroke_width=0x7f080000;
}
