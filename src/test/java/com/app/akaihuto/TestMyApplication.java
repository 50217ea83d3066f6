package com.app.akaihuto;

import io.elvetec.ads.xwiread_sdk.ElvetecAdSdk;
import io.elvetec.ads.xwiread_sdk.util.BusHolder;

/**
 * The host's part: on a device every launch is a new process, but Robolectric keeps the app's
 * static singletons from one test to the next. The Elvetec SDK registers its one instance on the
 * one bus at every application start, so the registration left by an earlier test is dropped first.
 */
public class TestMyApplication extends MyApplication {

	@Override
	public void onCreate() {
		try {
			BusHolder.get().unregister(ElvetecAdSdk.getInstance());
		} catch (IllegalArgumentException notRegistered) {
			// the first start in this host
		}
		super.onCreate();
	}
}
