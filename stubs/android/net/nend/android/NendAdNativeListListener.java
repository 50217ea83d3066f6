// Stand-in for the nend ad SDK's native ad listener for list rows (no relation to
// NendAdNativeListener).
package net.nend.android;

import android.view.View;

public interface NendAdNativeListListener {
    void onReceiveAd(NendAdNative ad, int position, View view, NendAdNativeClient.NendError error);

    void onClick(NendAdNative ad);

    void onDisplayAd(Boolean result, View view);
}
