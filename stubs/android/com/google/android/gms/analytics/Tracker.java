// Stand-in for Google Analytics' tracker (Play services): keeps the screen name and logs each hit
// with android.util.Log instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

    private String mScreenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new LinkedHashMap<>(hit);
        sent.put("screen", mScreenName);
        Log.i("Tracker", "hit " + sent);
    }
}
