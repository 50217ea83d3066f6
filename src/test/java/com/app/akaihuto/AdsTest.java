package com.app.akaihuto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import io.elvetec.ads.xwiread_sdk.ElvetecAdService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Job 14: the ads, all through stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AdsTest {

	static List<String> texts(MainActivity main, int id) {
		return Host.texts(main.findViewById(id), new ArrayList<String>());
	}

	/** Taps the first letter of the list (row 0 is the cell ad). */
	static void openFirstLetter(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.question_list_view);
		list.performItemClick(list.getChildAt(1), 1, 1);
		Host.idle();
	}

	static boolean logged(String tag, String start) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(start)) return true;
		}
		return false;
	}

	@Test
	public void bannersNativeAreaInterstitialAndActPopup() throws Exception {
		// The act pop-up keeps its activity in a static field, which an earlier test may have set.
		ActInterstitial.destroyActAd();
		MainActivity main = Host.launch();
		assertEquals(List.of("AD"), texts(main, R.id.ad_place));
		assertEquals(List.of("AD"), texts(main, R.id.dialog_place_holder));
		main.getSharedPreferences("DataSave", 0).edit().putInt("interadappear", 100).putInt("actadappear", 100).commit();
		TwitterTest.openList(main);
		assertEquals(List.of("AD", "PR"), texts(main, R.id.ad_area));

		// Back from a letter asks for the returnlistad interstitial, which the list shows.
		openFirstLetter(main);
		main.findViewById(R.id.back_button).performClick();
		Host.idle();
		assertTrue(logged("NendAdInterstitial", "interstitial shown and closed"));

		// Back to the top asks for the returntopad one, the act pop-up.
		main.findViewById(R.id.back_button).performClick();
		Host.idle();
		WebView act = (WebView) main.findViewById(R.id.actad_webview);
		assertTrue(shadowOf(act).getLastLoadedUrl().contains("/akaihuto/actad.php?"));
	}

	@Test
	public void hintTwoAfterEachMovieAd() throws Exception {
		MainActivity main = Host.launch();
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("hint1_lock", false).commit();
		SharedPreferences data = main.getSharedPreferences("DataSave", 0);
		TwitterTest.openList(main);
		for (String movie : new String[] {"adstir", "adcolony", "zucks3d", "adfurikun"}) {
			data.edit().putString("moviead", movie).commit();
			openFirstLetter(main);
			main.findViewById(R.id.hint_button).performClick();
			Host.idle();
			main.findViewById(R.id.button_top).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			TextView title = (TextView) main.findViewById(R.id.dialog_title);
			assertTrue(title.getText().toString().startsWith("＜ヒント１＞"));
			main.findViewById(R.id.look_hint).performClick();
			Host.idle();
			assertEquals(movie, "＜ヒント2＞\n\n最初の文字は「り」", title.getText().toString());
			assertEquals(movie, 0f, ((View) main.findViewById(R.id.dialog_place_holder).getParent().getParent()).getY(), 0f);
			main.findViewById(R.id.close_dialog).performClick();
			main.findViewById(R.id.back_button).performClick();
			Host.idle();
		}
	}

	@Test
	public void elvetecListReachesMainAndItsImpressionTheClients() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ElvetecAdService.class.getName(), intent.getComponent().getClassName());
		MainActivity main = Host.launch();
		Robolectric.buildService(ElvetecAdService.class, intent).create().startCommand(0, 1);
		TwitterTest.until("the ad list", () -> main.getElvetecAd() != null);
		TwitterTest.openList(main);
		String id = main.getElvetecAd().getElvetecAdID();
		// The first ad is the Adcrops one (id 1-...), whose impression goes to Adcrops and Elvetec.
		TwitterTest.until("the impressions",
				() -> logged("Adcrops", "impression " + id) && logged("Elvetec", "impression " + id));
	}
}
