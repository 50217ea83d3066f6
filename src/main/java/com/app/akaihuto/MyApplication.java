package com.app.akaihuto;

import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.elvetec.ads.xwiread_sdk.ElvetecAdSdk;

import java.util.ArrayList;

/**
 * Application subclass created once per process; it initializes the Elvetec ad SDK at startup and
 * lazily creates one Google Analytics tracker shared by all screens.
 */
public class MyApplication extends MultiDexApplication
{
    //ElvetecSDK
    private ElvetecAdSdk mElvetecAdSdk = null;
    //GA
    private Tracker mTracker = null;

    /**
     * アプリケーション開始時に呼び出される
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        Log.d("", "ApplicationCreate");

        //ElvetecSDK初期化処理
        this.mElvetecAdSdk = ElvetecAdSdk.getInstance();
        // Runs at process start, before any activity exists, so getElvetecAdSdk returns an
        // initialized instance to every screen. It returns null only if called before this method
        // has run.
        this.mElvetecAdSdk.initialize(this);
    }

    /**
     * ElvetecSDKのインスタンスを返す
     * @return  ElvetecSDKのインスタンス
     */
    public ElvetecAdSdk getElvetecAdSdk()
    {
        return this.mElvetecAdSdk;
    }

    /**
     * アプリケーションを破棄する前に実行される。
     */
    @Override
    public void onTerminate()
    {
        Log.d("", "ApplicationTerminate");

        // レイアウトを削除
        deleteLayout();

        super.onTerminate();
    }

    /**
     * inflateで読み込んだlayoutを再帰的に削除
     */
    private void deleteLayout()
    {
        // Each listed layout is inflated afresh with no parent and then cleared. List positions 0
        // to 19 match the index printed in the log below; for example, 7 is
        // favorote_content_layout.
        ArrayList<View> layout_arrayList = new ArrayList<>();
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
        layout_arrayList.add(12, inflater.inflate(R.layout.question_fragment_layout, null));
        layout_arrayList.add(13, inflater.inflate(R.layout.question_list_content, null));
        layout_arrayList.add(14, inflater.inflate(R.layout.question_nend_content, null));
        layout_arrayList.add(15, inflater.inflate(R.layout.setting_fragment_layout, null));
        layout_arrayList.add(16, inflater.inflate(R.layout.top_fragment_layout, null));
        layout_arrayList.add(17, inflater.inflate(R.layout.tutorial_fragment_layout, null));
        layout_arrayList.add(18, inflater.inflate(R.layout.twitter_oauth_layout, null));
        layout_arrayList.add(19, inflater.inflate(R.layout.twitter_send_layout, null));

        for(int i = 0; i < layout_arrayList.size(); i++)
        {
            View view = layout_arrayList.get(i);
            cleanupView(view);
            Log.d("","View削除しました。"+ i);
        }
        layout_arrayList.clear();
        System.gc();
    }

    /**
     * Viewの参照をすべて削除する。
     * @param view  解放するView。解放先のViewを指定すれば配下のViewも全て解放する。
     */
    public void cleanupView(View view)
    {
        // The drawables are only detached. The layouts here are fresh copies, so their bitmaps come
        // from the resources' cache and are shared with the views on screen: they are not recycled.
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setImageDrawable(null);
        }

        // Viewのbackgroundを解放
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundResource(0);
        } else {
            view.setBackground(null);
        }

        // Depth-first: a group's own image and background are cleared before its children. Nested
        // groups recurse to any depth.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            final int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                cleanupView(viewGroup.getChildAt(i));
            }
        }
    }

    // Google Analytics取得
    synchronized public Tracker getDefaultTracker() {
        // The synchronized check creates the tracker from R.xml.global_tracker only once; every
        // later caller gets the same instance.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }
}
