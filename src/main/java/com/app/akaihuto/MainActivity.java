/*
 * Runs the app's single main screen: it swaps content fragments inside one container, runs the ad
 * networks and the floating in-house-ad button, plays sound effects, and serves as the data
 * gateway that fragments call to read and update the local "d_db" puzzle table. onCreate reads the
 * "DataSave" preferences once to choose which ad paths are active, builds the server URLs, and
 * shows TopFragment. Fragments report which screen they are on through setNowFragment, and the
 * floating button uses that number to rebuild the same screen after the ad wall closes. onRestart,
 * onResume and onStop share the return_background and other_activity flags to decide when a "back
 * from background" ad is shown. onStop also starts a background thread that reports reading
 * progress counts to the server.
 */
package com.app.akaihuto;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.mocoplex.adlib.AdlibManager;

import io.elvetec.ads.xwiread_sdk.OnGetAdListener;
import io.elvetec.ads.xwiread_sdk.ElvetecAdSdk;
import io.elvetec.ads.xwiread_sdk.entity.ElvetecAd;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;

import net.nend.android.NendAdNative;

import org.w3c.dom.Document;

/**
 * The activity also registers itself as the AdColony availability, reward and ad listener when the
 * "moviead" preference is "adcolony".
 */
public class MainActivity extends AlermFragmentActivity implements AdColonyAdAvailabilityListener, AdColonyV4VCListener, AdColonyAdListener {

  /**
   * Set only when "moviead" is "adfurikun"; when non-null, the lifecycle methods below forward
   * onStart, onResume, onPause, onStop and onDestroy to it.
   */
  public AdfurikunMovieReward mainAcitivityAdfuri;

  //アプリ内で使うボタンとかのサウンドID
  private int[] m_sound_id;
  /**
   * Rebuilt in every onStart through soundPoolOn when sound effects are enabled, and released in
   * onStop and onDestroy.
   */
  private SoundPool m_sound_pool;

  //現在の表示Fragmentの番号とかの値を格納するための変数
  private int fragment_num = 0;
  /**
   * When set, onStop sends an analytics event naming this screen as the one the app was left from.
   */
  public String CurrentView;

  //ネイティブ広告を格納するための配列
  private ArrayList<NendAdNative> nendLoadedAd = new ArrayList<NendAdNative>();

  /**
   * Created on the main thread with the activity, so runnables posted to it through getHandler run
   * on the UI thread; onDestroy sets it to null.
   */
  private Handler mHandler = new Handler();

  /**
   * Non-null only while the 7-second fade-out timer for the floating button is pending or has
   * fired but no slide-down has cleared it yet.
   */
  private Timer m_timer;

  private Tracker mTracker;
  private AdlibManager adlib_manager;
  private String m_advertiginID;

  /**
   * True while the in-house ad wall fragment is in the container; the floating button's click
   * toggles it.
   */
  private boolean open_wall;
  /**
   * Set by onRestart when the activity returns without having launched another activity, read and
   * cleared by onResume to show the return ad.
   */
  private boolean return_background = false;

  private boolean offline_mode;

  /**
   * Becomes true only from the ad-list callback in onCreate, and only when at least one ad
   * arrives.
   */
  private boolean elvetec_flag;
  private ElvetecAd elvetecAd;
  private ElvetecAdSdk elvetecAdSdk;

  private String url_actpopup;
  private String url_actbanner;
  private String url_actwall;
  private String url_8crops;
  private String url_footerad_bigbanner;
  private String url_installcheck;
  private String url_footertextad;

  /**
   * Taken from the "fromView" extra of the launching intent; onCreate reads it with no null check
   * on the extras bundle.
   */
  private String fromView;

  private boolean intestitial_f;

  private LinearLayout actad_Linear;

  private Ad m_ad;

  /**
   * Holds the "ad_names" and "list_nums" arrays built by parsePrpositionXmlToMap, or null when the
   * stored XML is empty or unusable.
   */
  private HashMap m_prposition;
  private CustomLayoutPopup m_popup;

  private String TAG = "com.app.akaihuto.MainActivity";

  /**
   * Set through setOtherActivity before another activity is opened, so the next onRestart skips
   * the return ad once and clears the flag.
   */
  private boolean other_activity;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be in place before any findViewById below, including the background set on
    // main_relative.
    setContentView(R.layout.activity_main);

    //背景の設定
    RelativeLayout all_root = (RelativeLayout) findViewById(R.id.main_relative);
    ImageResize imageResize = new ImageResize();
    imageResize.setBackground(this, all_root, R.drawable.stageselect_background);

    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    fromView = extras.getString("fromView");

    MyApplication myApplication = (MyApplication) this.getApplication();
    // The tracker comes from the application object, so one tracker is shared across activities;
    // the screen view is sent once per onCreate.
    mTracker = myApplication.getDefaultTracker();
    mTracker.setScreenName("MainActivity");
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    SharedPreferences data_save = getSharedPreferences("DataSave", Context.MODE_PRIVATE);

