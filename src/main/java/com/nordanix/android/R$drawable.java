package com.nordanix.android;

/**
 * Drawable ids use type byte 0x02. Each value packs the 0x7f package byte, the type byte and a
 * 16-bit entry index, so buttonc at 0x7f020000 is entry 0. The 71 constants run from entry 0x0000
 * to 0x0046. These are compile-time constants, so every caller bakes the number into its own class
 * file. Changing a value here without rebuilding all users leaves them holding the old id. The
 * numbers must match the resource table packaged with the app.
 */
public final class R$drawable {
    public static final int buttonc=0x7f020000;
    public static final int buttonl=0x7f020001;
    public static final int buttonr=0x7f020002;
    public static final int facebook_icon=0x7f020003;
    public static final int frame_layout_shape=0x7f020004;
    public static final int glu_logo_muted=0x7f020005;
    public static final int glucursor=0x7f020006;
    public static final int gns_about=0x7f020007;
    public static final int gns_backbutton=0x7f020008;
    public static final int gns_blog=0x7f020009;
    public static final int gns_button_bg=0x7f02000a;
    public static final int gns_feedback=0x7f02000b;
    public static final int gns_games=0x7f02000c;
    public static final int gns_glu_button1=0x7f02000d;
    public static final int gns_glu_button2=0x7f02000e;
    public static final int gns_glu_button3=0x7f02000f;
    public static final int gns_glu_button4=0x7f020010;
    public static final int gns_highscore=0x7f020011;
    public static final int gns_settings=0x7f020012;
    public static final int gns_settings_bg=0x7f020013;
    public static final int gns_settings_bg_large=0x7f020014;
    public static final int gns_slider=0x7f020015;
    public static final int gns_switch_off=0x7f020016;
    public static final int gns_switch_off_highlight=0x7f020017;
    public static final int gns_switch_on=0x7f020018;
    public static final int gns_switch_on_highlight=0x7f020019;
    public static final int google_checkout=0x7f02001a;
    public static final int hcback=0x7f02001b;
    public static final int hchome=0x7f02001c;
    public static final int icon=0x7f02001d;
    public static final int iconsmall=0x7f02001e;
    public static final int nonmodalalert=0x7f02001f;
    public static final int of_achievement_icon_frame=0x7f020020;
    public static final int of_achievement_icon_locked=0x7f020021;
    public static final int of_achievement_icon_unlocked=0x7f020022;
    public static final int of_achievement_notification_bkg=0x7f020023;
    public static final int of_achievement_notification_locked=0x7f020024;
    public static final int of_feint_points_white=0x7f020025;
    public static final int of_icon_dashboard_exit=0x7f020026;
    public static final int of_icon_dashboard_home=0x7f020027;
    public static final int of_icon_dashboard_settings=0x7f020028;
    public static final int of_icon_highscore_notification=0x7f020029;
    public static final int of_ll_logo=0x7f02002a;
    public static final int of_native_loader=0x7f02002b;
    public static final int of_native_loader_frame=0x7f02002c;
    public static final int of_native_loader_leaf=0x7f02002d;
    public static final int of_native_loader_progress=0x7f02002e;
    /**
     * The twelve numbered progress frames take consecutive entries 0x002f to 0x003a, in the same
     * order as their suffixes.
     */
    public static final int of_native_loader_progress_01=0x7f02002f;
    public static final int of_native_loader_progress_02=0x7f020030;
    public static final int of_native_loader_progress_03=0x7f020031;
    public static final int of_native_loader_progress_04=0x7f020032;
    public static final int of_native_loader_progress_05=0x7f020033;
    public static final int of_native_loader_progress_06=0x7f020034;
    public static final int of_native_loader_progress_07=0x7f020035;
    public static final int of_native_loader_progress_08=0x7f020036;
    public static final int of_native_loader_progress_09=0x7f020037;
    public static final int of_native_loader_progress_10=0x7f020038;
    public static final int of_native_loader_progress_11=0x7f020039;
    public static final int of_native_loader_progress_12=0x7f02003a;
    public static final int of_notification_bkg=0x7f02003b;
    public static final int paypal_down=0x7f02003c;
    public static final int paypal_up=0x7f02003d;
    /**
     * R$id.progress is 0x7f0a0007 and this one is 0x7f02003e. A name can repeat across types
     * without clashing because the type byte differs.
     */
    public static final int progress=0x7f02003e;
    public static final int sony_icon=0x7f02003f;
    public static final int tapjoy_buttonnormal=0x7f020040;
    public static final int tapjoy_buttonselected=0x7f020041;
    public static final int tapjoy_gradientline=0x7f020042;
    public static final int tapjoy_tablerowstates=0x7f020043;
    public static final int tapjoy_virtualgoods_error=0x7f020044;
    public static final int tapjoy_virtualgoods_row_bg=0x7f020045;
    public static final int titlebar=0x7f020046;
}
