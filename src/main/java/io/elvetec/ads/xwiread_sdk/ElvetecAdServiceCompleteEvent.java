package io.elvetec.ads.xwiread_sdk;

import io.elvetec.ads.xwiread_sdk.entity.ElvetecAd;

import java.util.List;

/**
 * ElvetecAdSdk stores this exact list object, not a copy.
 */
public class ElvetecAdServiceCompleteEvent {

	private List<ElvetecAd> mAds = null;
	
	public ElvetecAdServiceCompleteEvent(List<ElvetecAd> ads) {
		this.mAds = ads;
	}
	
	public List<ElvetecAd> getAds() {
		return this.mAds;
	}
}