    // Both branches build an Ad with the same WebView client and keyword list; only the ads-on
    // branch prepares the full-screen ad and asks for the Elvetec ad list, and only the ads-off
    // branch stores the Ad in AdSaveInstance.
    if (!isAdOff()) {
      myWebViewClient client = new myWebViewClient(this);
      client.setKeywordscsv(data_save.getString("adurlkeywords", ""));
      m_ad = new Ad();
      m_ad.setContextByActivity(this);
      m_ad.setWebViewClient(client);
      m_ad.initFullScreenAd();
      elvetecAdSdk = ((MyApplication) getApplication()).getElvetecAdSdk();
      // Only the first ad returned is kept. When the list is null or empty, elvetec_flag stays false
      // and getElvetecAd() returns null.
      elvetecAdSdk.getAdList(new OnGetAdListener() {
        @Override
        public void onGetAd(List<ElvetecAd> ads) {
          if (ads != null && !ads.isEmpty()) {
            elvetecAd = ads.get(0);
            elvetec_flag = true;
          }
        }
      });

      // Diagnostic only: five seconds after the request it logs whether the ad list callback has
      // delivered an ad by then; nothing else depends on it.
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (!elvetec_flag) {
            Log.e("8crops", "取得失敗");
          } else {
            Log.e("8crops", "取得成功！");
          }
        }
      }, 5000);

      if (!data_save.getString("returnbackground", "off").equals("off")) {
        if (data_save.getString("returnbackground", "off").equals("zucks3d")) {
        }
      }
    } else {
      myWebViewClient client = new myWebViewClient(this);
      client.setKeywordscsv(data_save.getString("adurlkeywords", ""));
      m_ad = new Ad();
      m_ad.setContextByActivity(this);
      m_ad.setWebViewClient(client);
      AdSaveInstance.setAdInstance(m_ad);
    }

    open_wall = false;

    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    // The ID must be read before makeUrl, because most URLs built there embed m_advertiginID; if
    // the preference is missing the URLs carry an empty unique_id.
    m_advertiginID = sp.getString("advertiginID", "");
    makeUrl();

    //とりあえずTOPFragmentを最初に表示させる
    Fragment fragment = new TopFragment();
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction ft = fragmentManager.beginTransaction();
    // The tag "main_fragment" is the key the floating button uses to find the current fragment and
    // reuse its arguments, so every replace in this class keeps that tag.
    ft.replace(R.id.main_place, fragment, "main_fragment");
    ft.commit();

    final SlideImageView my_company_button = (SlideImageView) findViewById(R.id.my_company_button);

    // Setting "actintermode" to "off" hides the in-house ad button entirely, so none of the
    // listeners below can fire.
    if (data_save.getString("actintermode", "").equals("off") || offline_mode) {
      my_company_button.setVisibility(View.GONE);
    }

    //自社広告の呼び出しボタンを押した時の処理
    my_company_button.setOnSlideClickListenerObj(new SlideImageView.OnSlideClickListener() {
      @Override
      public void onSlideClick() {
        // Slot 0 of the sound pool is the generic button sound; callSe does nothing if the pool is
        // not loaded.
        callSe(0);

        // Closing the wall rebuilds the screen recorded by the last setNowFragment call. Codes 1
        // to 8 map to the fragments below and any other value, including the initial 0, falls back
        // to TopFragment.
        if (open_wall) {
          //開いている場合は閉じる
          open_wall = false;

          Fragment fragment;

          switch (fragment_num) {
            case 1:
              fragment = new TopFragment();
              break;

            case 2:
              fragment = new QuestionListFragment();
              break;

            // The question and story screens need their arguments back. They were copied onto the
            // wall fragment when it opened, so the current "main_fragment" here is the wall and
            // its arguments are the original ones, making the round trip question fragment to wall
            // to new question fragment keep the same bundle.
            case 3:
              fragment = new QuestionFragment();
              //前回の引数を渡す
              Fragment before_fragment = getSupportFragmentManager().findFragmentByTag("main_fragment");
              if (before_fragment != null) {
                fragment.setArguments(before_fragment.getArguments());
              }
              break;

            case 4:
              fragment = new SettingsFragment();
              break;
            case 5:
              fragment = new TutorialFragment();
              break;
            case 6:
              fragment = new FavoriteFragment();
              break;
            case 7:
              fragment = new StoryListFragment();
              break;
            case 8:
              fragment = new StoryPlayFragment();
              //前回の引数を渡す
              Fragment before_fragment1 = getSupportFragmentManager().findFragmentByTag("main_fragment");
              if (before_fragment1 != null) {
                fragment.setArguments(before_fragment1.getArguments());
              }
              break;
            default:
              fragment = new TopFragment();
              break;
          }

          FragmentManager fragmentManager = getSupportFragmentManager();
          FragmentTransaction ft = fragmentManager.beginTransaction();
          ft.replace(R.id.main_place, fragment, "main_fragment");
          ft.commit();

          my_company_button.setImageResource(R.drawable.top_yudo_open);
        } else {
          //そうでない場合は自社広告画面を出す
          open_wall = true;

          Fragment fragment = new MyCompanyAdWallFragment();

          // Only QuestionFragment and StoryPlayFragment pass their arguments on to the wall,
          // because only those two are rebuilt from arguments when the wall closes.
          Fragment before_fragment = getSupportFragmentManager().findFragmentByTag("main_fragment");

          if (before_fragment.getClass() == QuestionFragment.class) {
            //QuestionFragmentの場合は引数を渡す
            fragment.setArguments(before_fragment.getArguments());
          } else if (before_fragment.getClass() == StoryPlayFragment.class) {
            fragment.setArguments(before_fragment.getArguments());
          }

          FragmentManager fragmentManager = getSupportFragmentManager();
          FragmentTransaction ft = fragmentManager.beginTransaction();
          ft.replace(R.id.main_place, fragment, "main_fragment");
          ft.commit();

          // The button image follows open_wall, so the icon and the flag change together in both
          // branches.
          my_company_button.setImageResource(R.drawable.top_yudo_close);
        }

      }
    });

    //スライドして画面上移動したらアルファ値を変える
    my_company_button.setOnSlideDownListener(new SlideImageView.OnSlideDownListener() {
      @Override
      public void onSlideDown(float x, float y) {
        //アルファ値を変える
        if (my_company_button.getAlpha() == 0.3f) {
          AlphaAnimation anim = new AlphaAnimation(0.3f, 1.0f);
          anim.setDuration(500);
          my_company_button.startAnimation(anim);
          my_company_button.setAlpha(1.0f);
        }

        //既に手を離した時のタイマーが存在する場合は一旦消す
        if (m_timer != null) {
          m_timer.cancel();
          m_timer = null;
        }
      }
    });

    //スライドを止めたらタイマーを起動してその後に半透明にさせる
    my_company_button.setOnSlideUpListenerObj(new SlideImageView.OnSlideUpListener() {
      @Override
      public void onSlideUp(float x, float y) {
        // A new timer is started only when none exists; since m_timer is not cleared after it
        // fires, each slide-up schedules a fade only after a slide-down has reset the field.
        if (m_timer == null) {
          //指を離して暫くしたら半透明にさせる為にタイマー起動
          m_timer = new Timer();
          //7秒後にボタンを半透明に戻す
          m_timer.schedule(new TimerTask() {
            @Override
            public void run() {
              // The Timer runs on its own thread, so the view change is handed to the UI thread.
              MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  ImageView my_company_button = (ImageView) findViewById(R.id.my_company_button);
                  if (my_company_button.getAlpha() == 1.0f) {
                    AlphaAnimation anim = new AlphaAnimation(1.0f, 0.5f);
                    anim.setDuration(500);
                    my_company_button.startAnimation(anim);
                    my_company_button.setAlpha(0.3f);
                  }
                }
              });
            }
          }, 7000);
        }
      }
    });

    // The preference holds an XML string; an empty or missing value leaves m_prposition null,
    // which getPrposition then returns.
    String prposition = data_save.getString("prposition", "");
    if (prposition != null && !prposition.isEmpty()) {
      m_prposition = parsePrpositionXmlToMap(prposition);
    }

    // The button begins dimmed so the first slide-down triggers the fade-in animation.
    AlphaAnimation anim = new AlphaAnimation(1.0f, 0.5f);
    anim.setDuration(500);
    my_company_button.startAnimation(anim);
    my_company_button.setAlpha(0.3f);

    LinearLayout ad_place = (LinearLayout) findViewById(R.id.ad_place);

    LinearLayout final_pop_layout = (LinearLayout) getLayoutInflater().inflate(R.layout.final_dialog_layout, null);
    // The popup is prepared here and handed out later by getCustomLayoutPopup; the big banner
    // below is placed in its dialog_place_holder, so the banner is loaded before the popup is ever
    // shown.
    m_popup = new CustomLayoutPopup(final_pop_layout, this, 330, 450);
    m_popup.ready();

    LinearLayout ad_area = (LinearLayout) final_pop_layout.findViewById(R.id.dialog_place_holder);

    // With ads off or offline, no banner is shown.
    if (!isOffline() && data_save.getString("adenable", "adon").equals("adon")) {
      m_ad.showBannerAd(ad_place, data_save.getString("bannermode", "nend"));
      m_ad.showBigBannerAd(ad_area, data_save.getString("bigbannermode", "nend"));
    }

    // Any "moviead" value other than "adfurikun" or "adcolony" sets up no video ads, and
    // mainAcitivityAdfuri stays null.
    if (!data_save.getString("moviead", "off").equals("off")) {
      if (data_save.getString("moviead", "off").equals("adfurikun")) {
        mainAcitivityAdfuri = AdfurikunInstance.AdfurikunShareInstance(this);
      } else if (data_save.getString("moviead", "off").equals("adcolony")) {
        // Configuring and adding this activity as listener must happen before onResume and onPause
        // call AdColony.resume and AdColony.pause for the "adcolony" mode.
        AdColony.configure(this, "version:1.0,store:google", getResources().getString(R.string.AdColonyApp), getResources().getString(R.string.AdColonyZone));
        AdColony.addAdAvailabilityListener(this);
        AdColony.addV4VCListener(this);
      }
    }

    // These shared holders are given this activity during onCreate, after the ad objects above
    // exist.
    StoryData.setStoryData(this);
    RectangleHolder.rectangleInstance(this);
    InterstitialSave.adShareInstance(this);

    xmllog();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // The switch is on the result code, not the request code, so any child activity that finishes
    // with result 2 opens the Twitter dialog.
    switch (resultCode) {
      case 2:
        //Twitterダイアログを表示する
        CustomTwitterDialog dialog = new CustomTwitterDialog();
        dialog.show(this.getSupportFragmentManager(), "twitter_dialog");
        break;
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    if (mainAcitivityAdfuri != null) {
      mainAcitivityAdfuri.onStart();
    }

    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    // Both flags default to true, so a fresh install starts with music and sound effects on.
    boolean bgm = sp.getBoolean("bgm_flag", true);
    boolean se = sp.getBoolean("se_flag", true);

    if (bgm) {
      mpStart();
    }

    if (se) {
      // soundPoolOn rebuilds the pool on every start, pairing with the release in onStop.
      soundPoolOn();
    }
  }

  @Override
  public void onStop() {
    if (mainAcitivityAdfuri != null) {
      mainAcitivityAdfuri.onStop();
    }

    if (m_sound_pool != null) {
      //念のため解放する
      m_sound_pool.release();
    }

    if (CurrentView != null) {
      mTracker.send(new HitBuilders.EventBuilder()
        .setCategory("アプリ終了:" + CurrentView)
        .setAction(CurrentView + "画面でアプリを終了")
        .build());
    }

    mpStop();
    // Each onStop starts one progress report thread, so a report is sent every time the activity
    // leaves the screen.
    sendUserStatus();

    super.onStop();
  }

  @Override
  public void onDestroy() {
    if (mainAcitivityAdfuri != null) {
      mainAcitivityAdfuri.onDestroy();
    }

    super.onDestroy();
    // soundPoolOff releases the pool and nulls both the pool and the ID array, so later callSe
    // calls find a null array and play nothing.
    soundPoolOff();
    mpDestroy();

    // Clears state held by static or shared objects so the destroyed activity is not kept
    // reachable from them.
    ActInterstitial.destroyActAd();

    m_ad = null;

    if (m_sound_pool != null) {
      //念のため解放する
      m_sound_pool.release();
    }

    if (m_prposition != null) {
      m_prposition.clear();
    }

    if (nendLoadedAd != null) {
      nendLoadedAd.clear();
    }

    RelativeLayout all_root = (RelativeLayout) findViewById(R.id.main_relative);

    // Recursively drops images and backgrounds of the whole view tree so their bitmaps can be
    // reclaimed after the activity is gone.
    cleanupView(all_root);
    cleanupView(findViewById(R.id.main_relative));

    if (m_timer != null) {
      m_timer.cancel();
    }
    m_timer = null;

    m_advertiginID = null;
    url_installcheck = null;
    url_footertextad = null;
    url_footerad_bigbanner = null;
    url_actpopup = null;
    url_actbanner = null;
    url_actwall = null;
    url_8crops = null;

    nendLoadedAd = null;

    elvetecAd = null;
    elvetecAdSdk = null;
    mHandler = null;

    actad_Linear = null;
    m_popup = null;
    m_prposition = null;
    System.gc();
  }

  @Override
  public void onRestart() {
    super.onRestart();
    // onRestart follows onStop, so this runs when the user comes back to the activity; an activity
    // launched by this app counts once, because the flag is cleared here after being honoured.
    if (!other_activity) {
      return_background = true;
    } else {
      other_activity = false;
    }

  }

  @Override
  public void onResume() {
    super.onResume();

    if (mainAcitivityAdfuri != null) {
      mainAcitivityAdfuri.onResume();
    } else if (getSharedPreferences("DataSave", Context.MODE_PRIVATE).getString("moviead", "off").equals("adcolony")) {
      // AdColony.resume is only valid after AdColony.configure in onCreate, hence the check.
      if (AdColony.isConfigured()) AdColony.resume(this);
    }

    if (return_background) {
      SharedPreferences data = getSharedPreferences("DataSave", Context.MODE_PRIVATE);
      // The "returnbackground" value picks the return ad: "actintestitial" shows a full-screen
      // WebView overlay, "zucks3d" loads a full interstitial through AdlibManager, "off" shows
      // nothing, and any other value is passed as-is to Ad.showAdInterstitial as the network name.
      if (!data.getString("returnbackground", "off").equals("off")) {
        if (data.getString("returnbackground", "off").equals("actintestitial")) {
          //アクティベイト広告
          actad_Linear = (LinearLayout) getLayoutInflater().inflate(R.layout.actad_layout, null);
          ImageView close_button = (ImageView) actad_Linear.findViewById(R.id.actad_close_button);
          // The close button removes the overlay and nulls actad_Linear; the null check stops a
          // second tap from touching a view that is already gone.
          close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (actad_Linear != null) {
                RelativeLayout all_root = (RelativeLayout) findViewById(R.id.main_relative);
                Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                actad_Linear.startAnimation(anim);
                all_root.removeView(actad_Linear);
                actad_Linear = null;
              }
            }
          });

          WebView new_webview = (WebView) actad_Linear.findViewById(R.id.actad_webview);

          SharedPreferences dat = getSharedPreferences("DataSave", Context.MODE_PRIVATE);
          SharedPreferences def = PreferenceManager.getDefaultSharedPreferences(this);

          //webviewクライアントを適用させる
          myWebViewClient client = new myWebViewClient(this);
          client.setKeywordscsv(dat.getString("adurlkeywords", ""));
          new_webview.setWebViewClient(client);

          // The overlay URL is built here from the current preferences rather than taken from
          // url_actpopup, though both target actad.php with the same query parameters.
          String url = "https://" + dat.getString("domain", "") + "/akaihuto/actad.php?os=android&aid=30036&version=" + Constraint.VERSION + "&unique_id="
            + def.getString("advertiginID", "");
          new_webview.loadUrl(url);
          RelativeLayout all_root = (RelativeLayout) findViewById(R.id.main_relative);
          // The overlay is added on top of main_relative with full width and height, so it covers
          // the fragments and banner until closed.
          all_root.addView(actad_Linear, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

          Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
          actad_Linear.startAnimation(anim);
        } else if (data.getString("returnbackground", "off").equals("zucks3d")) {
          //Zucksをする場合
          SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
          // BGM is stopped while the full-screen ad loads; only the all-failed case below starts
          // it again, and it uses the bgm value read at this point.
          boolean bgm = sp.getBoolean("bgm_flag", true);

          if (bgm) {
            if (mpPlayingSound()) mpStop();
          }

          adlib_manager = Zucks3DAd.zucks3DInit(this);
          if (adlib_manager != null) {
            final MainActivity activity = this;
            // The ad manager reports results as Message objects on this main-thread Handler; 1, -1
            // and 8527 are only logged, as the log texts show.
            adlib_manager.loadFullInterstitialAd(this, new Handler() {
              @Override
              public void handleMessage(Message msg) {
                try {
                  switch (msg.what) {
                    case 1: {
                      String zoneId = (String) msg.obj;
                      Log.d("ADLIBr", "[Interstitial] onReceiveAd " + zoneId);
                    }
                    break;
                    case -1: {
                      String errorCode = (String) msg.obj;
                      Log.d("ADLIBr", "[Interstitial] onFailedToReceiveAd " + errorCode);
                    }
                    break;
                    case 8527: {
                      String fromAdnetworkKey = (String) msg.obj;
                      Log.d("ADLIBr", "[Interstitial] onClosedAd " + fromAdnetworkKey);
                    }
                    break;
                    // When every network fails, music is restarted and the "returnlistad" mode is
                    // shown as a fallback interstitial through m_ad.
                    case 8526: {
                      Log.d("ADLIBr", "[Interstitial] All Failed.");
                      if (bgm) {
                        if (!activity.mpPlayingSound()) activity.mpStart();
                      }
                      if (m_ad != null) {
                        m_ad.showAdInterstitial(data.getString("returnlistad", "off"));
                      }
                    }
                    break;
                  }
                } catch (Exception e) {
                  e.getStackTrace();
                }
              }
            });
          }

        } else {
          if (m_ad != null) {
            m_ad.showAdInterstitial(data.getString("returnbackground", "off"));
          }
        }
      }

      // Cleared after every resume that follows a background return, so the return ad is shown at
      // most once per restart.
      return_background = false;
    }
  }

  @Override
  public void onPause() {
    if (mainAcitivityAdfuri != null) {
      mainAcitivityAdfuri.onPause();
    } else if (getSharedPreferences("DataSave", Context.MODE_PRIVATE).getString("moviead", "off").equals("adcolony")) {
      // Pause and resume are forwarded to the same network that was set up in onCreate, picked by
      // the same "moviead" preference.
      AdColony.pause();
    }
    super.onPause();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private SoundPool buildSoundPool(int poolMax) {
    SoundPool pool;

    // Before Lollipop the stream-type constructor is the only choice; from Lollipop on the Builder
    // with AudioAttributes is used. In both cases poolMax is the number of sounds that can play at
    // once.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      pool = new SoundPool(poolMax, AudioManager.STREAM_MUSIC, 0);
    } else {
      AudioAttributes attr =
        new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
      pool = new SoundPool.Builder().setAudioAttributes(attr).setMaxStreams(poolMax).build();
    }
    return pool;
  }

  public void soundPoolOff() {
    m_sound_id = null;
    if (m_sound_pool != null) {
      m_sound_pool.release();
      m_sound_pool = null;
    }
  }

  public void soundPoolOn() {
    // Three streams and three slots, one per effect: 0 is the button sound, 1 the correct-answer
    // sound, 2 the incorrect-answer sound.
    m_sound_pool = buildSoundPool(3);
    if (m_sound_id == null) {
      m_sound_id = new int[3];
    }
    m_sound_id[0] = m_sound_pool.load(getApplicationContext(), R.raw.sound, 0);
    m_sound_id[1] = m_sound_pool.load(getApplicationContext(), R.raw.correct, 0);
    m_sound_id[2] = m_sound_pool.load(getApplicationContext(), R.raw.incorrect, 0);
  }

  public void callSe(int num) {
    // Out-of-range numbers and slots holding 0 are skipped, so callSe is a no-op before
    // soundPoolOn and after soundPoolOff.
    if (m_sound_id != null && m_sound_id.length > num) {
      if (m_sound_id[num] != 0) {
        m_sound_pool.play(m_sound_id[num], 1.0f, 1.0f, 0, 0, 1.0f);
      }
    }
  }

  public void sendUserStatus() {
    // Taken now, because onDestroy clears the field before the thread may run.
    final String unique_id = m_advertiginID;
    // The database reads and the HTTP request run on a separate thread because Android does not
    // allow network access on the main thread.
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        // Each count stays 0 if its query returns no row or if an exception stops the thread
        // early.
        int read_num = 0, max_num = 0, clearNum = 0;

        SharedPreferences data_save = getSharedPreferences("DataSave", Context.MODE_PRIVATE);

        MySQLiteOpenHelper hlpr = new MySQLiteOpenHelper(getApplicationContext());
        SQLiteDatabase db = hlpr.getReadableDatabase();

        try {
          Cursor cursor = db.query(
            "d_db",
            new String[]{"COUNT(*) AS all_num"},
            null,
            null,
            null,
            null,
            null
          );

          if (cursor.moveToFirst()) {
            max_num = cursor.getInt(cursor.getColumnIndex("all_num"));
            Log.e("max_num", String.valueOf(max_num));
          }
          cursor.close();

          cursor = db.query(
            "d_db",
            new String[]{"COUNT(*) AS read_num"},
            "read_flag = 1",
            null,
            null,
            null,
            null
          );

          if (cursor.moveToFirst()) {
            read_num = cursor.getInt(cursor.getColumnIndex("read_num"));
          }
          cursor.close();

          cursor = db.query(
            "d_db",
            new String[]{"COUNT(*) AS clear_flag"},
            "clear_flag = 1",
            null,
            null,
            null,
            null
          );

          if (cursor.moveToFirst()) {
            clearNum = cursor.getInt(cursor.getColumnIndex("clear_flag"));
          }
          cursor.close();

          // The unique_id is the value the field held when the report was started.
          URL url = new URL("https://" + data_save.getString("domain", "") + "/akaihuto/count_user_read.php?os=android&unique_id=" + unique_id
            + "&read_num=" + read_num + "&max_num=" + max_num + "&clear_num=" + clearNum);
          Log.d("", "count_url -> " + url);
          HttpURLConnection http = (HttpURLConnection) url.openConnection();
          http.setRequestMethod("GET");
          http.connect();

          int status = http.getResponseCode();
          // Only the status code is checked and logged; the response body is never read and a
          // failure is not retried.
          if (status == HttpURLConnection.HTTP_OK) {
            Log.d("member_akaihuto", "成功しました");
          } else {
            Log.d("member_akaihuto", "失敗しました");
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          // The database is closed in finally so it is released even when the network call throws.
          db.close();
        }
      }
    });

    thread.start();
  }

  //問題一覧に使うデータを作る
  public ArrayList<HashMap> getQuestionListData() {
    ArrayList<HashMap> data = new ArrayList<HashMap>();

    //データベースHelper
    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
    //データベース
    SQLiteDatabase db = helper.getWritableDatabase();

    SharedPreferences data_save = getSharedPreferences("DataSave", Context.MODE_PRIVATE);
    // The server's letter count is the LIMIT. With the default, at most 100 rows are returned.
    int question_num = data_save.getInt("question_num", 100);

    //SQL文を実行
    Cursor cursor = db.query(
      "d_db",
      new String[]{"id", "title", "read_flag", "clear_flag", "lock_flag", "favorite_flag"},
      null,
      null,
      null,
      null,
      null,
      String.valueOf(question_num)
    );

    HashMap<String, Object> data_map;
    while (cursor.moveToNext()) {
      data_map = new HashMap<String, Object>();
      data_map.put("id", cursor.getInt(cursor.getColumnIndex("id")));
      data_map.put("title", cursor.getString(cursor.getColumnIndex("title")));
      data_map.put("read_flag", cursor.getInt(cursor.getColumnIndex("read_flag")));
      data_map.put("clear_flag", cursor.getInt(cursor.getColumnIndex("clear_flag")));
      data_map.put("lock_flag", cursor.getInt(cursor.getColumnIndex("lock_flag")));
      data_map.put("favorite_flag", cursor.getInt(cursor.getColumnIndex("favorite_flag")));
      data.add(data_map);
    }
    cursor.close();

    db.close();

    return data;
  }

  //お気に入り登録一覧を取得
  public ArrayList<HashMap> getFavoriteListData() {
    ArrayList<HashMap> data = new ArrayList<HashMap>();

    //データベースHelper
    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
    //データベース
    SQLiteDatabase db = helper.getWritableDatabase();

    // Same row shape as getQuestionListData, but filtered to favorites and without the
    // question_num limit.
    Cursor cursor = db.query(
      "d_db",
      new String[]{"id", "title", "read_flag", "clear_flag", "lock_flag", "favorite_flag"},
      "favorite_flag = 1",
      null,
      null,
      null,
      null
    );

    HashMap<String, Object> data_map;
    while (cursor.moveToNext()) {
      data_map = new HashMap<String, Object>();
      data_map.put("id", cursor.getInt(cursor.getColumnIndex("id")));
      data_map.put("title", cursor.getString(cursor.getColumnIndex("title")));
      data_map.put("read_flag", cursor.getInt(cursor.getColumnIndex("read_flag")));
      data_map.put("clear_flag", cursor.getInt(cursor.getColumnIndex("clear_flag")));
      data_map.put("lock_flag", cursor.getInt(cursor.getColumnIndex("lock_flag")));
      data_map.put("favorite_flag", cursor.getInt(cursor.getColumnIndex("favorite_flag")));
      data.add(data_map);
    }
    cursor.close();

    db.close();

    return data;
  }

  //問題IDを指定して問題のデータをHashMapで返す
  public HashMap getQuestionData(int page_id) {
    //データベースヘルパー
    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
    //データベースを取得
    SQLiteDatabase db = helper.getWritableDatabase();

    // Null columns means every column is read; if no row has the id the map comes back empty, and
    // the fragment caller must handle missing keys.
    Cursor cursor = db.query(
      "d_db",
      null,
      "id=?",
      new String[]{String.valueOf(page_id)},
      null,
      null,
      null
    );

    HashMap data_map = new HashMap<String, Object>();
    // The id is expected to match at most one row; with several, the last one read would overwrite
    // the earlier values.
    while (cursor.moveToNext()) {
      data_map.put("id", cursor.getInt(cursor.getColumnIndex("id")));
      data_map.put("title", cursor.getString(cursor.getColumnIndex("title")));
      data_map.put("image", cursor.getString(cursor.getColumnIndex("image")));
      data_map.put("hint1", cursor.getString(cursor.getColumnIndex("hint1")));
      data_map.put("hint2", cursor.getString(cursor.getColumnIndex("hint2")));
      data_map.put("answer", cursor.getString(cursor.getColumnIndex("answer")));
      data_map.put("detail", cursor.getString(cursor.getColumnIndex("detail")));
      data_map.put("read_flag", cursor.getInt(cursor.getColumnIndex("read_flag")));
      data_map.put("clear_flag", cursor.getInt(cursor.getColumnIndex("clear_flag")));
      data_map.put("lock_flag", cursor.getInt(cursor.getColumnIndex("lock_flag")));
      data_map.put("favorite_flag", cursor.getInt(cursor.getColumnIndex("favorite_flag")));
    }
    cursor.close();

    db.close();

    return data_map;
  }

  //自社広告のURLの取得
  public String getActAdUrl() {
    return url_actwall;
  }

  /**
   * All URLs embed the "domain" preference and, except the banner and install-check ones,
   * m_advertiginID, so it must run after both are available. The ad wall base is the "adwallurl"
   * preference when set, and the query string is appended to it directly with "?".
   */
  public void makeUrl() {
    SharedPreferences data = getSharedPreferences("DataSave", Context.MODE_PRIVATE);

    url_footertextad = "https://" + data.getString("domain", "") + "/akaihuto/footertextad.php?os=android&aid=30036&version=" + Constraint.VERSION + "&unique_id=" + m_advertiginID;
    url_footerad_bigbanner = "https://" + data.getString("domain", "") + "/akaihuto/footerad.php?os=android&aid=30036&version=" + Constraint.VERSION;
    url_installcheck = "https://" + data.getString("domain", "") + "/akaihuto/access_a.php?os=android&aid=30036&version=" + Constraint.VERSION;
    url_actpopup = "https://" + data.getString("domain", "") + "/akaihuto/actad.php?os=android&aid=30036&version=" + Constraint.VERSION + "&unique_id=" + m_advertiginID;
    url_actbanner = "https://" + data.getString("domain", "") + "/akaihuto/actbanner.php?os=android&aid=30036&version=" + Constraint.VERSION + "&unique_id=" + m_advertiginID;
    url_actwall = data.getString("adwallurl", "https://" + data.getString("domain", "") + "/akaihuto/actwall.php") + "?os=android&aid=30036&version=" + Constraint.VERSION + "&unique_id=" + m_advertiginID;
    // Points at the same actbanner.php endpoint and parameters as url_actbanner.
    url_8crops = "https://" + data.getString("domain", "") + "/akaihuto/actbanner.php?os=android&aid=30036&version=" + Constraint.VERSION + "&unique_id=" + m_advertiginID;
  }

  //現在のFragmentの情報をセットする
  public void setNowFragment(int num) {
    // The numbers match the cases in the floating button's click handler, 1 for TopFragment
    // through 8 for StoryPlayFragment.
    fragment_num = num;
  }

  //読んだ問題IDを保存する
  public void updateReadFlag(int _id) {
    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
    SQLiteDatabase db = helper.getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put("read_flag", 1);
    //保存
    db.update("d_db", values, "id=?", new String[]{String.valueOf(_id)});
    db.close();
  }

  public void updateClearFlag(int _id) {
    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
    SQLiteDatabase db = helper.getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put("clear_flag", 1);
    //保存
    db.update("d_db", values, "id=?", new String[]{String.valueOf(_id)});
    db.close();
  }

  //お気に入りに登録する
  public void updateFavoriteFlag(int _id) {
    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
    SQLiteDatabase db = helper.getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put("favorite_flag", 1);
    //保存
    db.update("d_db", values, "id=?", new String[]{String.valueOf(_id)});
    db.close();
  }

  //お気に入り登録を削除する
  public void deleteFavoriteFrag(int _id) {
    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
    SQLiteDatabase db = helper.getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put("favorite_flag", 0);
    // The reverse of updateFavoriteFlag; clearing an id that was never a favorite leaves the row
    // as it was.
    db.update("d_db", values, "id=?", new String[]{String.valueOf(_id)});
    db.close();
  }

  //コンテンツの総数を取得
  public int getAllContentsNum() {
    //ヘルパーを生成
    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
    //DBを取得（作成）
    SQLiteDatabase db = helper.getWritableDatabase();

    SharedPreferences data = getSharedPreferences("DataSave", Context.MODE_PRIVATE);

    int question_num = data.getInt("question_num", 100);

    int num;
    Cursor cursor = db.query(
      "d_db",
      new String[]{"COUNT(*) AS cnt"},
      null,
      null,
      null,
      null,
      null
    );

    // COUNT(*) always yields one row, so moveToFirst succeeds even on an empty table, giving 0.
    cursor.moveToFirst();
    num = cursor.getInt(cursor.getColumnIndex("cnt"));
    cursor.close();

    // The count is capped at question_num to match the LIMIT in getQuestionListData. Example: 120
    // rows with the default 100 gives 100.
    if (num > question_num) {
      num = question_num;
    }

    db.close();
    return num;
  }

  //読んだコンテンツの総数を取得
  public int getReadContentsNum() {
    //ヘルパーを生成
    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
    //DBを取得（作成）
    SQLiteDatabase db = helper.getWritableDatabase();

    int num;
    Cursor cursor = db.query(
      "d_db",
      new String[]{"COUNT(*) AS cnt"},
      "read_flag=1",
      null,
      null,
      null,
      null
    );

    cursor.moveToFirst();
    num = cursor.getInt(cursor.getColumnIndex("cnt"));
    cursor.close();

    db.close();
    return num;
  }

  //クリアしたコンテンツの総数を取得
  public int getClearedContentsNum() {
    //ヘルパーを生成
    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
    //DBを取得（作成）
    SQLiteDatabase db = helper.getWritableDatabase();

    int num;
    Cursor cursor = db.query(
      "d_db",
      new String[]{"COUNT(*) AS cnt"},
      "clear_flag=1",
      null,
      null,
      null,
      null
    );

    cursor.moveToFirst();
    num = cursor.getInt(cursor.getColumnIndex("cnt"));
    cursor.close();

    db.close();
    return num;
  }

  //XMLステータスのパース
  public HashMap<String, String[]> parsePrpositionXmlToMap(String str) {
    //変換後の値を格納する変数
    HashMap map;

    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    //外部エンティティを展開しない
    dbFactory.setExpandEntityReferences(false);
    XPathFactory factory = XPathFactory.newInstance();
    XPath xpath = factory.newXPath();

    try {
      //Documentオブジェクトの取得
      DocumentBuilder builder = dbFactory.newDocumentBuilder();
      //文字列をストリームに変換
      InputStream is = new ByteArrayInputStream(str.getBytes("utf-8"));

      //Documentオブジェクトとして読み込む
      Document document = builder.parse(is);

      // Both elements are comma lists read from the root "item" element. Example: ad_name "a,b"
      // and list_num "3,7" give ad_names ["a","b"] and list_nums ["3","7"]. The two arrays are not
      // checked to be the same length.
      String ad_name = xpath.evaluate("/item/ad_name/text()", document);

      // A missing or empty element in either list makes the whole result null rather than a
      // half-filled map.
      if (ad_name != null && !ad_name.isEmpty()) {
        String[] ad_names = ad_name.split(",");

        String list_num = xpath.evaluate("/item/list_num/text()", document);
        if (list_num != null && !list_num.isEmpty()) {
          String[] list_nums = list_num.split(",");

          map = new HashMap<String, String[]>();
          map.put("ad_names", ad_names);
          map.put("list_nums", list_nums);
        } else {
          map = null;
        }
      } else {
        map = null;
      }

      is.close();
    } catch (Exception e) {
      e.printStackTrace();
      map = null;
    }

    return map;
  }

  //指定IDがクリアになっているかチェックする
  public boolean checkClear(int id) {
    boolean clear_flag = false;
    //ヘルパーを生成
    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
    //DBを取得（作成）
    SQLiteDatabase db = helper.getWritableDatabase();
    //SQL文を実行
    int num;

    // Expects a row for the id; the answer is true only when clear_flag is exactly 1.
    Cursor cursor = db.query(
      "d_db",
      new String[]{"clear_flag"},
      "id=?",
      new String[]{String.valueOf(id)},
      null,
      null,
      null
    );

    cursor.moveToFirst();
    num = cursor.getInt(cursor.getColumnIndex("clear_flag"));
    cursor.close();

    db.close();

    if (num == 1) {
      clear_flag = true;
    }

    return clear_flag;
  }

  public HashMap getPrposition() {
    return m_prposition;
  }

  public String getFooterTextUrl() {
    return url_footertextad;
  }

  //ネイティブ広告の格納と取り出し
  public void addNendNativeAd(NendAdNative ad) {
    // Ads are kept in insertion order; getNendNativeAd needs an index below getNendLoadedAdSize,
    // or ArrayList throws.
    nendLoadedAd.add(ad);
  }

  public NendAdNative getNendNativeAd(int num) {
    return nendLoadedAd.get(num);
  }

  public int getNendLoadedAdSize() {
    return nendLoadedAd.size();
  }

  public Handler getHandler() {
    return mHandler;
  }

  public boolean isOffline() {
    return offline_mode;
  }

  public String get8Url() {
    return url_8crops;
  }

  public boolean checkReviewFlag() {
    //ヒント1のロック状態を確認する
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    SharedPreferences data = getSharedPreferences("DataSave", Context.MODE_PRIVATE);
    // With "reviewunlock" at "on" (also the default) the result is the "hint1_lock" preference,
    // itself true by default; any other value always gives false.
    return data.getString("reviewunlock", "on").equals("on") ? sp.getBoolean("hint1_lock", true) : false;
  }

  public void checkUnlock() {
    int last_id = getUnlockLastId();
    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
    SQLiteDatabase db = helper.getWritableDatabase();

    int clear_num = getClearedContentsNum();
    // Cleared-count thresholds, in ascending order; crossing a threshold unlocks up to the id
    // stored in the next slot.
    int[] unlock_num = new int[]{0, 1, 14, 24, 34, 44, 54, 64, 74, 84, 94};
    int check_num = 0;

    // Since the list ascends, the last threshold not above clear_num wins. Examples: 0 cleared
    // gives 1, 15 cleared gives 24, and 94 or more reaches the last slot, where reading the next
    // slot throws and the catch sets 100.
    for (int i = 0; i < unlock_num.length; i++) {
      if (clear_num >= unlock_num[i]) {
        try {
          check_num = unlock_num[i + 1];
        } catch (Exception e) {
          check_num = 100;
        }
      }
    }

    // Unlocking happens only when the new limit passes the highest unlocked id. Example: last_id
    // 14 and 15 cleared gives 24, so rows up to id 24 are unlocked and the dialog appears; with 10
    // cleared the limit is 14, not above 14, so nothing changes.
    if (check_num > last_id) {
      //新しい手紙が開放
      ContentValues values = new ContentValues();
      values.put("lock_flag", 0);
      // Every row with id up to check_num is unlocked in one update, so ids skipped earlier are
      // opened too.
      db.update("d_db", values, "id <= ?", new String[]{String.valueOf(check_num)});

      CustomDialog dialog = new CustomDialog();
      dialog.setTitle("確認");
      dialog.setMessage("新しい手紙を見つけました");
      dialog.setPositive_text("閉じる");
      dialog.setPositiveClickListener(new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          callSe(0);
          dialog.dismiss();
        }
      });
      dialog.show(getSupportFragmentManager(), "new_contents_dialog");
    }

    db.close();
  }

  public int getUnlockLastId() {
    //ヘルパーを生成
    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
    //DBを取得（作成）
    SQLiteDatabase db = helper.getWritableDatabase();

    int last_id;
    // Returns the highest id among unlocked rows, which checkUnlock treats as the current unlock
    // limit.
    Cursor cursor = db.query(
      "d_db",
      new String[]{"MAX(id) AS last_id"},
      "lock_flag=0",
      null,
      null,
      null,
      null
    );

    cursor.moveToFirst();
    last_id = cursor.getInt(cursor.getColumnIndex("last_id"));
    cursor.close();

    db.close();
    return last_id;
  }

  //広告のオンオフ
  public boolean isAdOff() {
    SharedPreferences data = getSharedPreferences("DataSave", Context.MODE_PRIVATE);
    // With "adenable" unset this treats ads as off; any value other than "adoff" counts as on.
    return data.getString("adenable", "adoff").equals("adoff");
  }

  public ElvetecAd getElvetecAd() {
    return elvetecAd;
  }

  public void sendImpression() {
    // Sends an impression for the ad kept from the onCreate request; before that callback, or
    // after onDestroy, nothing is sent.
    if (elvetecAdSdk != null && elvetecAd != null) {
      elvetecAdSdk.sendImpression(elvetecAd);
    }
  }

  public void sendImpression(ElvetecAd xAd) {
    if (elvetecAdSdk != null && xAd != null) {
      elvetecAdSdk.sendImpression(xAd);
    }
  }

  public boolean checkElvetecFlag() {
    return elvetec_flag;
  }

  public boolean isReturnBackground() {
    return return_background;
  }

  public void setIntestitialFlag(boolean flag) {
    intestitial_f = flag;
  }

  public boolean getIntestitialFlag() {
    return intestitial_f;
  }

  public void setReturnBackground(boolean flag) {
    return_background = flag;
  }


  public void setOtherActivity(boolean flag) {
    other_activity = flag;
  }

  public Ad getAd() {
    return m_ad;
  }

  public CustomLayoutPopup getCustomLayoutPopup() {
    return m_popup;
  }

  public String getFromViewString() {
    return fromView;
  }

  public void setFromViewString(String fromViewString) {
    fromView = fromViewString;
  }

  //View配下の画像と背景を再帰的に解放する
  public void cleanupView(View view) {
    if (view instanceof ImageView) {
      ImageView imageView = (ImageView) view;
      // Bitmaps are recycled only for BitmapDrawable images; other drawable types are just
      // detached by setImageDrawable(null).
      if (imageView.getDrawable() instanceof BitmapDrawable) {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();

        Bitmap bitmap = bitmapDrawable.getBitmap();
        bitmapDrawable.getBitmap().recycle();
        bitmap.recycle();
      }
      imageView.setImageDrawable(null);

    }

    // View.setBackground exists only from Jelly Bean, so older devices clear the background
    // through setBackgroundResource(0).
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      view.setBackgroundResource(0);
    } else {
      view.setBackground(null);
    }

    // Children are cleaned depth-first, so one call on the root covers the whole tree.
    if (view instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) view;
      int size = viewGroup.getChildCount();
      for (int i = 0; i < size; i++) {
        cleanupView(viewGroup.getChildAt(i));
      }
    }
  }

  private void deleteLayout() {
    ArrayList<View> layout_arrayList = null;
    LayoutInflater inflater = LayoutInflater.from(this);
    layout_arrayList.add(0, inflater.inflate(R.layout.actad_layout, null));
    layout_arrayList.add(1, inflater.inflate(R.layout.activity_boot, null));
    layout_arrayList.add(2, inflater.inflate(R.layout.activity_main, null));
    layout_arrayList.add(3, inflater.inflate(R.layout.answer_final_dialog_layout, null));
    layout_arrayList.add(4, inflater.inflate(R.layout.answer_dialog_layout, null));
    layout_arrayList.add(5, inflater.inflate(R.layout.answer_result_dialog_layout, null));
    layout_arrayList.add(6, inflater.inflate(R.layout.favorite_fragment_layout, null));
    layout_arrayList.add(7, inflater.inflate(R.layout.favorote_content_layout, null));
    layout_arrayList.add(8, inflater.inflate(R.layout.final_dialog_layout, null));
    layout_arrayList.add(9, inflater.inflate(R.layout.hint_dialog_layout, null));
    layout_arrayList.add(10, inflater.inflate(R.layout.hint_final_layout, null));
    layout_arrayList.add(11, inflater.inflate(R.layout.my_company_ad_wall_layout, null));
    layout_arrayList.add(13, inflater.inflate(R.layout.question_fragment_layout, null));
    layout_arrayList.add(14, inflater.inflate(R.layout.question_list_content, null));
    layout_arrayList.add(15, inflater.inflate(R.layout.question_nend_content, null));
    layout_arrayList.add(16, inflater.inflate(R.layout.setting_fragment_layout, null));
    layout_arrayList.add(17, inflater.inflate(R.layout.top_fragment_layout, null));
    layout_arrayList.add(18, inflater.inflate(R.layout.tutorial_fragment_layout, null));
    layout_arrayList.add(19, inflater.inflate(R.layout.twitter_oauth_layout, null));
    layout_arrayList.add(20, inflater.inflate(R.layout.twitter_send_layout, null));

    for (int i = 0; i < layout_arrayList.size(); i++) {
      View view = layout_arrayList.get(i);
      cleanupView(view);
      Log.d("", "View削除しました。" + i);
    }

    layout_arrayList.clear();
  }

  @Override
  public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {
  }

  @Override
  public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
  }

  @Override
  public void onAdColonyAdStarted(AdColonyAd ad) {
  }

  @Override
  public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
    if (reward.success()) {

    }
  }

  /**
   * Logs the stored configuration values with the same defaults the rest of this class reads them
   * with, where it reads them.
   */
  private void xmllog() {
    SharedPreferences data = getSharedPreferences("DataSave", Context.MODE_PRIVATE);
    Log.d(TAG, "loadXML--------------------------------");
    Log.d(TAG, data.getString("adenable", "adon"));
    Log.d(TAG, data.getString("bannermode", "nend"));
    Log.d(TAG, data.getString("bigbannermode", "nend"));
    Log.d(TAG, data.getString("returnlistad", "off"));
    Log.d(TAG, data.getString("returnbackground", "off"));
    Log.d(TAG, data.getString("returntopad", "off"));
    Log.d(TAG, data.getString("actintermode", "off"));
    Log.d(TAG, data.getString("readunlockmode", "off"));
    Log.d(TAG, data.getString("reviewunlock", "off"));
    Log.d(TAG, data.getString("celladmode", "off"));
    Log.d(TAG, data.getString("careword", "off"));
    Log.d(TAG, data.getString("moviead", "off"));
    Log.d(TAG, data.getString("reviewurl", "http://yahoo.co.jp"));
    Log.d(TAG, data.getString("reviewstr", ""));
    Log.d(TAG, data.getString("twitterstr", ""));
    Log.d(TAG, data.getString("snsalertstr", ""));
    Log.d(TAG, data.getString("adwallurl", ""));
    Log.d(TAG, data.getString("adurlkeywords", ""));
    Log.d(TAG, data.getString("dlcurl", ""));

    Log.d(TAG, String.valueOf(data.getFloat("showsec", 0.0F)));
    Log.d(TAG, String.valueOf(data.getInt("question_num", 100)));
    Log.d(TAG, String.valueOf(data.getFloat("fade_in", 1.0F)));
    Log.d(TAG, String.valueOf(data.getFloat("fade_out", 1.0F)));
    Log.d(TAG, String.valueOf(data.getFloat("delaydialog", 1.0F)));
    Log.d(TAG, String.valueOf(data.getInt("interadappear", 100)));
    Log.d(TAG, String.valueOf(data.getInt("actadappear", 100)));

    Log.d(TAG, data.getString("naitive_mode", "off"));
    Log.d(TAG, data.getString("devurl", "off"));
    Log.d(TAG, data.getString("top_actad_mode", "back"));
    Log.d(TAG, data.getString("nativebox_hidden", "off"));
    Log.d(TAG, "-------------------------------------");
  }
}
