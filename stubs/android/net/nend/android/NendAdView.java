// Stand-in for the nend ad SDK's banner view: a plain "AD" label that always loads and tells its
// listener so on the main looper.
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class NendAdView extends TextView {

    public enum NendError {
        INVALID_RESPONSE_TYPE, FAILED_AD_DOWNLOAD, FAILED_AD_REQUEST, AD_SIZE_TOO_LARGE, AD_SIZE_DIFFERENCES;

        public String getMessage() {
            return name();
        }
    }

    private NendAdListener mListener;

    public NendAdView(Context context, int spotId, String apiKey) {
        super(context);
        setText("AD");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setListener(NendAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onReceiveAd(NendAdView.this);
            }
        });
    }

    /** Null: a load never fails here. */
    public NendError getNendError() {
        return null;
    }
}
