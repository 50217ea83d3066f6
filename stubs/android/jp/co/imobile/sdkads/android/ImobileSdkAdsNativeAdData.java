// Stand-in for the i-mobile ad SDK's native ad data: a title, and a click target that logs taps.
package jp.co.imobile.sdkads.android;

import android.util.Log;
import android.view.View;

public class ImobileSdkAdsNativeAdData {

    private final String mTitle;

    ImobileSdkAdsNativeAdData(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setClickEvent(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("ImobileSdkAd", "native ad clicked: " + mTitle);
            }
        });
    }
}
