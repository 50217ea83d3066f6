// Stand-in for the nend ad SDK's native ad listener interface.
package net.nend.android;

public interface NendAdNativeListener {
    void onReceiveAd(NendAdNative ad, NendAdNativeClient.NendError error);

    void onClick(NendAdNative ad);

    void onDisplayAd(Boolean result);
}
