package com.nordanix.android;

/**
 * View ids use type byte 0x0a. The 87 constants span entries 0x0000 to 0x0056, but the entry order
 * does not follow the alphabetical order of the names. Action is 0x003c while frameLayout is
 * 0x0009, so the position of a line here tells nothing about its value. Callers inline these
 * numbers at compile time, so any change needs a rebuild of every user.
 */
public final class R$id {
    public static final int Action=0x7f0a003c;
    public static final int AppIcon=0x7f0a0043;
    public static final int CancelBtn=0x7f0a0053;
    public static final int DLComplete=0x7f0a0035;
    public static final int DetailProgressBar=0x7f0a0036;
    public static final int DownloadBtn=0x7f0a0052;
    public static final int FeaturedAppProgressBar=0x7f0a0013;
    public static final int FeaturedAppWebView=0x7f0a0012;
    public static final int ImageView01=0x7f0a004a;
    public static final int Index=0x7f0a0045;
    public static final int ItemDetail=0x7f0a002e;
    public static final int ItemIcon=0x7f0a0032;
    public static final int ItemName=0x7f0a0033;
    public static final int ItemType=0x7f0a0034;
    public static final int LinearLayout00=0x7f0a0042;
    public static final int LinearLayout01=0x7f0a0010;
    public static final int LinearLayout02=0x7f0a0044;
    public static final int LinearLayout03=0x7f0a0051;
    public static final int OfferProgressBar=0x7f0a0015;
    public static final int ProgressBar01=0x7f0a004d;
    public static final int RelativeLayout01=0x7f0a0011;
    /**
     * RelativeLayout01_vg (0x0031) and RelativeLayout01 (0x0011) are separate ids. A lookup with
     * one never finds a view tagged with the other.
     */
    public static final int RelativeLayout01_vg=0x7f0a0031;
    public static final int RelativeLayout02=0x7f0a0049;
    public static final int RelativeLayout02_vg=0x7f0a0039;
    public static final int RetryBtn=0x7f0a004e;
    public static final int RetryDetailBtn=0x7f0a0038;
    public static final int ScrollLayout=0x7f0a003e;
    public static final int Store=0x7f0a0018;
    public static final int StoreLayout=0x7f0a001e;
    public static final int StoreNoDataText=0x7f0a001a;
    public static final int StoreProgress=0x7f0a0019;
    public static final int StoreTable=0x7f0a001f;
    public static final int TextView05=0x7f0a004c;
    public static final int VGAcquiredMsgText=0x7f0a004f;
    public static final int VGAttribute=0x7f0a0048;
    public static final int VGDetailFooterLeft=0x7f0a0040;
    public static final int VGDetailGetMoreBtn=0x7f0a0041;
    public static final int VGFooterLeft=0x7f0a0021;
    public static final int VGGetMoreBtn=0x7f0a0022;
    public static final int VGName=0x7f0a0047;
    public static final int VGTabHost=0x7f0a0017;
    public static final int VGType=0x7f0a0046;
    public static final int VGYourItemFooterLeft=0x7f0a002c;
    public static final int VGYourItemGetMoreBtn=0x7f0a002d;
    public static final int VirtualGoodItemNameText=0x7f0a0050;
    public static final int YourItem=0x7f0a0023;
    public static final int YourItemLayout=0x7f0a0029;
    public static final int YourItemNoDataText=0x7f0a0025;
    public static final int YourItemProgress=0x7f0a0024;
    public static final int YourItemTable=0x7f0a002a;
    public static final int detailCurrency=0x7f0a003b;
    public static final int detailPoint=0x7f0a003a;
    public static final int errorMsg=0x7f0a0037;
    public static final int exit_feint=0x7f0a0056;
    public static final int frameLayout=0x7f0a0009;
    public static final int home=0x7f0a0054;
    public static final int myItemsHeader=0x7f0a0026;
    public static final int myItemsHeaderLeftTitle=0x7f0a0027;
    public static final int myItemsHeaderRightTitle=0x7f0a0028;
    public static final int nested_window_root=0x7f0a0008;
    /**
     * This id shares its name with the drawable of_achievement_icon_frame, but the values differ,
     * 0x7f0a0002 against 0x7f020020. Passing one where the other is expected compiles fine, since
     * both are plain ints, yet it resolves to nothing or to the wrong resource.
     */
    public static final int of_achievement_icon=0x7f0a0001;
    public static final int of_achievement_icon_frame=0x7f0a0002;
    public static final int of_achievement_notification=0x7f0a0000;
    public static final int of_achievement_progress_icon=0x7f0a0006;
    public static final int of_achievement_score=0x7f0a0004;
    public static final int of_achievement_score_icon=0x7f0a0005;
    public static final int of_achievement_text=0x7f0a0003;
    public static final int of_icon=0x7f0a000c;
    public static final int of_ll_logo_image=0x7f0a000b;
    public static final int of_text=0x7f0a000d;
    public static final int of_text1=0x7f0a000e;
    public static final int of_text2=0x7f0a000f;
    public static final int offersWebView=0x7f0a0014;
    public static final int points=0x7f0a004b;
    public static final int progress=0x7f0a0007;
    public static final int settings=0x7f0a0055;
    public static final int storeHeader=0x7f0a001b;
    public static final int storeHeaderLeftTitle=0x7f0a001c;
    public static final int storeHeaderRightTitle=0x7f0a001d;
    public static final int vg_background=0x7f0a0016;
    public static final int vg_detail_desc=0x7f0a003d;
    public static final int vg_detail_footer=0x7f0a003f;
    public static final int vg_detail_header=0x7f0a002f;
    public static final int vg_detail_info=0x7f0a0030;
    public static final int vg_item_footer=0x7f0a002b;
    public static final int vg_store_footer=0x7f0a0020;
    public static final int web_view=0x7f0a000a;
}
