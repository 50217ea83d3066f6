// Stand-in for the adstir video reward SDK: load() always succeeds and showRewardVideo() counts as
// played at once; callbacks run on the main looper (onLoad; onStart, onFinished, onReward, onClose).
package com.ad_stir.videoreward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Ignores the activity, media ID and spots it is given, and never calls onFailed, onStartFailed or
 * onRewardCanceled.
 */
public class AdstirVideoReward {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mSpot;
    private AdstirVideoRewardListener mListener;

    public static void setMediaUserID(String userId) {
    }

    public static void init(Activity activity, String mediaId, int[] spots) {
    }

    public AdstirVideoReward(Activity activity, String mediaId, int spot) {
        mSpot = spot;
    }

    public void setAdstirVideoRewardListener(AdstirVideoRewardListener listener) {
        mListener = listener;
    }

    public void load() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onLoad(mSpot);
            }
        });
    }

    public void showRewardVideo() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) return;
                mListener.onStart(mSpot);
                mListener.onFinished(mSpot);
                mListener.onReward(mSpot);
                mListener.onClose(mSpot);
            }
        });
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        mListener = null;
    }
}
