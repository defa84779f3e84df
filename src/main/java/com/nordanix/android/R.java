package com.nordanix.android;

public final class R {
}
