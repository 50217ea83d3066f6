// Stand-in for Elvetec's ad direction service client: it gives no modifier (the list keeps the
// fetched order) and logs impressions instead of sending them.
package io.elvetec.ads.xwiread_sdk.api;

import android.util.Log;

import io.elvetec.ads.xwiread_sdk.entity.ElvetecAd;
import io.elvetec.ads.xwiread_sdk.entity.Modifier;

import java.io.IOException;

public class Elvetec {

    private final String mMediaId;

    public Elvetec(String mediaId, String versionName, String advertisingId) {
        mMediaId = mediaId;
    }

    public Modifier run() throws IOException {
        return null;
    }

    public void sendImpression(ElvetecAd ad) {
        Log.i("Elvetec", "impression " + ad.getElvetecAdID() + " media " + mMediaId);
    }
}
