// Stand-in for the AdColony SDK's entry point: configuring makes the zone available (reported on
// the main looper), and every zone counts as "active".
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Options and app ID are ignored and resume() and pause() do nothing; availability is always
 * reported true, and only for the last configured zone.
 */
public class AdColony {

    private static boolean sConfigured;
    private static String sZoneId;
    static final List<AdColonyV4VCListener> sV4VCListeners = new ArrayList<>();

    public static void configure(Activity activity, String options, String appId, String zoneId) {
        sConfigured = true;
        sZoneId = zoneId;
    }

    public static void addAdAvailabilityListener(final AdColonyAdAvailabilityListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdColonyAdAvailabilityChange(true, sZoneId);
            }
        });
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        if (!sV4VCListeners.contains(listener)) sV4VCListeners.add(listener);
    }

    public static boolean isConfigured() {
        return sConfigured;
    }

    public static void resume(Activity activity) {
    }

    public static void pause() {
    }

    public static String statusForZone(String zoneId) {
        return "active";
    }
}
