/*
 * Runs a Twitter OAuth sign-in inside a WebView using twitter4j. A worker thread fetches a request
 * token for the callback URL from resources, and a main-thread handler then installs a
 * WebViewClient and loads the authorization page. When a finished page starts with the callback
 * URL, another worker thread swaps the oauth_verifier for an access token. It stores the token and
 * secret in the default SharedPreferences and finishes with result 2, or shows a failure toast.
 * Pages whose URL contains "error" reload the authorization page, and the back key ends with
 * result 3.
 */
package com.app.akaihuto;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/*
 * Twitterの認証処理のためのwebviewのクラスだよ・・・
 */
public class TwitterOauthWebviewActivity extends FragmentActivity {

	private WebView m_web_view;
	private Twitter mTwitter;
	/**
	 * Written by the first worker thread and read by the verifier thread, which needs it to
	 * exchange the verifier.
	 */
	private RequestToken m_request_token;
	private AccessToken m_access_token;
	/**
	 * Stays "" if the request token cannot be obtained, and is reloaded after an "error" page.
	 */
	private String m_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_oauth_layout);

		m_web_view = (WebView) findViewById(R.id.twitter_oauth_webview);

		final String CALLBACK_URL = this.getString(R.string.CALLBACK_URL);
		mTwitter = new TwitterFactory().getInstance();
		mTwitter.setOAuthConsumer(this.getString(R.string.CONSUMER_KEY),
				this.getString(R.string.CONSUMER_SECRET));

		final Handler handler = new Handler();
		(new Thread(new Runnable() {

			public void run() {

				m_url = "";
				try {
					// コールバックURL と ともにリクエストトークンを取得しま
					m_request_token = mTwitter
							.getOAuthRequestToken(CALLBACK_URL);
					if (m_request_token != null) {
						// 認証用ＵＲＬ取得す
						m_url = m_request_token.getAuthorizationURL();
					}
				} catch (TwitterException e) {
					e.printStackTrace();
				}

				// WebView calls must happen on the main thread; the Handler was made in onCreate,
				// so this post runs there after the token fetch ends.
				handler.post(new Runnable() {
					public void run() {
						m_web_view.setWebViewClient(new WebViewClient() {
							private ProgressDialog dialog;

							@Override
							public void onPageStarted(WebView view, String url,
									Bitmap favicon) {
								super.onPageStarted(view, url, favicon);

								// Only one dialog is made per load; onPageFinished dismisses and
								// nulls it so the next page start can show a new one.
								if (dialog == null) {
									dialog = new ProgressDialog(
											TwitterOauthWebviewActivity.this);
									dialog.setIndeterminate(true);
									dialog.setMessage("読み込んでいます");
									dialog.show();
								}
							}

							@Override
							public void onPageFinished(WebView view, String url) {

								super.onPageFinished(view, url);

								// A page starting with the callback URL means Twitter redirected
								// back with the verifier in its query string.
								if (url != null && url.startsWith(CALLBACK_URL)) {
									(new Thread(new Runnable() {

										// The access-token exchange is a network call, so it runs
										// off the main thread.
										public void run() {
											String oauth_verifer = Uri
													.parse(url).getQueryParameter(
															"oauth_verifier");
			    
			if(oauth_verifer != null){
				  
				try { m_access_token = mTwitter.getOAuthAccessToken(m_request_token,
				oauth_verifer);
				} catch (TwitterException e) {
					e.printStackTrace();
				} }

			// Null when the verifier is missing or the exchange threw, which leads to the toast.
			if (m_access_token != null) { // アクセストークンを保存
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(TwitterOauthWebviewActivity.this
								.getApplicationContext());
				sp.edit()
						.putString("twitter_access_token",
								m_access_token.getToken()).commit();
				sp.edit()
						.putString("twitter_access_token_secret",
								m_access_token.getTokenSecret()).commit();

				// Result 2 tells the caller that tokens were saved; 3 is used when the user backs
				// out.
				setResult(2);
				finish();

			} else {

				// Toastは UIスレッドで表示する
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),
								"トークンの取得に失敗しました", Toast.LENGTH_LONG)
								.show();
					}
				});

			}
		}
	    
	})).start();
															    
															    } else
																	if (url.indexOf("error") != -1) {
															
																		// A URL containing "error" counts as a failed login;
																		// the user sees a toast and the authorization page
																		// is loaded again.
																		Toast.makeText(
																				getApplicationContext(),
																				"twitterへのログインに失敗しました",
																				Toast.LENGTH_LONG)
																				.show();
															
																		m_web_view
																				.loadUrl(m_url);
															
																		}
															
																		// Runs for every finished page, including the
																		// callback and error pages.
																		if (dialog != null) {
																			// ダイアログ
																			dialog.dismiss();
																			dialog = null;
																		}
															
																		}
															
																		});
															
																		m_web_view
																				.loadUrl(m_url);
															
																		}
															
																		});
															
																		}
															
																		}))
																				.start();
															
																		}
															
																		@Override
																		public boolean onKeyDown(
																				int keyCode,
																				KeyEvent event) {
															
																		boolean ret = false;
															
																		// Back ends the activity with result 3 instead of
																		// navigating back in the WebView history.
																		if (keyCode == KeyEvent.KEYCODE_BACK) {
															
																		// ログインしたくないときは、ログインしないでリターンだよ　メイン画面戻る
																		setResult(3);
																		finish();
															
																		ret = true;
																		} else {
																		ret = super.onKeyDown(keyCode,
																		event);
																		}
															
																		return ret;
																		}

	
}
