// Stand-in for the SmartC ad network client: the list is one plain ad made from the media IDs (its
// ID begins with 2, SmartC's company number).
package io.elvetec.ads.xwiread_sdk.media;

import io.elvetec.ads.xwiread_sdk.entity.ElvetecAd;

import java.util.ArrayList;
import java.util.List;

public class SmartC {

    private final String mMediaId;
    private final String mHashMediaId;

    public SmartC(String mediaId, String hashMediaId) {
        mMediaId = mediaId;
        mHashMediaId = hashMediaId;
    }

    public List<ElvetecAd> run() {
        String url = "https://ads.sample-network.example/smartc?media_id=" + mMediaId + "&hash=" + mHashMediaId;
        List<ElvetecAd> ads = new ArrayList<>();
        ads.add(new ElvetecAd("2-" + mMediaId, url + "&image=1", "AD", "SmartC ad", "SmartC ad for "
                + mMediaId, "smartc", url, null, null, null));
        return ads;
    }
}
