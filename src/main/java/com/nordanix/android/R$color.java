package com.nordanix.android;

/**
 * Color ids use type byte 0x05; the low 16 bits are the entry, so vg_shadow_color is entry 4.
 */
public final class R$color {
    public static final int of_transparent=0x7f050000;
    public static final int vg_shadow_color=0x7f050004;
    public static final int virtual_goods_button_color_stroke=0x7f050001;
    public static final int virtual_goods_details_text_color=0x7f050003;
    public static final int virtual_goods_text_color=0x7f050002;
}
