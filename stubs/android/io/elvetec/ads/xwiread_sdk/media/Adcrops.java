// Stand-in for the adcrops ad network client: the list is one plain ad made from the media ID
// (its ID begins with 1, adcrops' company number), and impressions are logged instead of sent.
package io.elvetec.ads.xwiread_sdk.media;

import android.util.Log;

import io.elvetec.ads.xwiread_sdk.entity.ElvetecAd;

import java.util.ArrayList;
import java.util.List;

public class Adcrops {

    private final String mMediaId;
    private final String mAdvertisingId;

    public Adcrops(String mediaId, String advertisingId) {
        mMediaId = mediaId;
        mAdvertisingId = advertisingId;
    }

    public List<ElvetecAd> run() {
        String url = "https://ads.sample-network.example/adcrops?media_id=" + mMediaId;
        List<ElvetecAd> ads = new ArrayList<>();
        ads.add(new ElvetecAd("1-" + mMediaId, url + "&image=1", "AD", "adcrops ad", "adcrops ad for "
                + mMediaId, "adcrops", url, null, url + "&impression=1&device_id=" + mAdvertisingId, null));
        return ads;
    }

    public void sendImpression(ElvetecAd ad) {
        Log.i("Adcrops", "impression " + ad.getElvetecAdID() + " media " + mMediaId);
    }
}
