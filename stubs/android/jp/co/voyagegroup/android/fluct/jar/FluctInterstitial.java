// Stand-in for the fluct ad SDK's interstitial: a show counts as shown and closed at once, reported
// on the main looper as status 0 (display done) then 2 (closed).
package jp.co.voyagegroup.android.fluct.jar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class FluctInterstitial {

    public interface FluctInterstitialCallback {
        void onReceiveAdInfo(int status);
    }

    private FluctInterstitialCallback mCallback;

    public FluctInterstitial(Context context, String mediaId) {
    }

    public void setFluctInterstitialCallback(FluctInterstitialCallback callback) {
        mCallback = callback;
    }

    public void showIntersitialAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onReceiveAdInfo(0);
                    mCallback.onReceiveAdInfo(2);
                }
            }
        });
    }
}
