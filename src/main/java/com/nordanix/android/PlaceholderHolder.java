/*
 * Package-private class declaring no members, so it has only Object's behavior.
 */
package com.nordanix.android;

class PlaceholderHolder {
}
