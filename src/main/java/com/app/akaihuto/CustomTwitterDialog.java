/*
 * A dialog that offers to post a stored message with a bundled image to Twitter through twitter4j.
 * onCreateDialog reads the access token pair from the default SharedPreferences. If either value
 * is empty it returns null instead of building a dialog. The message comes from the "DataSave"
 * preferences under "twitterstr" and is shown with the image before posting. The post button
 * starts a background thread that sends the status. After a successful post, that thread updates
 * the d_db table.
 */
package com.app.akaihuto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class CustomTwitterDialog extends DialogFragment {

	/**
	 * Filled in onCreateDialog and read later by the posting thread.
	 */
	private String access_token = "";
	private String access_token_secret = "";
	private Activity activity;
	private String title = "twitterでつぶやく";
	private String message = "";

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog mDialog = null;
		activity = getActivity();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		access_token = preferences.getString("twitter_access_token", "");
		access_token_secret = preferences.getString("twitter_access_token_secret", "");
		if (!access_token.equals("") && !access_token_secret.equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// The back key cannot cancel the dialog, so the two buttons are the only way to close
			// it.
			builder.setCancelable(false);
			builder.setTitle(title);
			SharedPreferences pre = activity.getSharedPreferences("DataSave", Context.MODE_PRIVATE);
			message = pre.getString("twitterstr", "");
			LinearLayout new_layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.twitter_send_layout, null);
			ImageView twitter_image = (ImageView) new_layout.findViewById(R.id.twitter_image);
			twitter_image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.raw.twitter_image));
			TextView twitter_text = (TextView) new_layout.findViewById(R.id.twitter_text);
			twitter_text.setText(message);
			builder.setView(new_layout);
			builder.setPositiveButton("つぶやく", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//つぶやく
					Runnable runnable = new Runnable() {
						public void run() {
							AccessToken accessToken = new AccessToken(access_token, access_token_secret);
							ConfigurationBuilder confbuilder = new ConfigurationBuilder();
							// The consumer key and secret come from string resources and are
							// combined with the stored access token.
							confbuilder.setOAuthConsumerKey(activity.getString(R.string.CONSUMER_KEY));
							confbuilder.setOAuthConsumerSecret(activity.getString(R.string.CONSUMER_SECRET));
							Configuration conf = confbuilder.build();
							TwitterFactory twitterfactory = new TwitterFactory(conf);
							Twitter twitter = twitterfactory.getInstance(accessToken);
							StatusUpdate status = null;
							//ツイートをTwitterへ投稿
							try {
								status = new StatusUpdate(message);
								// Attaches the raw image resource as media under the file name
								// akaihuto.png.
								status.media("akaihuto.png", activity.getResources().openRawResource(R.raw.twitter_image));
								twitter.updateStatus(status);
							} catch (TwitterException e) {
								e.printStackTrace();
								// Setting status to null on failure means the database update
								// below runs only after a successful post.
								status = null;
							}
							// The button has already closed the dialog, and support-v4 r7's dismiss()
							// does not tolerate a second call.
							if (isAdded()) dismiss();
							// Sets lock_flag to an empty string on every d_db row whose lock_flag
							// is 'sns'.
							if (status != null) {
								MySQLiteOpenHelper hlpr = new MySQLiteOpenHelper(activity.getApplicationContext());
								SQLiteDatabase db = hlpr.getWritableDatabase();
								ContentValues values = new ContentValues();
								values.put("lock_flag", "");
								db.update("d_db", values, "lock_flag='sns'", null);
								db.close();
							}
						}
					};
					Thread thread = new Thread(runnable);
					thread.start();
				}
			});
			builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dismiss();
				}
			});
			mDialog = builder.create();
		}
		return mDialog;
	}

}
