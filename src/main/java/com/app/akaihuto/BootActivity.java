/*
 * Startup screen for the quiz app: it starts an advertising-ID lookup, downloads remote settings,
 * fills or repairs the local SQLite table of quiz entries, then moves to MainActivity. onCreate
 * chooses among a first-run install from the bundled CSV, a database check, and a reinstall. Both
 * install paths end in checkUpdateFiles, which fetches numbered add-on CSV files and images, holds
 * the splash for at least five seconds and opens MainActivity. Progress survives crashes through
 * the "InstalledNum" and "update_num" counters in preferences. When checkDb rebuilds the table,
 * error_data_tmp carries each entry's lock and read flags across the rebuild, matched by title.
 */
package com.app.akaihuto;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.CAReward_Ack.CARController;

/**
 * Splash activity whose background tasks insert rows and images before handing over to
 * MainActivity. The image files go under the app's private files directory, in an "akaihuto"
 * folder.
 */
public class BootActivity extends AlermFragmentActivity 
{

	private boolean firsttime_f;

	/**
	 * Settings loader created in setup; its ValidDomain is also read later by makeUrl.
	 */
	private LoadXML loadxml;

	/**
	 * Stays null until the background thread in getAdID stores an ID, and becomes null again in
	 * onDestroy.
	 */
	private String m_advertiginID;

	/**
	 * Endpoint URLs filled in by makeUrl once the remote settings have loaded; only
	 * url_installcheck is loaded in this class.
	 */
	private String url_installcheck;
	private String url_footertextad;
	private String url_actpopup;
	private String url_actbanner;
	private String url_actwall;

	/**
	 * Non-null only after checkDb has found a problem and saved the rows that had progress. Both
	 * insert loops then carry lock_flag and read_flag over by title.
	 */
	private ArrayList<HashMap> error_data_tmp;// 更新時のエラー対策

	/**
	 * Taken in onCreate and compared in checkUpdateFiles so the splash lasts at least 5000 ms
	 * overall.
	 */
	private long start_time;//スプラッシュのディレイ用

