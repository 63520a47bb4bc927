package com.quadaro.freemusic.ads;

import android.app.Activity;

/**
 * Holds the activity in front, on which interstitials and dialogs are shown.
 */
public class CMC {
    private static CMC singletonObject;
    private Activity baseActivity;

    public static synchronized CMC getSingletonObject() {
        if (singletonObject == null) {
            singletonObject = new CMC();
        }
        return singletonObject;
    }

    public void setbaseActivity(Activity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public Activity getbaseActivity() {
        return baseActivity;
    }
}
