// Stand-in for the nend ad SDK's native ad client: every load succeeds; on the main looper the ad
// is put into the given views and handed to the listener set by then.
package net.nend.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class NendAdNativeClient {

    public enum NendError {
        EXCESSIVE_AD_CALLS;

        public String getMessage() {
            return name();
        }
    }

    /** A NendAdNativeListener or a NendAdNativeListListener. */
    private Object mListener;

    public NendAdNativeClient(Context context, int spotId, String apiKey) {
    }

    public void setListener(NendAdNativeListener listener) {
        mListener = listener;
    }

    public void setListener(NendAdNativeListListener listener) {
        mListener = listener;
    }

    public void loadAd(View view, NendAdNativeViewBinder binder) {
        loadAd(view, binder, 0);
    }

    public void loadAd(NendAdNativeViewHolder holder, int position) {
        loadAd(holder.view, holder.binder, position);
    }

    public void loadAd(final View view, final NendAdNativeViewBinder binder, final int requestCode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NendAdNative ad = new NendAdNative();
                ad.intoView(view, binder);
                if (mListener instanceof NendAdNativeListener) {
                    ((NendAdNativeListener) mListener).onReceiveAd(ad, null);
                } else if (mListener instanceof NendAdNativeListListener) {
                    ((NendAdNativeListListener) mListener).onReceiveAd(ad, requestCode, view, null);
                }
            }
        });
    }
}
