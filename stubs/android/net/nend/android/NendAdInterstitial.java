// Stand-in for the nend ad SDK's interstitial: every load succeeds (reported on the main looper to
// the listener set by then) and every show counts as shown.
package net.nend.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Key and spot are ignored; showAd() only logs and returns AD_SHOW_SUCCESS even when no load was
 * made, and no failure code is ever reported.
 */
public class NendAdInterstitial {

    public interface OnCompletionListener {
        void onCompletion(NendAdInterstitialStatusCode status);
    }

    public enum NendAdInterstitialStatusCode {
        SUCCESS, INVALID_RESPONSE_TYPE, FAILED_AD_REQUEST, FAILED_AD_INCOMPLETE, FAILED_AD_DOWNLOAD
    }

    public enum NendAdInterstitialShowResult {
        AD_SHOW_SUCCESS, AD_LOAD_INCOMPLETE, AD_REQUEST_INCOMPLETE, AD_DOWNLOAD_INCOMPLETE,
        AD_FREQUENCY_NOT_RECHABLE, AD_SHOW_ALREADY
    }

    private static OnCompletionListener sListener;

    public static void loadAd(Context context, String apiKey, int spotId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sListener != null) sListener.onCompletion(NendAdInterstitialStatusCode.SUCCESS);
            }
        });
    }

    public static void setListener(OnCompletionListener listener) {
        sListener = listener;
    }

    public static NendAdInterstitialShowResult showAd(Activity activity, int spotId) {
        Log.i("NendAdInterstitial", "interstitial shown and closed, spot " + spotId);
        return NendAdInterstitialShowResult.AD_SHOW_SUCCESS;
    }
}
