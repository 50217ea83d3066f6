// Stand-in for the i-mobile ad SDK's entry point: every spot is ready once started, a banner is a
// plain "AD" label, an interstitial counts as shown and closed at once, and native data is one
// plain ad; callbacks run on the main looper.
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registration does nothing, so start() reports ready for any spot ID that has a listener, and
 * onFailed and onAdCliclkCompleted are never called.
 */
public class ImobileSdkAd {

    private static final Map<String, ImobileSdkAdListener> sListeners = new HashMap<>();

    public static void registerSpotInline(Activity activity, String pid, String mid, String sid) {
    }

    public static void registerSpotFullScreen(Activity activity, String pid, String mid, String sid) {
    }

    public static void start(final String sid) {
        post(new Runnable() {
            @Override
            public void run() {
                ImobileSdkAdListener listener = sListeners.get(sid);
                if (listener != null) listener.onAdReadyCompleted();
            }
        });
    }

    public static void setImobileSdkAdListener(String sid, ImobileSdkAdListener listener) {
        sListeners.put(sid, listener);
    }

    public static void showAd(Activity activity, String sid, FrameLayout layout) {
        TextView ad = new TextView(activity);
        ad.setText("AD");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(Color.LTGRAY);
        layout.addView(ad);
    }

    public static void showAd(Activity activity, final String sid) {
        post(new Runnable() {
            @Override
            public void run() {
                ImobileSdkAdListener listener = sListeners.get(sid);
                if (listener != null) {
                    listener.onAdShowCompleted();
                    listener.onAdCloseCompleted();
                }
            }
        });
    }

    /**
     * The spot ID is ignored and the data always arrives, as one item titled "AD".
     */
    public static void getNativeAdData(Activity activity, String sid, final ImobileSdkAdListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                List<ImobileSdkAdsNativeAdData> ads = new ArrayList<>();
                ads.add(new ImobileSdkAdsNativeAdData("AD"));
                listener.onNativeAdDataReciveCompleted(ads);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
