package com.nordanix.android;

/**
 * String ids use type byte 0x06, and the highest entry is 0x00a8 (IDS_TEST_STRING). Like every
 * constant here, they are inlined into callers at compile time. This file and the packaged string
 * table must therefore come from the same build; otherwise a caller asks for an entry that holds a
 * different string or none at all. Two names with the same value would point at one string, so
 * each constant must keep a distinct entry.
 */
public final class R$string {
    /**
     * Names keep the resource names exactly, case included. Upper-case IDS_ names, the DEBUG_ pair
     * and lower-case of_ names all share this one type.
     */
    public static final int DEBUG_FROM_DEBUG_TO_RELEASE=0x7f0600a1;
    public static final int DEBUG_FROM_RELEASE_TO_DEBUG=0x7f0600a2;
    public static final int IDS_ADS_TAPPING_IS_SAFE=0x7f06007a;
    public static final int IDS_AIRMAIL_PROMPT=0x7f060098;
    public static final int IDS_BACKUP_DISCLOSURE=0x7f060094;
    /**
     * Entry order does not follow name order. IDS_CHECKSUM is 0x003e, IDS_CHECKSUM_FAILED_SIZE
     * 0x003f and IDS_CHECKSUM_FAILED_CHECKSUM 0x0040, although the last is listed first.
     */
    public static final int IDS_CHECKSUM=0x7f06003e;
    public static final int IDS_CHECKSUM_FAILED_CHECKSUM=0x7f060040;
    public static final int IDS_CHECKSUM_FAILED_GENERIC=0x7f060041;
    public static final int IDS_CHECKSUM_FAILED_SIZE=0x7f06003f;
    public static final int IDS_CLOSE=0x7f06003d;
    public static final int IDS_DELETE=0x7f060056;
    public static final int IDS_DELETE_CONFIRM=0x7f060057;
    public static final int IDS_DELETE_FAILED=0x7f060059;
    public static final int IDS_DELETE_OPTIONAL_MEDIA_CONFIRM=0x7f060089;
    public static final int IDS_DELETE_OPTIONAL_MEDIA_NOTHING_TO_DO=0x7f06008c;
    public static final int IDS_DELETE_OPTIONAL_MEDIA_PARTIAL_FAILURE=0x7f06008a;
    public static final int IDS_DELETE_OPTIONAL_MEDIA_PROMPT=0x7f060087;
    public static final int IDS_DELETE_OPTIONAL_MEDIA_PROMPT_WITH_NOTHING=0x7f060088;
    public static final int IDS_DELETE_OPTIONAL_MEDIA_UTTER_FAILURE=0x7f06008b;
    public static final int IDS_DELETE_SUCCESS=0x7f060058;
    /**
     * IDS_DOWNLOADING (0x0046) and IDS_DOWNLOADING_PERCENT (0x0047) are adjacent, but
     * IDS_DOWNLOAD_AFTER_UPDATE, listed just after them, sits at 0x0093. Neighbouring names are no
     * guide to neighbouring entries.
     */
    public static final int IDS_DOWNLOADING=0x7f060046;
    public static final int IDS_DOWNLOADING_PERCENT=0x7f060047;
    public static final int IDS_DOWNLOADING_TOOLTIP_ADDENDUM=0x7f060074;
    public static final int IDS_DOWNLOAD_AFTER_UPDATE=0x7f060093;
    public static final int IDS_DOWNLOAD_CANCELLED_BY_USER=0x7f060048;
    public static final int IDS_DOWNLOAD_FAILED_BAD_SIZE=0x7f06004a;
    public static final int IDS_DOWNLOAD_FAILED_CONNECTION_DROPPED=0x7f06004c;
    public static final int IDS_DOWNLOAD_FAILED_CONNECTION_FAILED=0x7f06004b;
    public static final int IDS_DOWNLOAD_FAILED_COULD_NOT_SAVE=0x7f060051;
    public static final int IDS_DOWNLOAD_FAILED_GENERIC=0x7f060049;
    public static final int IDS_DOWNLOAD_FAILED_INSUFFICIENT_STORAGE=0x7f06004d;
    public static final int IDS_DOWNLOAD_FAILED_INSUFFICIENT_STORAGE_DETAILED=0x7f06004e;
    public static final int IDS_DOWNLOAD_FAILED_NO_SD_CARD=0x7f060050;
    public static final int IDS_DOWNLOAD_FAILED_UNKNOWN_REASON=0x7f06004f;
    public static final int IDS_DOWNLOAD_OPTION_PHONE_MEMORY=0x7f060044;
    public static final int IDS_DOWNLOAD_OPTION_SD_CARD=0x7f060045;
    public static final int IDS_DOWNLOAD_PROMPT=0x7f060042;
    public static final int IDS_DOWNLOAD_PROMPT_TOOLTIP=0x7f060072;
    /**
     * The _16 tooltip is its own entry, 0x0073, next to the plain tooltip at 0x0072. Code choosing
     * between them picks a different string, not a variant of the same one.
     */
    public static final int IDS_DOWNLOAD_PROMPT_TOOLTIP_16=0x7f060073;
    public static final int IDS_DOWNLOAD_PROMPT_WITH_SPECIAL=0x7f060043;
    public static final int IDS_DOWNLOAD_RESUME_PROMPT=0x7f060052;
    public static final int IDS_DOWNLOAD_WIFI_POPUP_TITLE=0x7f060076;
    public static final int IDS_DOWNLOAD_WIFI_WARNING=0x7f060077;
    public static final int IDS_ENABLE_OPTIONAL_MEDIA_CONFIRM=0x7f06008e;
    public static final int IDS_ENABLE_OPTIONAL_MEDIA_PROMPT=0x7f06008d;
    public static final int IDS_EXIT=0x7f060038;
    public static final int IDS_FACEBOOK_POST_TO_WALL_FAILED=0x7f0600a0;
    public static final int IDS_FACEBOOK_TITLE=0x7f06009f;
    public static final int IDS_GNS_ABOUT=0x7f060060;
    public static final int IDS_GNS_BLOG=0x7f060063;
    public static final int IDS_GNS_FEEDBACK=0x7f060065;
    public static final int IDS_GNS_GLU_GAMES=0x7f060064;
    public static final int IDS_GNS_HIGH_SCORES=0x7f060062;
    public static final int IDS_GNS_SETTINGS=0x7f060061;
    public static final int IDS_GNS_SUBPAGE=0x7f060066;
    public static final int IDS_IAP_MULTIPLE_SERVICES=0x7f06005c;
    public static final int IDS_IAP_NOTIFY_ASYNC_PURCHASE_FAILURE=0x7f06005f;
    public static final int IDS_IAP_NOTIFY_ASYNC_PURCHASE_SUCCESS=0x7f06005e;
    public static final int IDS_IAP_NO_SERVICE=0x7f06005a;
    public static final int IDS_IAP_ONE_SERVICE=0x7f06005b;
    public static final int IDS_IAP_UNPROCESSED_PURCHASES=0x7f06005d;
    public static final int IDS_LOADING=0x7f06003b;
    public static final int IDS_NEVER=0x7f060035;
    public static final int IDS_NO=0x7f060034;
    public static final int IDS_NOTIFICATION_DOWNLOAD_FAILURE_SHORT=0x7f06007e;
    public static final int IDS_NOTIFICATION_DOWNLOAD_FAILURE_TICKER=0x7f06007c;
    public static final int IDS_NOTIFICATION_DOWNLOAD_SUCCESS_SHORT=0x7f06007d;
    public static final int IDS_NOTIFICATION_DOWNLOAD_SUCCESS_TICKER=0x7f06007b;
    public static final int IDS_NOTIFICATION_OPTIONAL_DOWNLOAD_FAILURE_SHORT=0x7f060082;
    public static final int IDS_NOTIFICATION_OPTIONAL_DOWNLOAD_FAILURE_TICKER=0x7f060080;
    public static final int IDS_NOTIFICATION_OPTIONAL_DOWNLOAD_SUCCESS_SHORT=0x7f060081;
    public static final int IDS_NOTIFICATION_OPTIONAL_DOWNLOAD_SUCCESS_TICKER=0x7f06007f;
    public static final int IDS_NOTNOW=0x7f060036;
    public static final int IDS_OK=0x7f060032;
    public static final int IDS_OPTIONAL_DOWNLOADING=0x7f060084;
    public static final int IDS_OPTIONAL_DOWNLOAD_DELETE_NOTE=0x7f060086;
    public static final int IDS_OPTIONAL_DOWNLOAD_NEVER_PROMPT=0x7f060085;
    public static final int IDS_OPTIONAL_DOWNLOAD_PROMPT=0x7f060083;
    public static final int IDS_PLAY=0x7f060055;
    public static final int IDS_PLAY_OR_DELETE_PROMPT=0x7f060054;
    public static final int IDS_PLEASE_WAIT=0x7f06003c;
    public static final int IDS_PREPARING=0x7f060079;
    public static final int IDS_PREPARING_PRELOADED_GPK=0x7f060078;
    public static final int IDS_PUSH_MENU_OPTION=0x7f060097;
    public static final int IDS_PUSH_REFUSED=0x7f060096;
    public static final int IDS_QUIT_PROMPT=0x7f060099;
    public static final int IDS_RESTART=0x7f06003a;
    public static final int IDS_RESTART_CONFIRM=0x7f060053;
    public static final int IDS_RESTORE_OCCURED=0x7f060095;
    public static final int IDS_RESUME=0x7f060039;
    public static final int IDS_RETRY=0x7f060037;
    public static final int IDS_SD_EJECTED_PROMPT=0x7f060067;
    public static final int IDS_SD_EJECTED_QUIT=0x7f060069;
    public static final int IDS_SD_EJECTED_RETRY=0x7f060068;
    public static final int IDS_SD_STARTUP_CHECKING=0x7f06006b;
    public static final int IDS_SD_STARTUP_COMPUTER_ACCESSING=0x7f06006a;
    public static final int IDS_SD_STARTUP_GENERIC_UNMOUNTED=0x7f06006e;
    public static final int IDS_SD_STARTUP_NO_SD_CARD=0x7f06006c;
    public static final int IDS_SD_STARTUP_OVERRIDE=0x7f060070;
    public static final int IDS_SD_STARTUP_QUIT=0x7f060071;
    public static final int IDS_SD_STARTUP_RETRY=0x7f06006f;
    public static final int IDS_SD_STARTUP_WRONG_SD_CARD=0x7f06006d;
    public static final int IDS_SPECIAL_DOWNLOADING_PART_1=0x7f06008f;
    public static final int IDS_SPECIAL_DOWNLOADING_PART_2=0x7f060090;
    public static final int IDS_SPECIAL_DOWNLOAD_FAILED_CHECK=0x7f060091;
    public static final int IDS_SPECIAL_FILLER_FILENAME=0x7f060092;
    /**
     * IDS_TEST_STRING holds the highest entry, 0x00a8.
     */
    public static final int IDS_TEST_STRING=0x7f0600a8;
    public static final int IDS_TOOLTIP_TITLE=0x7f060075;
    public static final int IDS_YES=0x7f060033;
    public static final int TAPJOY_EARN_STRING=0x7f06009a;
    public static final int TAPJOY_EARN_STRING_PRETTY_EARN=0x7f06009b;
    public static final int TAPJOY_EARN_STRING_PRETTY_FREE=0x7f06009e;
    public static final int TAPJOY_EARN_STRING_PRETTY_INSTALL_FOR=0x7f06009d;
    public static final int TAPJOY_EARN_STRING_PRETTY_WHAT_TO_GET=0x7f06009c;
    public static final int app_name=0x7f06002c;
    public static final int contains_manual=0x7f060030;
    public static final int game_display_description=0x7f06002e;
    public static final int game_publisher_name=0x7f06002d;
    /**
     * The 44 of_ strings take the lowest entries, 0x0000 through 0x002b, and app_name follows at
     * 0x002c.
     */
    public static final int of_achievement_load_null=0x7f060008;
    public static final int of_achievement_unlock_null=0x7f060007;
    public static final int of_achievement_unlocked=0x7f060018;
    public static final int of_banned_dialog=0x7f060025;
    public static final int of_bitmap_decode_error=0x7f06001a;
    public static final int of_cancel=0x7f060014;
    public static final int of_cant_compress_blob=0x7f060016;
    public static final int of_crash_report_query=0x7f060022;
    public static final int of_device=0x7f06000f;
    public static final int of_error_parsing_error_message=0x7f06001c;
    public static final int of_exit_feint=0x7f060027;
    public static final int of_file_not_found=0x7f06001b;
    public static final int of_home=0x7f060024;
    public static final int of_id_cannot_be_null=0x7f060002;
    public static final int of_io_exception_on_download=0x7f060015;
    public static final int of_ioexception_reading_body=0x7f06001e;
    public static final int of_key_cannot_be_null=0x7f060000;
    public static final int of_loading_feint=0x7f060010;
    public static final int of_low_memory_profile_pic=0x7f06000a;
    public static final int of_malformed_request_error=0x7f06002b;
    public static final int of_name_cannot_be_null=0x7f060003;
    public static final int of_no=0x7f060011;
    public static final int of_no_blob=0x7f060017;
    public static final int of_no_video=0x7f060023;
    public static final int of_nodisk=0x7f06000c;
    public static final int of_now_logged_in_as_format=0x7f060020;
    public static final int of_null_icon_url=0x7f060006;
    public static final int of_offline_notification=0x7f060028;
    public static final int of_offline_notification_line2=0x7f060029;
    public static final int of_ok=0x7f060013;
    public static final int of_operation_not_permitted_due_to_parental_controls=0x7f06000d;
    public static final int of_profile_pic_changed=0x7f060021;
    public static final int of_profile_picture_download_failed=0x7f06000b;
    public static final int of_profile_url_null=0x7f060009;
    public static final int of_score_submitted_notification=0x7f06002a;
    public static final int of_sdcard=0x7f06000e;
    public static final int of_secret_cannot_be_null=0x7f060001;
    public static final int of_server_error_code_format=0x7f06001d;
    public static final int of_settings=0x7f060026;
    public static final int of_switched_accounts=0x7f06001f;
    public static final int of_timeout=0x7f060019;
    public static final int of_unexpected_response_format=0x7f060004;
    public static final int of_unknown_server_error=0x7f060005;
    public static final int of_yes=0x7f060012;
    /**
     * ofdash and the score_ strings fill 0x00a3 to 0x00a7, after the DEBUG_ pair at 0x00a1 and
     * 0x00a2.
     */
    public static final int ofdash=0x7f0600a3;
    public static final int parental_rating=0x7f06002f;
    public static final int post_score=0x7f0600a5;
    public static final int score_blob=0x7f0600a7;
    public static final int score_display_text=0x7f0600a6;
    public static final int score_to_post=0x7f0600a4;
    public static final int xperiaplay_content=0x7f060031;
}
