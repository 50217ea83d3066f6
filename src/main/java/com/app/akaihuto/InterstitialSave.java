/*
 * Keeps a single Ad for the whole process: the first call creates and initialises it with that
 * activity, and later calls return the same instance.
 */
package com.app.akaihuto;

import android.app.Activity;

/**
 * Intersitial Manager for Akaihuto
 */

public class InterstitialSave {

	private static Ad saveAd = null;
	
	public static Ad adShareInstance(Activity activity){
		if(saveAd == null ){
			saveAd = new Ad();
			saveAd.setContextByActivity(activity);
			saveAd.initFullScreenAd();
		}
		
		return saveAd;
	}

	public static void showInterstital( Activity activity, String mode) {

		Ad ad = InterstitialSave.adShareInstance(activity);

		if(ad != null){
			ad.showAdInterstitial(mode);
		}
	}
}
