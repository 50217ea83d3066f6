/*
 * Builds the settings screen and keeps it in sync with stored preferences and the host activity.
 * It reads three values (BGM on/off, sound effects on/off, brightness) from the default shared
 * preferences and shows them on two toggles and a seek bar. Each listener writes its change
 * straight back and tells the activity to start or stop music or sound effects, or changes the
 * window brightness. The review and other-apps buttons open URLs stored in the "DataSave"
 * preferences, and a review tap also unlocks review-locked rows in the database. onAttach must run
 * before onCreateView, because every later step reaches the host through the activity field it
 * sets.
 */
package com.app.akaihuto;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SettingsFragment extends Fragment {
	// 親アクティビティ
	private MainActivity activity;


	private Tracker mTracker;

	/**
	 * Casts the host to MainActivity, so any other host activity throws a ClassCastException here;
	 * it also reports this screen to the activity as index 4.
	 */
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActivity) activity;
		this.activity.setNowFragment(4);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		activity.CurrentView = "設定";

		// Tracker（Google Analytics）
		// （共有する）Applicationのインスタンス取得
		MyApplication application = (MyApplication) activity.getApplication();
		// The tracker comes from the shared application object and is kept in a field so the
		// button listeners below can send their events through it.
		mTracker = application.getDefaultTracker();
		mTracker.setScreenName("設定画面");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());


		// レイアウトを設定
		LinearLayout main_layout = (LinearLayout) inflater.inflate(
				R.layout.setting_fragment_layout, container, false);

		// SharedPreference
		SharedPreferences sp =
				PreferenceManager.getDefaultSharedPreferences(
						activity.getApplicationContext());

		// 各種データ読み込み
		boolean bgm = sp.getBoolean("bgm_flag", true);
		// The defaults apply when nothing has been saved yet: both sounds on and brightness 50 on
		// the seek bar's scale.
		boolean se = sp.getBoolean("se_flag", true);
		int brightness = sp.getInt("brightness", 50);


		// フォント設定
		Typeface originFont = Typeface.createFromAsset(activity.getAssets(),
				"HGRSKP.TTF");

		// テキスト設定
		TextView brightText = (TextView) main_layout.findViewById(R.id.brighttext);
		brightText.setTypeface(originFont);


		ToggleButton bgm_toggle = (ToggleButton) main_layout.findViewById(R.id.bgm_toggle);
		// Null on and off texts leave the toggle with no label of its own.
		bgm_toggle.setTextOn(null);
		bgm_toggle.setTextOff(null);
		// The state is set before the listener is attached, so restoring the saved value neither
		// writes it back nor calls mpStart or mpStop.
		bgm_toggle.setChecked(bgm);
		bgm_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// SharedPreference
				SharedPreferences sp =
						PreferenceManager.getDefaultSharedPreferences(
								activity.getApplicationContext());
				// The editor removes the key and then puts it again in the same edit; commit
				// writes synchronously before the activity is told.
				sp.edit().remove("bgm_flag")
				.putBoolean("bgm_flag", isChecked).commit();


				if (isChecked) {
					activity.mpStart();
				} else {
					activity.mpStop();
				}
			}
		});

		ToggleButton se_toggle = (ToggleButton) main_layout.findViewById(R.id.se_toggle);
		se_toggle.setTextOn(null);
		se_toggle.setTextOff(null);
		se_toggle.setChecked(se);
		se_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// SharedPreference
				SharedPreferences sp =
						PreferenceManager.getDefaultSharedPreferences(
								activity.getApplicationContext());
				sp.edit().remove("se_flag")
				.putBoolean("se_flag", isChecked).commit();


				if (isChecked) {
					activity.soundPoolOn();
				} else {
					activity.soundPoolOff();
				}
			}
		});

		SeekBar brightness_seek = (SeekBar) main_layout.findViewById(R.id.brightness_seek);
		// No listener is attached yet, so showing the saved value here does not change the window
		// brightness.
		brightness_seek.setProgress(brightness);
		brightness_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Saving happens only when the finger lifts, so a drag writes once, not at every
				// step. Values below 10 are raised to 10, so a release at 3 stores 10.
				int blightness = seekBar.getProgress();
				if (blightness < 10) {
					blightness = 10;
				}
				seekBar.setProgress(blightness);


				// SharedPreference
				SharedPreferences sp =
						PreferenceManager.getDefaultSharedPreferences(
								activity.getApplicationContext());
				sp.edit().remove("brightness")
				.putInt("brightness", blightness).commit();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// The same floor of 10 applies while dragging, and progress is turned into the
				// window's 0 to 1 brightness. For example, 42 gives 0.42, and 0 is raised to 10,
				// giving 0.1.
				int blightness = progress;
				if (blightness < 10) {
					blightness = 10;
				}
				seekBar.setProgress(blightness);

				// 画面の明るさを変更
				WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
				lp.screenBrightness = (float)blightness / 100;
				activity.getWindow().setAttributes(lp);

			}
		});



		// レビューボタン（ボタン/タッチイベント）
		ImageView review_button = (ImageView) main_layout.findViewById(R.id.review_button);

		// The button is wired up only when the activity is online; otherwise it is hidden.
		if ((activity != null) && (!activity.isOffline())) {
			review_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// 効果音
					if (activity != null) {
						activity.callSe(0);
					}


					// Tracker（Google Analytics）
					mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("設定：レビュー評価")
					.setAction("設定画面からストアへ遷移")
					.build());


					// --- プリファレンスからReview用URLを取得 ---
					SharedPreferences data_save = activity.getSharedPreferences("DataSave",
							Context.MODE_PRIVATE);
					// With no "reviewurl" saved, an empty string is parsed and passed to the view
					// intent.
					String ReviewUrl = data_save.getString("reviewurl", "");

					// --- 取得したURLをParseにし、アプリを起動する ---
					Uri uri = Uri.parse(ReviewUrl);
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(i);


					// --- MySQLiteOpenHelperを呼び出してインスタンス化 ---
					MySQLiteOpenHelper hlpr = new MySQLiteOpenHelper(activity.getApplicationContext());

					// --- データベース導入（データベースを開く） ---
					SQLiteDatabase db = hlpr.getWritableDatabase();

					// --- レビューでロックされている項目のロックを解除する ---
					ContentValues values = new ContentValues();
					// Every d_db row whose lock_flag is 'review' gets an empty lock_flag, which
					// removes that lock. The database is opened writable for this one update and
					// closed straight after.
					values.put("lock_flag", "");
					db.update("d_db", values, "lock_flag='" + "review" + "'", null);

					db.close();
				}
			});
			// Even when online, a "reviewunlock" value of "off" hides the review button.
			SharedPreferences data_save = activity.getSharedPreferences("DataSave", Context.MODE_PRIVATE);
			if (data_save.getString("reviewunlock", "").equals("off")) {
				review_button.setVisibility(View.GONE);
			}
		} else {
			review_button.setVisibility(View.GONE);
		}


		// 他のアプリボタン（ボタン/タッチイベント）
		ImageView other_app_button = (ImageView) main_layout.findViewById(R.id.other_app_button);

		if ((activity != null) && (!activity.isOffline())) {
			other_app_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// 効果音
					if (activity != null) {
						activity.callSe(0);
					}

					// Tracker（Google Analytics）
					mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("設定：他のアプリへ")
					.setAction("設定画面からストアアカウントページへ")
					.build());

					// --- プリファレンスからDeveloper用URLを取得 ---
					SharedPreferences data_save = activity.getSharedPreferences("DataSave", Context.MODE_PRIVATE);
					// The key is spelled "develperurl", so it must match that spelling wherever
					// the value is stored.
					String develperUrl = data_save.getString("develperurl", "");

					// --- 取得したURLをParseにし、アプリを起動する ---
					Uri uri = Uri.parse(develperUrl);
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(i);
				}
			});
			SharedPreferences data_save = activity.getSharedPreferences("DataSave", Context.MODE_PRIVATE);
			// This button is governed by the same "reviewunlock" key as the review button.
			if (data_save.getString("reviewunlock", "").equals("off")) {
				other_app_button.setVisibility(View.GONE);
			}
		} else {
			other_app_button.setVisibility(View.GONE);
		}


		// 戻るボタン（ボタン/タッチイベント）
		ImageView back_button = (ImageView) main_layout.findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// 効果音
				if (activity != null) {
					activity.callSe(0);
				}



				// フラグメントの遷移処理
				FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
				// Going back swaps the main_place container to a new QuestionListFragment tagged
				// "main_fragment"; no back-stack entry is added.
				QuestionListFragment uf = new QuestionListFragment();
				ft.replace(R.id.main_place, uf, "main_fragment");
				// トランザクションをコミット!!
				ft.commit();
			}
		});


		return main_layout;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
