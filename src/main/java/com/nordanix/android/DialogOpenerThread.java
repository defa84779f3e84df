/*
 * Opens GameLet's modal dialog after a 1.2-second delay, off the caller's thread.
 */
package com.nordanix.android;

final class DialogOpenerThread extends Thread {
    @Override
    public void run() {
        GluUtil.sleep(1200L);  // sleep 1.2 seconds
        GameLet.instance.handlerOpenModalDialog();
    }
}
