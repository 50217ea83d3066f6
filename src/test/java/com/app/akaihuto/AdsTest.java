/*
 * Robolectric tests for the app's ads, each launching through Host, which boots the app against
 * the local GameServer and drives the screens. They cover the banner places, the native area, and
 * the interstitial and act pop-up that back navigation asks for. They also cover the ads-off
 * setting, hint two after each movie network, and the Elvetec path from service to MainActivity to
 * impressions. Results are read back from the texts of shown views or from ShadowLog lines.
 */
package com.app.akaihuto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import io.elvetec.ads.xwiread_sdk.ElvetecAdSdk;
import io.elvetec.ads.xwiread_sdk.ElvetecAdService;
import io.elvetec.ads.xwiread_sdk.util.BusHolder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The ads, all through stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AdsTest {

	/**
	 * Collects the text of every shown TextView under the view with this id; a hidden place yields
	 * an empty list, which is how the ads-off test sees no banner.
	 */
	static List<String> texts(MainActivity main, int id) {
		return Host.texts(main.findViewById(id), new ArrayList<String>());
	}

	static boolean logged(String tag, String start) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// This is a prefix match, so a message only has to begin with the given words, such as
			// an impression line followed by an ad ID.
			if (item.msg.startsWith(start)) return true;
		}
		return false;
	}

	@Test
	public void bannersNativeAreaInterstitialAndActPopup() throws Exception {
		MainActivity main = Host.launch();
		assertEquals(List.of("AD"), texts(main, R.id.ad_place));
		assertEquals(List.of("AD"), texts(main, R.id.dialog_place_holder));
		// Both values are stored before the list opens, ahead of the back presses below that
		// expect the interstitial and then the act pop-up to appear.
		main.getSharedPreferences("DataSave", 0).edit().putInt("interadappear", 100).putInt("actadappear", 100).commit();
		Host.openList(main);
		assertEquals(List.of("AD", "PR"), texts(main, R.id.ad_area));

		// Back from a letter asks for the returnlistad interstitial, which the list shows.
		// Row 0 is the cell ad; row 1 is the first letter.
		Host.tap((ListView) main.findViewById(R.id.question_list_view), 1);
		Host.click(main, R.id.back_button);
		assertTrue(logged("NendAdInterstitial", "interstitial shown and closed"));

		// Back to the top asks for the returntopad one, the act pop-up.
		Host.click(main, R.id.back_button);
		WebView act = (WebView) main.findViewById(R.id.actad_webview);
		assertTrue(shadowOf(act).getLastLoadedUrl().contains("/akaihuto/actad.php?"));
	}

	@Test
	public void adsOffLeaveTheBannerPlacesEmpty() throws Exception {
		Host.server();
		Intent next = Host.boot();
		// adoff is written after the boot finishes and before MainActivity is built, so the
		// activity reads it at creation and both banner places then show no text.
		RuntimeEnvironment.getApplication().getSharedPreferences("DataSave", 0).edit().putString("adenable", "adoff").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Host.idle();
		assertEquals(List.of(), texts(main, R.id.ad_place));
		assertEquals(List.of(), texts(main, R.id.dialog_place_holder));
	}

	@Test
	public void hintTwoAfterEachMovieAd() throws Exception {
		MainActivity main = Host.launch();
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("hint1_lock", false).commit();
		SharedPreferences data = main.getSharedPreferences("DataSave", 0);
		Host.openList(main);
		for (String movie : new String[] {"adstir", "adcolony", "zucks3d", "adfurikun"}) {
			data.edit().putString("moviead", movie).commit();
			Host.tap((ListView) main.findViewById(R.id.question_list_view), 1);
			Host.click(main, R.id.hint_button);
			main.findViewById(R.id.button_top).performClick();
			// Advances the main looper's clock by one second, so tasks that the top button posted
			// with a delay run before the dialog title is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			TextView title = (TextView) main.findViewById(R.id.dialog_title);
			assertTrue(title.getText().toString().startsWith("＜ヒント１＞"));
			Host.click(main, R.id.look_hint);
			// The movie network is the assertion message, so a failure names which of the four
			// networks broke hint two.
			assertEquals(movie, "＜ヒント2＞\n\n最初の文字は「り」", title.getText().toString());
			assertEquals(movie, 0f, ((View) main.findViewById(R.id.dialog_place_holder).getParent().getParent()).getY(), 0f);
			main.findViewById(R.id.close_dialog).performClick();
			Host.click(main, R.id.back_button);
		}
	}

	@Test
	public void elvetecListReachesMainAndItsImpressionTheClients() throws Exception {
		// This is the service intent queued before any activity of this test was launched;
		// Robolectric does not run started services, so the test builds the service from it.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ElvetecAdService.class.getName(), intent.getComponent().getClassName());
		MainActivity main = Host.launch();
		ServiceController<ElvetecAdService> service = Robolectric.buildService(ElvetecAdService.class, intent).create().startCommand(0, 1);
		Host.until("the ad list", 20000, () -> main.getElvetecAd() != null);
		// Stopped by the system, the service ends its worker thread.
		Thread worker = ((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).getThread();
		service.destroy();
		// The worker thread was taken from the service's mServiceLooper field before destroy; the
		// bounded join lets a thread that keeps running fail the assertion instead of hanging the
		// test.
		worker.join(5000);
		assertFalse(worker.isAlive());
		Host.openList(main);
		String id = main.getElvetecAd().getElvetecAdID();
		// The first ad is the Adcrops one (id 1-...), whose impression goes to Adcrops and Elvetec.
		Host.until("the impressions", 20000,
				() -> logged("Adcrops", "impression " + id) && logged("Elvetec", "impression " + id));
	}

	@Test
	public void elvetecStartsWithNoMetaDataInTheManifest() {
		Application app = RuntimeEnvironment.getApplication();
		ElvetecAdSdk sdk = ElvetecAdSdk.getInstance();
		// The singleton is taken off the shared bus before initialize runs on it again.
		BusHolder.get().unregister(sdk);
		// With null manifest metadata, initialize logs both missing media IDs.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
		sdk.initialize(app);
		assertTrue(logged("ElvetecAdSdk", "No Elvetec media ID"));
		assertTrue(logged("ElvetecAdSdk", "No media ID"));
	}
}
