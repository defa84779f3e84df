/*
 * Simulates a point-awarding offer service for testing, keeping a spendable balance and a
 * cumulative granted total that the game reads and spends. Random points may be granted by
 * initUserData and by a simulated interface session. tick counts calls and, on the fifth, asks
 * GameLet to start the user-data request. displayInterface sends a suspend event, runs one
 * background thread that may add points, sleeps, then calls closeInterface, which sends the resume
 * event. canDisplayInterface refuses only its first call. Every log message is framed by banner
 * lines.
 */
package com.nordanix.android;

public class GluTestTapjoy {

    /**
     * Banner that log writes both above and below each message.
     */
    private final String TJ_TEST_DECORATION = "^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^Tapjoy Test Bed^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^";
    private final String TAG = "TapjoyTest";
    private final static int DO_NOT_RETRY = 0x00FACADE;
    private final static int TEST_ACTION_COUNT = 2;
    private final static int TEST_ACTION_GETTING_POINTS = 0;
    private final static int TEST_ACTION_NOT_GETTING_POINTS = 1;
    /**
     * Milliseconds the session thread sleeps before closing the simulated interface.
     */
    private final static int FAKE_INTERFACE_ACTION_TIMER = 5000;

    private int m_fakeInterfaceActionTimer = DO_NOT_RETRY;
    /**
     * Starts true, so only the first canDisplayInterface call returns false; it is cleared on that
     * call.
     */
    private boolean m_mimickingServerHiccup = true;

    private boolean m_initialized = false;
    /**
     * Spendable balance: raised by every grant and lowered only by consumeTapjoyPoints.
     */
    int m_remainingPointTotal = 0;
    /**
     * Total ever granted; no code here lowers it, so it can exceed m_remainingPointTotal.
     */
    int m_lastPointTotal = 0;
    private int m_lastConsumed = 0;
    private int m_tickCount = 0;

    private boolean m_gotDataFromServer = false;
    private boolean m_pretendingInterfaceIsOpen = false;

    public GluTestTapjoy() {
        // The constructor always throws, so no object is created through it.
        throw new RuntimeException("don't instantiate this!!");
    }

    public boolean isInterfaceOpen() {
        return m_pretendingInterfaceIsOpen;
    }

    public void debugGivePoints(int amt){
        log("debugGivePoints("+amt+")");
        // Both counters rise together, e.g. 10 points on 5/5 gives 15/15.
        m_remainingPointTotal += amt;
        m_lastPointTotal += amt;
    }

    public boolean isInit() {
        return m_initialized;
    }

    public void handleResume(boolean canConsumeVirtualItems) {
        log("TJ resume("+canConsumeVirtualItems+")");
    }


    // can only handle one thread at a time
    Thread m_fakeUserTJActionThread = null;

    public void tick(int msDt) {
        // msDt is ignored; only the call count matters.
        m_tickCount++;
        // emulate a timed tapjoy data request
        if (m_tickCount == 5) {
            // The equality test fires only when the count is exactly 5, so later ticks do nothing.
            GameLet.instance.handlerInitTapjoyUserData();
        }
    }


    public boolean areAllItemsClaimed() {
        return true;
    }

    public int getLastConsumed() {
        return m_lastConsumed;
    }

    public void showIAPInterface() {
        log("Not handling TJ Virtual Goods Interface");
    }

    public int getLastPointTotal() {
        return m_lastPointTotal;
    }

    public int getRemainingItemCount(String itemID) {
        return 0;
    }

    public int getTapjoyPoints() {
        return m_remainingPointTotal;
    }

    public boolean consumeTapjoyPoints(int spendPts) {
        // Spending exactly the balance is allowed: balance 12, spend 12 leaves 0; spend 13 returns
        // false and nothing changes.
        if(spendPts > m_remainingPointTotal){
            log("ERROR: Game is trying to consume more TJ points than available.");
            return false;
        }

        log("Consuming "+spendPts+" tapjoy points.");
        // Recorded only on success, so a rejected call leaves the previous value.
        m_lastConsumed = spendPts;
        m_remainingPointTotal-= spendPts;
        return true;
    }

    public boolean consumeVirtualGood(String itemID, int count) {
        return false;
    }

    public void initUserData() {
        // initialize test, sometimes with points left over from a previous purchase
        if (GluUtil.getRandomBoolean()) {
            int pointsOnServer = GluUtil.getRandomInt(1, 30);
            // Added to any points already granted, so the log reports the whole balance, not just
            // this grant.
            m_remainingPointTotal += pointsOnServer;
            m_lastPointTotal += pointsOnServer;
            log("Starting test bed with "+m_remainingPointTotal+" points from a previous purchase.");
        }
        else {
            log("Starting test bed with no points pending from a previous purchase.");
        }

        // Set on both branches, after any points are added.
        m_initialized = true;
    }

    public void displayInterface() {
        // A non-null thread means a session is running, so a second call returns without effect.
        if (m_fakeUserTJActionThread != null) {
            return;
        }

        m_pretendingInterfaceIsOpen = true;

        // signal the interface opened
        GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_SUSPEND);

        // simulate the user acting in the interface on another thread
        m_fakeUserTJActionThread = new Thread() {
            @Override
            public void run() {
                // A random boolean picks one of the two test actions.
                final int chance = GluUtil.getRandomBoolean() ? TEST_ACTION_GETTING_POINTS : TEST_ACTION_NOT_GETTING_POINTS;

                int amt = 0;
                if (chance == TEST_ACTION_GETTING_POINTS) {
                    amt = GluUtil.getRandomInt(1, 30);
                    m_remainingPointTotal += amt;
                    m_lastPointTotal += amt;
                }

                // The message prints the whole balance, not amt.
                if (amt != 0)
                    log("Test bed is (pretending to) display an interface.\nUser will have " + m_remainingPointTotal + " additional points upon return.");
                else
                    log("Test bed is (pretending to) display an interface.\nUser will have no new points upon return.");

                // wait for action
                GluUtil.sleep(FAKE_INTERFACE_ACTION_TIMER);

                // signal resumption of game
                closeInterface();

                // Cleared only after closeInterface, so a new session is accepted once this one
                // has signalled resume.
                m_fakeUserTJActionThread = null;
            }
        };
        m_fakeUserTJActionThread.start();
    }

    public void closeInterface() {
        m_pretendingInterfaceIsOpen = false;
        log("Test bed closed the imaginary interface.");
        // signal the interface closed
        GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_RESUME);
    }

    public boolean canDisplayInterface() {
        if (m_mimickingServerHiccup) {
            // tells the game to come back later
            log("Simulating interface not ready -- server communication not yet established.");
            // Cleared here, so every later call returns true.
            m_mimickingServerHiccup = false;
            return false;
        }
        return true;
    }


    final void log(String msg) {
        Debug.log(TAG, TJ_TEST_DECORATION);
        Debug.log(TAG, msg);
        Debug.log(TAG, TJ_TEST_DECORATION);
    }

    /**
     * Static handle; this class never assigns it.
     */
    public static GluTestTapjoy instance = null;
}
