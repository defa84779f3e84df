package com.nordanix.android;

/**
 * Layout ids use type byte 0x03. The eleven entries fill 0x0000 to 0x000a in name order.
 */
public final class R$layout {
    public static final int of_achievement_notification=0x7f030000;
    public static final int of_native_loader=0x7f030001;
    public static final int of_nested_window=0x7f030002;
    public static final int of_simple_notification=0x7f030003;
    public static final int of_two_line_notification=0x7f030004;
    public static final int tapjoy_featured_app_web_view=0x7f030005;
    public static final int tapjoy_offers_web_view=0x7f030006;
    public static final int tapjoy_virtualgoods=0x7f030007;
    public static final int tapjoy_virtualgoods_purchaseitems_row=0x7f030008;
    public static final int tapjoy_virtualgoods_reconnectvirtualgoods=0x7f030009;
    public static final int tapjoy_virtualgoods_row=0x7f03000a;
}