	// ********************************************************************************
    // 作成要請
    @Override
	protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boot);

		// Recorded before any slow work so the five-second splash minimum counts from creation.
		start_time = System.currentTimeMillis();

		boolean offline_mode = false;
	
		//広告ID取得
		this.getAdID();

		// XMLの読み込み
		// 広告ON、広告種類などの設定
		this.setup(offline_mode);

		// 初回起動時のみ
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());
		// "InitState" stays 0 until installCvr's background task finishes, so a run that stops
		// before then starts as a first run again.
		int state = sp.getInt("InitState", 0);

		// The three branches each lead to checkUpdateFiles. installCvr calls it when it finishes,
		// and the middle branch calls it directly when the database passes checkDb.
		if (state == 0)
        {
			// ヒント１用のファイルのロック
			sp.edit().putBoolean("hint1_lock", true).commit();

			//初回起動用の追加データ
			this.installCvr();
		}
		else if (this.checkDb())
		{
			// 追加データを検索
			this.checkUpdateFiles();
		} 
		else
		{
			// dbにエラーがあった場合
			// 再度追加データを読み込み
			this.installCvr();
		}

        //スプラッシュ設定
        ImageResize imageResize = new ImageResize();
        // Loads the splash drawable into the boot ImageView through the ImageResize helper.
        imageResize.setImage(BootActivity.this, (ImageView) this.findViewById(R.id.BootSplash),
                R.drawable.splash);
	}



	// ////////////////////////////////////////////////////////////////
	// 	ネットワークチェック
	// ////////////////////////////////////////////////////////////////
    public static boolean netWorkCheck(Context context)
	{
        // ネットワークの接続状態を確認
        final ConnectivityManager manager = (ConnectivityManager) 
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // アクティブなネットワーク監
        final NetworkInfo info = manager.getActiveNetworkInfo();
        // 情報あり＝接続中？
        if (info != null) {
            // 接続中
            return info.isConnected();
        } else {
            // 未接続
            return false;
        }
    }

	// ********************************************************************************
	// 	広告IDを取得する
	// ********************************************************************************
	public void getAdID()
	{
        checkServiceAvailable();

		// getAdvertisingIdInfo blocks and may not run on the main thread, so it runs on its own
		// thread. On any exception the ID is left unset and the exception is swallowed.
		Thread util = new Thread(new Runnable() {
            public void run()
			{
                try {
					// getApplicationContext is the outer activity's method, reached from the
					// anonymous Runnable.
					AdvertisingIdClient.Info Info = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
					setAdvertiginID(Info.getId());
                }catch(Exception e){
                    //例外時用
                    e.getStackTrace();
                }
            }
        });
        util.start();
	}
	
    /**
     * Only logs whether Google Play Services reports SUCCESS; the ID lookup in getAdID runs either
     * way.
     */
    private void checkServiceAvailable()
	{
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if(resultCode == ConnectionResult.SUCCESS)
		{
			Log.d("", "Google Play Services is available.");
        }
		else
		{
			Log.d("", "Google Play Services is not available.");
        }
    }

	/**
	 * Runs on the getAdID thread. The ID goes both to the field that makeUrl reads and to default
	 * preferences under "advertiginID" for other screens.
	 */
	private void setAdvertiginID(String new_id)
	{
		m_advertiginID = new_id;
		//グローバルに保存
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this
				.getApplicationContext());
		sp.edit().putString("advertiginID", m_advertiginID).commit();
	}

	// ********************************************************************************
	// 初期設定
	// ********************************************************************************
	private void setup(boolean offline_mode)
	{
		// onCreate always passes false, so the download branch runs.
		if (offline_mode == true)
		{

		} 
		else
		{
			// サーバから設定をダウンロード
			// XMLの読み込み
			loadxml = new LoadXML();

			// 終了時使い方
			if (loadxml != null)
			{
				// Runs after LoadXML has finished. Every server setting is copied into the
				// "DataSave" preferences, with the second getString argument used as the default
				// when the XML lacks the node.
				loadxml.OnFinishLoadXmlObj = new LoadXML.OnFinishLoadXml()
				{
					@Override
					public void onFinish()
					{
						// サーバからデータをダウンロード
						SharedPreferences data = getSharedPreferences("DataSave",
								MODE_PRIVATE);

						SharedPreferences.Editor editor = data.edit();
						// The text of each /settings node is stored under the same key as the
						// node's name.
						editor.putString("adenable", loadxml.getString(
								"/settings/adenable/text()", "adon"));
						editor.putString("bannermode", loadxml.getString(
								"/settings/bannermode/text()", "nend"));
						
						//デカイ方のバナー広告の種類
						editor.putString("bigbannermode", loadxml.getString(
								"/settings/bigbannermode/text()", "nend"));

						editor.putString("returnlistad", loadxml.getString(
								"/settings/returnlistad/text()", "off"));
						editor.putString("returnbackground", loadxml.getString(
								"/settings/returnbackground/text()", "off"));

						//アクティブ広告を戻る時に出す
						editor.putString("returntopad", loadxml.getString(
								"/settings/returntopad/text()", "off"));

						//アクティブ広告をインタースティシャルの代打として出す
						editor.putString("actintermode", loadxml.getString(
								"/settings/actintermode/text()", "off"));

						editor.putString("readunlockmode", loadxml.getString(
								"/settings/readunlockmode/text()", "off"));
						editor.putString("reviewunlock", loadxml.getString(
								"/settings/reviewunlock/text()", "off"));
						editor.putString("celladmode", loadxml.getString(
								"/settings/celladmode/text()", "off"));
						editor.putString("careword", loadxml.getString(
								"/settings/careword/text()", "off"));
						
						//動画広告
						editor.putString("moviead", loadxml.getString(
								"/settings/moviead/text()", "off"));						
						editor.putString("reviewurl", loadxml.getString(
								"/settings/reviewurl/text()", "http://yahoo.co.jp"));
						editor.putString("develperurl", loadxml.getString(
								"/settings/develperurl/text()",
								"http://yahoo.co.jp"));
						editor.putString("reviewstr", loadxml.getString(
								"/settings/reviewstr/text()", ""));
						editor.putString("twitterstr", loadxml.getString(
								"/settings/twitterstr/text()", ""));
						editor.putString("snsalertstr", loadxml.getString(
								"/settings/snsalertstr/text()", ""));
						editor.putString("adwallurl", loadxml.getString(
								"/settings/adwallurl/text()", ""));
						editor.putString("adurlkeywords", loadxml.getString(
								"/settings/adurlkeywords/text()", ""));

						editor.putString("dlcurl", loadxml.getString(
								"/settings/dlcurl/text()", ""));

						// 注目のアプリを選択
						String ad_name = loadxml.getString(
								"/settings/prposition/item/ad_name/text()", "");
						// The two values are rebuilt into one small XML fragment and stored under
						// "prposition" for later parsing.
						String list_num = loadxml
								.getString(
										"/settings/prposition/item/list_num/text()",
										"");
						editor.putString("prposition",
								"<item><ad_name>" + ad_name + "</ad_name><list_num>"
										+ list_num + "</list_num></item>");

						// メイン画面の広告開始(?)
						editor.putFloat("showsec", loadxml.getFloat(
								"/settings/showsec/text()", 0.0f));
						// 問題数
						editor.putInt("question_num", loadxml.getInt(
								"/settings/question_num/text()", 100));
						// 注目のアプリのフェードイン
						editor.putFloat("fade_in", loadxml.getFloat(
								"/settings/fade_in/text()", 1.0f));
						
						// フェードアウトで閉じる
						editor.putFloat("fade_out", loadxml.getFloat(
								"/settings/fade_out/text()", 1.0f));
						
						// ポップアップを遅らせて表示する
						editor.putFloat("delaydialog", loadxml.getFloat(
								"/settings/delaydialog/text()", 1.0f));
						
						//インタースティシャル広告を出す間隔
						editor.putInt("interadappear",loadxml.getInt("/settings/interadappear/text()", 100) );
						//アクティブ広告を出す頻度
						editor.putInt("actadappear",loadxml.getInt("/settings/actadappear/text()", 100) );
						
						// ネイティブ広告管理用
						editor.putString("naitive_mode",loadxml.getString("/settings/naitive_mode/text()", "off") );
						
						//開発者ページ遷移方法
						editor.putString("devurl",loadxml.getString("/settings/devurl/text()", "off") );
						

						// トップページの広告表示発生箇所
						editor.putString("top_actad_mode", loadxml.getString(
								"/settings/top_actad_mode/text()", "back"));
						
						
						//ネイティブボックス再表示しない
						editor.putString("nativebox_hidden", loadxml.getString(
								"/settings/nativebox_hidden/text()", "off"));
										
						
						
						// ValidDomain is stored alongside the settings so other screens can build
						// URLs on the same host.
						editor.putString("domain", loadxml.ValidDomain);
						// apply updates the in-memory preferences at once, so makeUrl on the next
						// line already sees "adwallurl".
						editor.apply();

						// The URLs must be built before installCheck, which loads
						// url_installcheck.
						makeUrl();

						installCheck();// XMLの終了処理
					}
				};
				// Starts the download; onFinish above fires only when it completes.
				loadxml.execute();
			}
		}

	}

	// ********************************************************************************
	// 必要なurl作る
	// ********************************************************************************
	public void makeUrl()
	{
		// Each URL joins https, the domain chosen by LoadXML, a path under /akaihuto/, and fixed
		// os, aid and version query parameters.
		url_footertextad = "https://" + loadxml.ValidDomain
				+ "/akaihuto/footertextad.php?os=android&aid=" + "30036"
				+ "&version=" + Constraint.VERSION;

		url_installcheck = "https://" + loadxml.ValidDomain
				+ "/akaihuto/access_a.php?os=android&aid="
				+ "30036" + "&version=" + Constraint.VERSION;

		// The ad ID is the one the getAdID thread has stored by the time this runs; until then the
		// field is null.
		url_actpopup = "https://" + loadxml.ValidDomain
				+ "/akaihuto/actad.php?os=android&aid=" + "30036" + "&version=" + Constraint.VERSION
				+ "&unique_id=" + m_advertiginID;

		url_actbanner = "https://" + loadxml.ValidDomain
				+ "/akaihuto/actbanner.php?os=android&aid=" + "30036"
				+ "&version=" + Constraint.VERSION + "&unique_id=" + m_advertiginID;

		SharedPreferences data = getSharedPreferences("DataSave", MODE_PRIVATE);
		// The "adwallurl" setting replaces the whole host and path part; the built-in actwall.php
		// address is used only when that key holds no stored value.
		url_actwall = ""
				+ data.getString("adwallurl", "https://" + loadxml.ValidDomain
						+ "/akaihuto/actwall.php")
				+ "?os=android&aid=" + "30036" + "&version=" + Constraint.VERSION + "&unique_id="
				+ m_advertiginID;
	}

    // ********************************************************************************
    // インストール確認用URLをWebViewで読み込む
    // ********************************************************************************
	public void installCheck()
	{
		// ブラウザ起動-インストール用
		Log.d("MainActivity", "url_installcheck = " + url_installcheck);
		// The Handler is bound to the thread that calls installCheck, so loading happens in a
		// later message on that thread rather than inside the onFinish callback.
		Handler handler = new Handler();
		handler.post(new Runnable()
		{
			public void run()
			{
				// The WebView in the boot layout only loads the URL; it is made unfocusable so it
				// does not take input focus.
				WebView webViewInstallCheck = (WebView) findViewById(R.id.webViewInstallCheck);
				webViewInstallCheck.setFocusable(false);
				webViewInstallCheck.loadUrl(url_installcheck);
			}
		});

	}

    // ******************************************************************
    // 初回起動時の処理
    // 初回起動の場合は追加ファイルを読み込む
    // ******************************************************************
	private void installCvr()
    {
		// Installs the bundled quiz data. onPreExecute shows a blocking progress dialog,
		// doInBackground inserts the rows and images, and onPostExecute closes the dialog and
		// chains to checkUpdateFiles.
		new AsyncTask<Integer, Object, String>()
        {
			ProgressDialog dialog;

			@Override
			protected void onPreExecute()
            {
				// dialog is a field of this one-off task, so it is null here; the check only
				// guards against a second show.
				if (dialog == null) {
                    dialog = new ProgressDialog(BootActivity.this);
                    dialog.setMessage("読み込み中…");
                    dialog.setMax(0);
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.setCancelable(false);

                    dialog.show();
                }
			}

			@Override
			protected String doInBackground(Integer... params)
            {
				// The 1 passed to execute is returned unchanged as the result string.
				Integer integer = params[0];

                // すでにインストールしているデータ数
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// Rows up to this index were inserted on an earlier run. For example, if 40 is
				// stored after a crash, rows 1 to 40 are skipped and inserting resumes at row 41.
				int installed_num = sp.getInt("InstalledNum", 0);

                // ******************************************************************
                // 内部ストレージにイメージファイルを保存
                // 既にインストールされている場合は保存しない
                // ******************************************************************
				AssetManager as = getResources().getAssets();

                // C言語風にデータをおく
                //８種の情報を分類
				ArrayList<String>[] clist = new ArrayList[8];

				// Any exception aborts the rest of the file, but InitState is still set to 1
				// below, so the next launch goes through checkDb.
				try
				{
                    // assestsからデータを読み込み
					InputStream is = as.open("preindata.csv");

					BufferedReader br = new BufferedReader(
                            new InputStreamReader(is));
					int line_num = 0;
					int all_line_num = 0;

					ArrayList<String> line_tmp = new ArrayList<String>();

					while (true)
					{
                        // The whole CSV is read into memory first so the line count is known for
                        // the progress maximum and the column lists.
                        String line = br.readLine();
                        if (line == null) {break;}

                        //テキストファイルを整理(分解しやすい形)
						line_tmp.add(line);
						all_line_num++;
					}
                    //終了処理
					dialog.setMax(all_line_num);
					br.close();

					// Each of the 8 column lists is pre-filled with one empty string per line.
					// That way a line with fewer than 8 tab fields still has an entry in every
					// column.
					for (int n = 0; n < 8; n++)
					{
                        //8種
						clist[n] = new ArrayList<String>();
                        //すべての行だけ入る
						for (int i = 0; i < all_line_num; i++)
						{
                            clist[n].add(new String(""));
						}
					}

                    //配列を入れる
					for (String li : line_tmp)
					{
						// Columns are tab-separated: 0 title, 1 image name, 2 hint1, 3 hint2, 4
						// answer, 5 detail, 6 lock_flag, 7 dlimage.
						String[] st = li.split("\t");
						int index = 0;
						for (String tmp : st)
						{
							if (clist[index] == null)
							{
								clist[index] = new ArrayList<String>();
							}
							clist[index].add(line_num, tmp);
							index++;
						}
						line_num++;
					}

                    //ヘルパーがデータベースに入れ込む
					MySQLiteOpenHelper hlpr = new MySQLiteOpenHelper(getApplicationContext());

                    //データベースヘルヴァー経由で一行一行格納する
					SQLiteDatabase db = hlpr.getWritableDatabase();

                    //イメージ、タイトル・・・・データすべて
					for (int i = 1; i < all_line_num; i++)
					{
						if (installed_num < i) {

							// イメージ取得
							// インストール済みのデータ数以下なら
							// つまり初回起動ならinstalled_num < i は常に真
							String img_name = clist[1].get(i);

							// アドデータ用の更新データセーブ
							HashMap update_data = null;

							ContentValues values = new ContentValues();

							// リフレッシュデータがあれば
							// エラー対策のデータだから
							// 初回起動の時は必要なし
							if (error_data_tmp != null){
								// The search does not stop at the first hit, so if several saved
								// rows share a title, the last one in the list wins.
								for (int k = 0; k < error_data_tmp.size(); k++) {
									HashMap map = error_data_tmp.get(k);
									if (map.get("title").toString()
											.equals(clist[0].get(i))) {
										// When a title matches, its saved flags replace the CSV's
										// lock_flag; read_flag is set only through this path.
										update_data = map;
									}
								}
							}

							// データベース未追記
							// 各行のデータを次のあたいに
							values.put("title", clist[0].get(i));
							values.put("image", clist[1].get(i));
							values.put("hint1", clist[2].get(i));
							values.put("hint2", clist[3].get(i));
							values.put("answer", clist[4].get(i));
							values.put("detail", clist[5].get(i));

							// 更新データがあれば
							if (update_data != null)
							///初回起動時はない
							{
								// ロックがかかっていれば更新リストのロックを使う
								// 解除していたらこの行はやらなくていいからね
								if (update_data.get("lock_flag") != null) {
									values.put("lock_flag", update_data.get(
											"lock_flag").toString());
								}
								// クリアしていたらクリアを引き継ぐ
								// みてみぬふりをしたらこの行は無視
								if (update_data.get("read_flag") != null) {
									values.put("read_flag", update_data.get(
											"read_flag").toString());
								}

							} else {
								// With no saved progress for this title, the lock state comes from
								// column 6 of the CSV.
								values.put("lock_flag", clist[6].get(i));
							}

							values.put("dlimage", clist[7].get(i));

							// 画像の保存
							try {
								// If the image asset is missing or fails to load, no_image.jpg is
								// decoded instead and still saved as <image name>.png, so every
								// row has a file.
								InputStream img1 = as.open(img_name + ".png");
								Bitmap bitmap_img1 = BitmapFactory
										.decodeStream(img1, null, null);
								img1.close();
								createFolderSaveImage(bitmap_img1, img_name
										+ ".png");
							} catch (FileNotFoundException e) {

								InputStream img = as.open("no_image.jpg");
								Bitmap bitmap_img = BitmapFactory
										.decodeStream(img, null, null);
								img.close();
								createFolderSaveImage(bitmap_img, img_name
										+ ".png");

							} catch (Exception e) {
								InputStream img = as.open("no_image.jpg");
								Bitmap bitmap_img = BitmapFactory
										.decodeStream(img, null, null);
								img.close();
								createFolderSaveImage(bitmap_img, img_name
										+ ".png");
							}

							// 登録
							db.insert("d_db", "", values);

							// 起動したことを記憶
							SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(BootActivity.this);
							// The counter is written after every row so an interrupted install
							// resumes at the next row rather than inserting duplicates.
							pref.edit().putInt("InstalledNum", i).commit();

							// プログレス
							dialog.incrementProgressBy(1);
						}
					}
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 初期設定終了(初回起動を終わらせる)
				sp.edit().putInt("InitState", 1).commit();
				// The result string is not used by onPostExecute.
				return String.valueOf(integer);
			}

			@Override
			protected void onPostExecute(String result)
			{
				// Dismissed on the main thread before chaining, so the next task can show its own
				// dialog.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				// 新規データ読み込み後にチェックしてみる
				checkUpdateFiles();
			}
		}.execute(1);
	}

	// ********************************************************************************
	// DBの件数と重複を確認し、異常があればテーブルを作り直す
	// ********************************************************************************
	private boolean checkDb()
	{
		// Starts as true and is cleared by either check below.
		boolean result = true;

		MySQLiteOpenHelper hlpr = new MySQLiteOpenHelper(
				getApplicationContext());
		SQLiteDatabase db = hlpr.getWritableDatabase();
		try {
			// データ数で判断
			int all_num = 0;
			// Fewer than 100 rows counts as an incomplete install.
			Cursor cursor3 = db.query("d_db",
					new String[] { "COUNT(*) AS all_num" }, null, null, null,
					null, null, null);
			if (cursor3.moveToFirst()) {
				all_num = cursor3.getInt(cursor3.getColumnIndex("all_num"));
			}
			cursor3.close();
			// The threshold 100 matches the number of rows a full install is expected to leave.
			if (all_num < 100) {
				result = false;
			}

			// 重複してないか判断
			Cursor cursor = db.query(
					"(SELECT title,image, COUNT(*) AS CNT FROM d_db GROUP BY title,image)",
					null, "CNT > 1", null, null, null, null, null);
			// The subquery returns one row per title and image pair that occurs more than once, so
			// any row at all means duplicates.
			if (cursor.moveToFirst()) {
				if (cursor.getInt(cursor.getColumnIndex("CNT")) > 0) {
					Log.e("DBチェック", "重複があります");
					result = false;
				}
			}
			cursor.close();

			// クリアデータが無茶苦茶になってる可能性
			// 既読やロック解除のデータを一時保存し、テーブルを作り直す
			if (result == false) {
				// 一時保存
				error_data_tmp = new ArrayList<HashMap>();

				// Saves only rows with progress: read (read_flag = 1) or with a lock_flag other
				// than 0. Each column goes into a map keyed by its column name.
				Cursor cursor2 = db.query("d_db", null,
						"read_flag = 1 OR NOT lock_flag = 0", null, null, null,
						null, null);

				while (cursor2.moveToNext()) {

					HashMap map = new HashMap();
					map.put("id", cursor2.getInt(cursor2.getColumnIndex("id")));

					map.put("title", cursor2.getString(cursor2
							.getColumnIndex("title")));
					map.put("image", cursor2.getString(cursor2
							.getColumnIndex("image")));
					map.put("hint1", cursor2.getString(cursor2
							.getColumnIndex("hint1")));
					map.put("hint2", cursor2.getString(cursor2
							.getColumnIndex("hint2")));
					map.put("answer", cursor2.getString(cursor2
							.getColumnIndex("answer")));
					map.put("detail", cursor2.getString(cursor2
							.getColumnIndex("detail")));

					map.put("lock_flag", cursor2.getInt(cursor2
							.getColumnIndex("lock_flag")));

					map.put("read_flag", cursor2.getInt(cursor2
							.getColumnIndex("read_flag")));
					map.put("adddata_flag", cursor2.getInt(cursor2
							.getColumnIndex("adddata_flag")));

					map.put("dlimage", cursor2.getString(cursor2
							.getColumnIndex("dlimage")));

					error_data_tmp.add(map);
				}
				cursor2.close();

				// The table is dropped and created again empty with the full column set, including
				// clear_flag and favorite_flag, which the inserts here never fill.
				db.execSQL("DROP TABLE d_db;");
				db.execSQL("CREATE TABLE d_db( "
						+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "title TEXT, image TEXT, hint1 TEXT, hint2 TEXT, answer TEXT, detail TEXT, "
						+ "lock_flag INT, read_flag INT, clear_flag INT, adddata_flag INT, dlimage TEXT,favorite_flag INT"
						+ ");");

				// もう一度データを入れ直すためにインストール数を0にする
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(this);
				// Resetting both counters makes installCvr insert every bundled row again and
				// checkUpdateFiles start again from adddata1.csv.
				sp.edit().putInt("InstalledNum", 0).commit();
				// 追加ファイルも最初から読み込み直す
				getSharedPreferences("DataSave", MODE_PRIVATE).edit().putInt("update_num", 0).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// データ確認自体ができなかった
			return false;
		} finally {
			db.close();
		}

		// 異常なけりゃtrue異常ならfalse;

		return result;
	}


    // ********************************************************************************
    // 追加ファイルを更新チェック
    // ********************************************************************************
	private void checkUpdateFiles()
    {
		// Fetches numbered add-on files. onPreExecute shows a dialog; doInBackground inserts each
		// file's rows and images and then waits out the splash minimum; onPostExecute opens
		// MainActivity.
		new AsyncTask<Integer, Object, String>()
        {
			ProgressDialog dialog;

			@Override
			protected void onPreExecute()
            {
				if (dialog == null)
                {
                    dialog = new ProgressDialog(BootActivity.this);
                    dialog.setMessage("追加データを確認しています…");
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.setCancelable(false);

                    dialog.setMax(0);
                    dialog.show();
                }
            }

			@Override
			protected String doInBackground(Integer... params)
            {
				Integer integer = params[0];

				HttpURLConnection http = null;
				boolean openFlag = false;

                InputStream in = null;
				SQLiteDatabase db = null;

				try
				{
					SharedPreferences data = getSharedPreferences("DataSave",
							MODE_PRIVATE);
					// Files are named dlcurl + "adddata" + number + ".csv". For example, with
					// update_num 3 the first request is for adddata4.csv, and the loop never goes
					// past adddata99.csv.
					String add_file_url = data.getString("dlcurl", "");
					String file_name = "adddata";
					String extension = ".csv";

                    // C言語風にデータをおく
					ArrayList<String>[] clist = new ArrayList[8];

					// 前回までに読み込んだ追加ファイルの次から
					for (int i = data.getInt("update_num", 0) + 1; i < 100; i++)
					{
						// サーバーから更新系
						URL url = new URL(add_file_url + file_name + i + extension);
						// URLからコネクションを取得
						http = (HttpURLConnection) url.openConnection();

						http.setRequestMethod("GET");// 使用するメソッド
						http.connect(); // 接続
						int status = http.getResponseCode(); // ステータスコードを取得
						// The first non-200 response ends the scan; it is treated as "no more
						// files".
						if (status != HttpURLConnection.HTTP_OK) {
							break;
						}
						dialog.setProgress(0);

						InputStream is = http.getInputStream();

						// デコード
						BufferedReader br = new BufferedReader(
								new InputStreamReader(is));
						int line_num = 0;
						int all_line_num = 0;

						ArrayList<String> line_tmp = new ArrayList<String>();

						// テキストファイルを整理(分解しやすい形)
						while (true) {
							String line = br.readLine();
							if (line == null) {
								break;
							}

							line_tmp.add(line);
							all_line_num++;
						}
						// 終了処理
						br.close();

						dialog.setMax(all_line_num);

						// 配列r初期化
						for (int n = 0; n < 8; n++) {
							// Each file gets fresh padded column lists, as in installCvr, so
							// nothing from the previous file remains.
							clist[n] = new ArrayList<String>();
							// すべての行だけ入る
							for (int j = 0; j < all_line_num; j++) {
								clist[n].add(new String(""));
							}
						}

						// 配列を入れる
						for (String li : line_tmp) {
							String[] st = li.split("\t");
							int index = 0;
							for (String tmp : st) {
								// No null check is needed, since the loop above has just created
								// all 8 lists.
								clist[index].add(line_num, tmp);
								index++;
							}
							line_num++;
						}

						// Each file opens its own database handle. The handle is closed after the
						// commit, or in finally when an exception occurs.
						db = new MySQLiteOpenHelper(
								getApplicationContext()).getWritableDatabase();
						// 一つのファイルの行は全部入るか、全部入らないか
						db.beginTransaction();
						// イメージ、タイトル・・・・データすべて
						for (int j = 1; j < all_line_num; j++) {

							// イメージ取得
							String img_name = clist[1].get(j);

							// アドデータ用の更新データセーブ
							HashMap update_data = null;

							ContentValues values = new ContentValues();

							// リフレッシュデータがあれば
							// エラー対策のデータだから
							// 初回起動の時は必要なし
							if (error_data_tmp != null) {
								for (int k = 0; k < error_data_tmp.size(); k++) {
									HashMap map = error_data_tmp.get(k);

									// 同じタイトルを引き継ぐ
									if (map.get("title").toString()
											.equals(clist[0].get(j))) {
										update_data = map;
									}
								}
							}

							// データベース未追記
							// 各行のデータを次のあたいに
							values.put("title", clist[0].get(j));
							values.put("image", clist[1].get(j));
							values.put("hint1", clist[2].get(j));
							values.put("hint2", clist[3].get(j));
							values.put("answer", clist[4].get(j));
							values.put("detail", clist[5].get(j));

							// 更新データがあれば
							// 初回起動時はない
							if (update_data != null) {
								// ロックがかかっていれば更新リストのロックを使う
								// 解除していたらこの行はやらなくていいからね
								if (update_data.get("lock_flag") != null) {
									values.put("lock_flag", update_data.get(
											"lock_flag").toString());
								}
								// クリアしていたらクリアを引き継ぐ
								// みてみぬふりをしたらこの行は無視
								if (update_data.get("read_flag") != null) {
									values.put("read_flag", update_data.get(
											"read_flag").toString());
								}
							} else {
								// Rows without saved progress take the lock state from column 6 of
								// the add-on file.
								values.put("lock_flag", clist[6].get(j));
							}

							values.put("dlimage", clist[7].get(j));
							// 追加データのフラグを格納
							values.put("adddata_flag", 1);

							// 登録
							db.insert("d_db", "", values);

							// イメージ
							in = new URL(add_file_url
									+ "/akaihuto/" + clist[1].get(j) + ".png")
									.openStream();
							// openFlag records that `in` is open, so finally closes it only if
							// decoding or saving threw in between.
							openFlag = true;
							Bitmap bitmap_img = BitmapFactory.decodeStream(in,
									null, null);
							in.close();
							openFlag = false;

							createFolderSaveImage(bitmap_img, img_name + ".png");

							// プログレス
							dialog.incrementProgressBy(1);
						}
						// Marked successful only after every row and image in the file; otherwise
						// endTransaction rolls the file back.
						db.setTransactionSuccessful();
						db.endTransaction();
						db.close();

						// 読み込んだ追加ファイルの番号を記憶
						// update_num is saved only after every row of that file is inserted. Any
						// exception rolls that file's rows back, leaves the count unchanged and
						// stops the scan, with no further files tried; the next launch fetches
						// the file again.
						data.edit().putInt("update_num", i).commit();
					}
				}
                catch (Exception e)
                {
					e.printStackTrace();
				} finally
                {
					// The cleanup order is: end any open transaction, close the database, then the
					// connection and stream. Errors during cleanup are ignored.
					try {
						if (db != null && db.isOpen()) {
							if (db.inTransaction()) {
								db.endTransaction();
							}
							db.close();
						}
						if (http != null) {
                            http.disconnect();
                        }
						if (openFlag) {
                            in.close();
                        }
					}catch (Exception e)
                    {
					}
				}

				// スプラッシュを最低5秒表示する
				long now_time = System.currentTimeMillis();

				// The splash stays at least 5 seconds from onCreate. For example, 1200 ms elapsed
				// gives a 3800 ms wait. It waits here, off the main thread, so the screen keeps
				// answering meanwhile.
				long check = now_time - start_time;
				if(check < 5000){
					// wait needs the monitor of the object it is called on, here the task; nothing
					// calls notify, so the call simply times out.
					synchronized(this){
						try {
							this.wait(5000-check);
						} catch (Exception e){
							e.printStackTrace();
						}
					}
				}

                //終了処理
				return String.valueOf(integer);
			}

			// 終了処理
			@Override
			protected void onPostExecute(String result)
            {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}

				//キャンぺ全ページ表示
				SharedPreferences sp = getSharedPreferences("DataSave", MODE_PRIVATE);
				// The campaign launch notice is sent only when the server setting "careword" is
				// exactly "on".
				String careword =sp.getString("careword", "off");
				if(careword.equals("on"))
				{
					seikaCAReward();
				}


                //MainActivityへ飛ぶ
				Intent intent = new Intent(BootActivity.this, MainActivity.class);
				// The "fromView" extra tells MainActivity that it was opened from this screen.
				intent.putExtra("fromView", "BootActivity");

				startActivity(intent);
				finish();
				// Called after finish so the fade animations replace the default transition.
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		}.execute(1);
	}

	// 引数のImageを内部ストレージのフォルダに指定のファイル名でPNG保存
	private void createFolderSaveImage(Bitmap imageToSave, String fileName)
    {

		// Images are stored in the app's private files directory under "akaihuto/", which is
		// created if it is missing.
		String file_path = getApplicationContext().getFilesDir() + "/akaihuto/";

		File dir = new File(file_path);
		if (!dir.exists())
        {
			// 無ければ作成する
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		// Names that resolve outside the folder, such as "../x.png", are logged and skipped
		// without writing.
		if (!isInsideFolder(dir, file))
        {
			Log.e("BootActivity", "invalid image file name: " + fileName);
			return;
		}

        // 画像がまだあるとき
		if (file.exists())
        {
			// An existing file is removed first so the new PNG replaces it completely.
			file.delete();
		}

		FileOutputStream out = null;
		try
        {
			out = new FileOutputStream(file);
			// If decoding returned null or compress fails, the exception is printed, and the
			// unfinished file is deleted and not passed to showFolder.
			imageToSave.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();

		} catch (Exception e)
        {
			e.printStackTrace();
			file.delete();
			return;
		} finally
        {
			try {
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try
        {
			showFolder(file); // メディアストアに登録する
		} catch (Exception e)
        {
			e.printStackTrace();
		}
	}

	private static boolean isInsideFolder(File dir, File file)
    {
		try
        {
			// The trailing separator makes sure that a sibling such as ".../akaihuto2/x.png" does
			// not count as inside ".../akaihuto".
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e)
        {
			return false;
		}
	}

	/**
	 * Adds an image entry for the saved file to the MediaStore; any exception is passed back up to
	 * createFolderSaveImage, which logs it.
	 */
	private void showFolder(File path) throws Exception
    {

		try
        {
			//フォルダ情報の追加
			ContentValues values = new ContentValues();
			ContentResolver contentResolver = getApplicationContext().getContentResolver();
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			// MediaStore dates are in seconds, so the milliseconds are divided by 1000.
			values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000); // 日付
			values.put(MediaStore.Images.Media.SIZE, path.length());
			values.put(MediaStore.Images.Media.TITLE, path.getName());
			values.put(MediaStore.Images.Media.DATA, path.getPath());
			contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		}catch (Exception e)
        {
			throw e;
		}
	}


    /**
     * CARewardにアプリ起動を通知します。
     */
    public void seikaCAReward()
    {
        // The static fields must be set before notifyAppLaunch, which is passed the intent that
        // started this activity.
        CARController.appkey = getResources().getString(R.string.CARewardAppkey);
        CARController.cid = getResources().getString(R.string.CARewardCID);
        CARController.pid = "1";
        CARController.mcwait = false;
        CARController.nor = 1;
        CARController.cpi = "1";
        CARController.notifyAppLaunch(getApplicationContext(),getIntent());
    }


	
	
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the splash bitmaps before the references are cleared, so their memory does not
        // wait for collection.
        cleanupView(this.findViewById(R.id.BootActivityLayout));

        if(m_advertiginID!=null)
        {
           m_advertiginID =null;
        }
        if(loadxml!=null)
        {
            loadxml = null;
        }
        if(url_installcheck !=null)
        {
            url_installcheck = null;
        }
        if(url_footertextad !=null)
        {
            url_footertextad = null;
        }
        if(url_actpopup !=null)
        {
            url_actpopup = null;
        }
        if(url_actbanner !=null)
        {
            url_actbanner = null;
        }
        if(url_actwall !=null)
        {
            url_actwall = null;
        }
        if(error_data_tmp !=null)
        {
            error_data_tmp = null;
        }
        // Asks the VM to collect what the cleared fields and views held.
        System.gc();
    }



    // ********************************************************************************
    // 	ImageViewに貼り付けられたBitmap解放します
    // ********************************************************************************
    public void cleanupView(View view) {
        // Walks the view tree depth-first: it clears an ImageView's bitmap, clears every
        // background, then recurses into children.
        if(view instanceof ImageView){
            ImageView imageView = (ImageView)view;

            //Bitmap解放
            if(imageView.getDrawable() instanceof BitmapDrawable){
                BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                Bitmap bitmap = bitmapDrawable.getBitmap();
                bitmapDrawable.getBitmap().recycle();
                bitmap.recycle();
            }
            //ImageViewのリソースはずす
            imageView.setImageDrawable(null);
        }

        //viewのetBackground(null)はエラーが出るので、APIバージョンで分けてあげる
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // setBackground exists only from API 16 (JELLY_BEAN), so older devices clear the
            // background by resource id 0 instead.
            view.setBackgroundResource(0);
        } else {
            view.setBackground(null);
        }

        if(view instanceof ViewGroup){
            ViewGroup viewGroup = (ViewGroup) view;
            int size = viewGroup.getChildCount();
            for (int i=0; i<size; i++){
                cleanupView(viewGroup.getChildAt(i));
            }
        }
    }	


}
