/*
 * Holds compile-time build constants: tables for the special and primary downloadable resource
 * files, and feature flags each paired with a property key string. The special-file tables are
 * parallel arrays with 17 entries. Entry i of SPECIAL_FILE_URL_KEYS, SPECIAL_PRIMARY_URL_KEYS,
 * NATIVE_BUILD_VARIANTS, SPECIAL_RES_FILENAME_ARRAY, SPECIAL_RES_FILESIZE_ARRAY and
 * SPECIAL_RES_CHECKSUM_ARRAY describes one variant. Within a variant, file names, sizes and
 * checksums line up by position. Primitive and String constants here are inlined into callers at
 * compile time, so changing one requires rebuilding those callers.
 */
package com.nordanix.android;

public class GenSettings
{
    public static final boolean SHOULD_CHECKSUM_SPECIAL_RESOURCES = true;

    //============================================================================
    public static final boolean DO_NOT_UNPACK_GPK = false;
    //============================================================================
    
    public static final String[] LIBRARY_ARRAY = null;

    /**
     * This array, like LIBRARY_ARRAY and FILE_LENGTH_ARRAY, is null rather than empty, so reading
     * its length or an element without a null check throws NullPointerException.
     */
    public static final long[] CHECKSUM_ARRAY = null;

    public static final long[] FILE_LENGTH_ARRAY = null;

    /**
     * Seventeen keys: four size groups (HVGA, WVGA, DVGA, QXGA), first plain and then with the
     * ATITC, DXTC and PVRTC suffixes, plus a final AIO key. This order is the index shared by
     * every other special table.
     */
    public static final String[] SPECIAL_FILE_URL_KEYS =
    {
    	"Glu-Special-File-URL-HVGA",
    	"Glu-Special-File-URL-WVGA",
    	"Glu-Special-File-URL-DVGA",
    	"Glu-Special-File-URL-QXGA",
    	"Glu-Special-File-URL-HVGA-ATITC",
    	"Glu-Special-File-URL-WVGA-ATITC",
    	"Glu-Special-File-URL-DVGA-ATITC",
    	"Glu-Special-File-URL-QXGA-ATITC",
    	"Glu-Special-File-URL-HVGA-DXTC",
    	"Glu-Special-File-URL-WVGA-DXTC",
    	"Glu-Special-File-URL-DVGA-DXTC",
    	"Glu-Special-File-URL-QXGA-DXTC",
    	"Glu-Special-File-URL-HVGA-PVRTC",
    	"Glu-Special-File-URL-WVGA-PVRTC",
    	"Glu-Special-File-URL-DVGA-PVRTC",
    	"Glu-Special-File-URL-QXGA-PVRTC",
    	"Glu-Special-File-URL-AIO"
    };

    /**
     * Uses the same 17-slot order as SPECIAL_FILE_URL_KEYS, so index i in both arrays names the
     * same variant; NATIVE_BUILD_VARIANTS below follows that order too.
     */
    public static final String[] SPECIAL_PRIMARY_URL_KEYS =
    {
    	"Glu-Primary-File-URL-HVGA",
    	"Glu-Primary-File-URL-WVGA",
    	"Glu-Primary-File-URL-DVGA",
    	"Glu-Primary-File-URL-QXGA",
    	"Glu-Primary-File-URL-HVGA-ATITC",
    	"Glu-Primary-File-URL-WVGA-ATITC",
    	"Glu-Primary-File-URL-DVGA-ATITC",
    	"Glu-Primary-File-URL-QXGA-ATITC",
    	"Glu-Primary-File-URL-HVGA-DXTC",
    	"Glu-Primary-File-URL-WVGA-DXTC",
    	"Glu-Primary-File-URL-DVGA-DXTC",
    	"Glu-Primary-File-URL-QXGA-DXTC",
    	"Glu-Primary-File-URL-HVGA-PVRTC",
    	"Glu-Primary-File-URL-WVGA-PVRTC",
    	"Glu-Primary-File-URL-DVGA-PVRTC",
    	"Glu-Primary-File-URL-QXGA-PVRTC",
    	"Glu-Primary-File-URL-AIO"
    };

    // one flag per special file above
    public static final int NATIVE_BUILD_VARIANTS[] =
    {0, 1, 2, 0, 0, 1, 2, 0, 0, 1, 2, 0, 0, 1, 2, 0, 16 };

    /**
     * Null, as is SPECIAL_PRIMARY_LENGTHS, even though the primary URL keys have 17 entries; a
     * reader must not index either array by those keys without a null check.
     */
    public static final long[] SPECIAL_PRIMARY_CHECKSUMS = null;

