// Stand-in for the AdColony SDK's rewarded video ad: show() counts as played at once, and on the
// main looper tells its listener started, the reward listeners a reward, then its listener finished.
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class AdColonyV4VCAd extends AdColonyAd {

    private AdColonyAdListener mListener;

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        mListener = listener;
        return this;
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onAdColonyAdStarted(AdColonyV4VCAd.this);
                for (AdColonyV4VCListener l : new ArrayList<>(AdColony.sV4VCListeners)) {
                    l.onAdColonyV4VCReward(new AdColonyV4VCReward(true));
                }
                if (mListener != null) mListener.onAdColonyAdAttemptFinished(AdColonyV4VCAd.this);
            }
        });
    }
}
