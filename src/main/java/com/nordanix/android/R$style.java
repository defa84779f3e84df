package com.nordanix.android;

/**
 * Style ids use type byte 0x07; OFLoading and OFNestedWindow are entries 0 and 1.
 */
public final class R$style {
    public static final int OFLoading=0x7f070000;
    public static final int OFNestedWindow=0x7f070001;
}
