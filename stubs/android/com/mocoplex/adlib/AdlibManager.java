// Stand-in for the adlib ad SDK's manager: a full-screen interstitial always loads and counts as
// shown and closed at once, sent to the caller's handler as message 1 (received) then 8527 (closed).
package com.mocoplex.adlib;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

public class AdlibManager {

    private final String mApiKey;

    public AdlibManager(String apiKey) {
        mApiKey = apiKey;
    }

    public void onCreate(Activity activity) {
    }

    public void setAdlibTestMode(boolean testMode) {
    }

    public void loadFullInterstitialAd(Activity activity, Handler handler) {
        Log.i("AdlibManager", "full interstitial shown and closed, key " + mApiKey);
        handler.sendMessage(handler.obtainMessage(1, "adlib"));
        handler.sendMessage(handler.obtainMessage(8527, "adlib"));
    }
}
