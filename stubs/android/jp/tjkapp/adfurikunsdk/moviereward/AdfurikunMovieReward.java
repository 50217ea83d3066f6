// Stand-in for the adfurikun movie reward SDK: a movie is always prepared (reported on the main
// looper after the listener is set, and again after each play), and play() counts as played and
// closed at once: start, finished, close.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdfurikunMovieReward {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdfurikunMovieRewardListener mListener;
    private boolean mPrepared;
    private boolean mDestroyed;

    public AdfurikunMovieReward(String appId, Activity activity) {
        prepare();
    }

    public void setAdfurikunMovieRewardListener(AdfurikunMovieRewardListener listener) {
        mListener = listener;
    }

    private void prepare() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPrepared = true;
                if (!mDestroyed && mListener != null) mListener.onPrepareSuccess();
            }
        });
    }

    public boolean isPrepared() {
        return mPrepared && !mDestroyed;
    }

    public void play() {
        mPrepared = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mListener == null) return;
                MovieRewardData data = new MovieRewardData();
                mListener.onStartPlaying(data);
                mListener.onFinishedPlaying(data);
                mListener.onAdClose(data);
            }
        });
        prepare();
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        mDestroyed = true;
    }
}