    public static final long[] SPECIAL_PRIMARY_LENGTHS = null;

    /**
     * Rows repeat with period four, following the size groups of the key arrays: the HVGA and QXGA
     * slots list one video, WVGA seven files and DVGA four. The final AIO slot is an empty array,
     * so a loop over it does nothing. Example: index 5 (WVGA-ATITC) lists the same seven names as
     * index 1.
     */
    public static final String[][] SPECIAL_RES_FILENAME_ARRAY =
    {
        {"Gman_intro.3gp"},
        {"brawler.big", "android_wvga.big", "android_xga.big", "Gman_intro.3gp", "btg_intro.3gp", "Gman_intro_1024.3gp", "btg_intro_1024.3gp"},
        {"brawler.big", "android_xga.big", "Gman_intro.3gp", "btg_intro.3gp"},
        {"Gman_intro.3gp"},
        {"Gman_intro.3gp"},
        {"brawler.big", "android_wvga.big", "android_xga.big", "Gman_intro.3gp", "btg_intro.3gp", "Gman_intro_1024.3gp", "btg_intro_1024.3gp"},
        {"brawler.big", "android_xga.big", "Gman_intro.3gp", "btg_intro.3gp"},
        {"Gman_intro.3gp"},
        {"Gman_intro.3gp"},
        {"brawler.big", "android_wvga.big", "android_xga.big", "Gman_intro.3gp", "btg_intro.3gp", "Gman_intro_1024.3gp", "btg_intro_1024.3gp"},
        {"brawler.big", "android_xga.big", "Gman_intro.3gp", "btg_intro.3gp"},
        {"Gman_intro.3gp"},
        {"Gman_intro.3gp"},
        {"brawler.big", "android_wvga.big", "android_xga.big", "Gman_intro.3gp", "btg_intro.3gp", "Gman_intro_1024.3gp", "btg_intro_1024.3gp"},
        {"brawler.big", "android_xga.big", "Gman_intro.3gp", "btg_intro.3gp"},
        {"Gman_intro.3gp"},
        new String[0]
    };

    /**
     * Each inner array is as long as the matching filename row, with value j belonging to file j;
     * index 2, for example, has four names and four values. The largest value, 71108613, fits in
     * an int.
     */
    public static final int[][] SPECIAL_RES_FILESIZE_ARRAY =
    {
        {586693},
        {11777437, 50582867, 71108613, 1160768, 6208415, 1126547, 5957535},
        {11777437, 71108613, 1126547, 5957535},
        {586693},
        {586693},
        {11777437, 50582867, 71108613, 1160768, 6208415, 1126547, 5957535},
        {11777437, 71108613, 1126547, 5957535},
        {586693},
        {586693},
        {11777437, 50582867, 71108613, 1160768, 6208415, 1126547, 5957535},
        {11777437, 71108613, 1126547, 5957535},
        {586693},
        {586693},
        {11777437, 50582867, 71108613, 1160768, 6208415, 1126547, 5957535},
        {11777437, 71108613, 1126547, 5957535},
        {586693},
        new int[0]
    };

    /**
     * Row shapes mirror the filename rows. Several values exceed Integer.MAX_VALUE, and some
     * exceed 2^32, so the array must be long and those literals need the L suffix.
     */
    public static final long[][] SPECIAL_RES_CHECKSUM_ARRAY =
    {
        {2356045067L},
        {48026727810L, 209154934410L, 294767962807L, 4566763037L, 25570494176L, 4273224856L, 24333176896L},
        {48026727810L, 294767962807L, 4273224856L, 24333176896L},
        {2356045067L},
        {2356045067L},
        {48026727810L, 209154934410L, 294767962807L, 4566763037L, 25570494176L, 4273224856L, 24333176896L},
        {48026727810L, 294767962807L, 4273224856L, 24333176896L},
        {2356045067L},
        {2356045067L},
        {48026727810L, 209154934410L, 294767962807L, 4566763037L, 25570494176L, 4273224856L, 24333176896L},
        {48026727810L, 294767962807L, 4273224856L, 24333176896L},
        {2356045067L},
        {2356045067L},
        {48026727810L, 209154934410L, 294767962807L, 4566763037L, 25570494176L, 4273224856L, 24333176896L},
        {48026727810L, 294767962807L, 4273224856L, 24333176896L},
        {2356045067L},
        new long[0]
    };

