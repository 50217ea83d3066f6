package com.app.akaihuto;

import io.elvetec.ads.xwiread_sdk.ElvetecAdSdk;
import io.elvetec.ads.xwiread_sdk.util.BusHolder;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The host's part: on a device every launch is a new process, but Robolectric keeps the app's
 * static singletons from one test to the next. Before the app starts they are set back to how a new
 * process finds them: the Elvetec SDK's one instance (no bus registration, no ad list, no impression
 * sent), no background-music player and no act pop-up.
 */
public class TestMyApplication extends MyApplication {

	@Override
	public void onCreate() {
		ElvetecAdSdk sdk = ElvetecAdSdk.getInstance();
		try {
			BusHolder.get().unregister(sdk);
		} catch (IllegalArgumentException notRegistered) {
			// the first start in this host
		}
		try {
			Field ads = ElvetecAdSdk.class.getDeclaredField("ads");
			ads.setAccessible(true);
			ads.set(sdk, null);
			Field sent = ElvetecAdSdk.class.getDeclaredField("mSentElvetecAdIdList");
			sent.setAccessible(true);
			sent.set(sdk, new ArrayList<String>());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		AlermFragmentActivity.mp = null;
		ActInterstitial.destroyActAd();
		super.onCreate();
	}
}
