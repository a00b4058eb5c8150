package com.zalralor.ga;

import com.zalralor.helpers.L;

/**
 * Stand-in for the analytics service, which is not rebuilt: each event is written to the log.
 */
public class GATrackingHelper {

    public static final String TAG = GATrackingHelper.class.getName();

    public static GAScreen getDetailScreenByController(String controller) {
        return "music".equals(controller) ? GAScreen.MUSIC_DETAIL : GAScreen.DETAIL;
    }

    public static void trackComment(GAScreen screen) {
        L.d(TAG, "comment " + screen);
    }

    public static void trackBuyEvent(GAAction action) {
        L.d(TAG, "buy " + action);
    }

    public static void trackPlayTrack() {
        L.d(TAG, "play track");
    }
}
