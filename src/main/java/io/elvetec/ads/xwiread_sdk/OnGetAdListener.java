package io.elvetec.ads.xwiread_sdk;

import io.elvetec.ads.xwiread_sdk.entity.ElvetecAd;

import java.util.List;

public interface OnGetAdListener {

    /**
     * Runs on the handler thread of ElvetecAdSdk; ads is null when no result arrived within the wait
     * in getAdList.
     */
    public void onGetAd(List<ElvetecAd> ads);

}
