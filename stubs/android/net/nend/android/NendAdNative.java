// Stand-in for the nend ad SDK's native ad: puts "AD" into the binder's title view, "PR" into its
// PR view and a grey background on its image view.
package net.nend.android;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class NendAdNative {

    public enum AdvertisingExplicitly {
        PR
    }

    public void intoView(View view, NendAdNativeViewBinder binder) {
        show(view, binder.titleId, "AD");
        show(view, binder.prId, binder.pr == null ? null : binder.pr.name());
        show(view, binder.adImageId, null);
    }

    private static void show(View root, int id, String text) {
        View v = id == 0 ? null : root.findViewById(id);
        if (v instanceof TextView && text != null) {
            ((TextView) v).setText(text);
        } else if (v != null) {
            v.setBackgroundColor(Color.LTGRAY);
        }
    }
}
