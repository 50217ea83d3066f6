// Stand-in for the i-mobile ad SDK's listener: a class whose callbacks do nothing until overridden.
package jp.co.imobile.sdkads.android;

import java.util.List;

public class ImobileSdkAdListener {

    public void onAdReadyCompleted() {
    }

    public void onAdShowCompleted() {
    }

    public void onAdCliclkCompleted() {
    }

    public void onAdCloseCompleted() {
    }

    public void onFailed(FailNotificationReason reason) {
    }

    public void onNativeAdDataReciveCompleted(List nativeAdList) {
    }
}
