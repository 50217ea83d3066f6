/*
 * Drives Twitter sharing from the letter list against GameServer. Letter 5's row is marked "sns",
 * the sign-in activity is started for result, the test follows the authorization redirect by hand,
 * delivers the result, posts the tweet and waits for the row to open. The order is fixed: the
 * result must reach MainActivity before the tweet dialog can be pressed, and the tokens are stored
 * in the default preferences along the way. Each asynchronous step is awaited with Host.until and
 * a 20 s limit.
 */
package com.app.akaihuto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.GameServer;

/** Sharing on Twitter from the letter list, through the stand-in's OAuth and tweet calls. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TwitterTest {

	@Test
	public void snsSignsInTweetsWithPictureAndUnlocksSnsRows() throws Exception {
		MainActivity main = Host.launch();
		GameServer server = Host.server();
		SQLiteDatabase db = new MySQLiteOpenHelper(main).getWritableDatabase();
		ContentValues sns = new ContentValues();
		// lock_flag holds the string "sns" rather than a number, which marks letter 5 as one
		// opened by sharing. It is expected to become an empty string after the tweet.
		sns.put("lock_flag", "sns");
		db.update("d_db", sns, "id=?", new String[] {"5"});
		db.close();
		Host.openList(main);

		// The SNS dialog's "twitterでつぶやく" opens the sign-in for request 2.
		Host.click(main, R.id.sns_button);
		Host.press(main, "twitter_dialog", DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(TwitterOauthWebviewActivity.class.getName(), signIn.intent.getComponent().getClassName());
		// Request code 2 identifies the sign-in; the activity also answers with result code 2,
		// which is checked below.
		assertEquals(2, signIn.requestCode);

		// The test plays the browser: it follows the authorization redirect and reports the
		// callback page finished.
		TwitterOauthWebviewActivity auth = Robolectric.buildActivity(TwitterOauthWebviewActivity.class, signIn.intent)
				.setup().get();
		WebView web = (WebView) auth.findViewById(R.id.twitter_oauth_webview);
		Host.until("the authorization page", 20000, () -> shadowOf(web).getLastLoadedUrl() != null);
		HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// Redirects are turned off so that the 302 and its Location header, the callback address,
		// can be read. The shadow WebView loads nothing by itself.
		authorize.setInstanceFollowRedirects(false);
		assertEquals(302, authorize.getResponseCode());
		String callback = authorize.getHeaderField("Location");
		// Reporting the callback page as finished is what starts the token exchange; the activity
		// finishes once the exchange ends.
		shadowOf(web).getWebViewClient().onPageFinished(web, callback);
		Host.until("the token exchange", 20000, auth::isFinishing);
		assertEquals(2, shadowOf(auth).getResultCode());
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main);
		assertFalse(preferences.getString("twitter_access_token", "").isEmpty());
		assertFalse(preferences.getString("twitter_access_token_secret", "").isEmpty());

		// Result 2 opens the tweet dialog; "つぶやく" posts the text with the picture.
		shadowOf(main).receiveResult(signIn.intent, shadowOf(auth).getResultCode(), null);
		Host.idle();
		// The count is taken before pressing, so the wait and get(tweets) pick the new tweet even
		// if the server already holds earlier ones.
		int tweets = server.tweets().size();
		Host.press(main, "twitter_dialog", DialogInterface.BUTTON_POSITIVE);
		Host.until("the tweet", 20000, () -> server.tweets().size() > tweets);
		GameServer.Tweet tweet = server.tweets().get(tweets);
		// The tweet's text is the twitterstr string saved in the DataSave preferences.
		assertEquals(main.getSharedPreferences("DataSave", 0).getString("twitterstr", null), tweet.text);
		assertTrue(tweet.pictureSize > 0);
		// Host.rows reads d_db directly; an empty lock_flag means the sns row has opened.
		Host.until("the sns rows to open", 20000, () -> "".equals(Host.rows("SELECT lock_flag FROM d_db WHERE id = 5").get(0)));

		// Signed in, a second SNS tap goes straight to the tweet dialog.
		Host.click(main, R.id.sns_button);
		Host.press(main, "twitter_dialog", DialogInterface.BUTTON_POSITIVE);
		// With the tokens stored, the same tag now holds a CustomTwitterDialog, and its Dialog has
		// been created.
		DialogFragment second = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("twitter_dialog");
		assertTrue(second instanceof CustomTwitterDialog);
		assertNotNull(second.getDialog());
	}
}
