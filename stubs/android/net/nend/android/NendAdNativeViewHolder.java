// Stand-in for the nend ad SDK's native view holder: a list row and the binder for its views.
package net.nend.android;

import android.view.View;

public class NendAdNativeViewHolder {

    final View view;
    final NendAdNativeViewBinder binder;

    NendAdNativeViewHolder(View view, NendAdNativeViewBinder binder) {
        this.view = view;
        this.binder = binder;
    }
}