    //------------------------------------------------------------------------
    // BUILD FLAGS...
    //------------------------------------------------------------------------
    public static final String PROP_ADS_ENABLED = "Glu-Ads-Enabled";
    /**
     * Each PROP_ string sits just above the boolean with the matching suffix. The boolean is a
     * constant, so it is fixed when the callers are compiled.
     */
    public static final boolean ADS_ENABLED = true;

	public static final String PROP_BOKU_ENABLED = "Glu-Boku-Enabled";
    public static final boolean BOKU_ENABLED = false;

	public static final String PROP_BANGO_ENABLED = "Glu-Bango-Enabled";
    public static final boolean BANGO_ENABLED = false;

	public static final String PROP_PAYPAL_ENABLED = "Glu-Paypal-Enabled";
    public static final boolean PAYPAL_ENABLED = false;

    public static final String PROP_AMAZON_IAP = "Glu-Amazon-Iap";
    public static final boolean AMAZON_IAP = false;

    public static final String PROP_VERIZON_IAP_ENABLED = "Glu-Verizon-Iap-Enabled";
    public static final boolean VERIZON_IAP_ENABLED = false;

    public static final String PROP_VODAFONE_IAP_ENABLED = "Glu-Vodafone-Iap-Enabled";
    public static final boolean VODAFONE_IAP_ENABLED = false;

    public static final String PROP_GWALLET = "Glu-Gwallet";
    public static final boolean GWALLET = true;

    public static final String PROP_VERIZON_BUILD = "Glu-Verizon-Build";
    public static final boolean VERIZON_BUILD = false;

    public static final String PROP_TMOBILE_BUILD = "Glu-Tmobile-Build";
    public static final boolean TMOBILE_BUILD = false;

    public static final String PROP_ATT_BUILD = "Glu-Att-Build";
    public static final boolean ATT_BUILD = false;

    public static final String PROP_SPRINT_BUILD = "Glu-Sprint-Build";
    public static final boolean SPRINT_BUILD = false;

    public static final String PROP_TELUS_BUILD = "Glu-Telus-Build";
    public static final boolean TELUS_BUILD = false;

    public static final String PROP_AMAZON_BUILD = "Glu-Amazon-Build";
    public static final boolean AMAZON_BUILD = false;

    public static final String PROP_PLAYHAVEN = "Glu-Playhaven";
    public static final boolean PLAYHAVEN = true;

    public static final String PROP_TAPJOY_ENABLED = "Glu-Tapjoy-Enabled";
    public static final boolean TAPJOY_ENABLED = true;

    public static final String PROP_TEST_TAPJOY_ENABLED = "Glu-Test-Tapjoy-Enabled";
    public static final boolean TEST_TAPJOY_ENABLED = false;

    public static final String PROP_OPENFEINT = "Glu-Openfeint";
    public static final boolean OPENFEINT = true;

    public static final String PROP_ADMARVEL = "Glu-Admarvel";
    public static final boolean ADMARVEL = true;
    
    public static final String PROP_MARKET_ENABLED = "Glu-Market-Enabled";
    public static final boolean MARKET_ENABLED = true;

    public static final String PROP_TEST_IAP_ENABLED = "Glu-Test-Iap-Enabled";
    public static final boolean TEST_IAP_ENABLED = false;
    
    public static final String PROP_PUSH_ENABLED = "Glu-Push-Enabled";
    public static final boolean PUSH_ENABLED = true;
    
    public static final String PROP_GLOBALNAV_DISABLED = "Glu-Globalnav-Disabled";
    /**
     * Like FLURRY_DISABLED and ONLINE_PLAY_DISABLED, this flag is phrased negatively: false means
     * the feature is not disabled.
     */
    public static final boolean GLOBALNAV_DISABLED = false;

    public static final String PROP_ADMOB = "Glu-Admob";
    public static final boolean ADMOB = false;

    public static final String PROP_ADSENSE = "Glu-Adsense";
    public static final boolean ADSENSE = true;

    public static final String PROP_DEMO_ENABLED = "Glu-Demo-Enabled";
    public static final boolean DEMO_ENABLED = false;

    public static final String PROP_FLURRY_DISABLED = "Glu-Flurry-Disabled";
    public static final boolean FLURRY_DISABLED = false;
    
    public static final String PROP_OFFLINE_NOTIFY = "Glu-Offline-Notify";
    public static final boolean OFFLINE_NOTIFY = true;

    public static final String PROP_ONLINE_PLAY_DISABLED = "Glu-Online-Play-Disabled";
    public static final boolean ONLINE_PLAY_DISABLED = false;

    /**
     * Unlike the flags above, this one has no PROP_ key beside it.
     */
    public static final boolean DEBUG = false;
}
