// Stand-in for the nend ad SDK's native view binder: the ids of the views an ad is put into.
package net.nend.android;

import android.view.View;

public class NendAdNativeViewBinder {

    int adImageId;
    int titleId;
    int prId;
    NendAdNative.AdvertisingExplicitly pr;

    public static class Builder {
        private final NendAdNativeViewBinder mBinder = new NendAdNativeViewBinder();

        public Builder adImageId(int id) {
            mBinder.adImageId = id;
            return this;
        }

        public Builder titleId(int id) {
            mBinder.titleId = id;
            return this;
        }

        public Builder prId(int id, NendAdNative.AdvertisingExplicitly explicitly) {
            mBinder.prId = id;
            mBinder.pr = explicitly;
            return this;
        }

        public NendAdNativeViewBinder build() {
            return mBinder;
        }
    }

    public NendAdNativeViewHolder createViewHolder(View view) {
        return new NendAdNativeViewHolder(view, this);
    }
}
