/*
 * Builds the in-house ad wall screen. Each time the view is created, it records the current screen
 * on the hosting MainActivity and sends a Google Analytics screen view through the application's
 * shared tracker. It then inflates the layout and loads the URL supplied by the activity into a
 * WebView with JavaScript enabled.
 */
package com.app.akaihuto;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * 自社広告Wallを表示するFragment
 */
public class MyCompanyAdWallFragment extends Fragment {

    // MainActivity
    private MainActivity activity = null;
    // トラッカー
    private Tracker mTracker;

    /**
     * 自社広告Wallレイアウトを設定。ついでにActivityの現在の表示を設定
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException if this fragment is attached to any activity other
        // than MainActivity.
        activity = (MainActivity) getActivity();
        activity.CurrentView = "自社Wall";

        // Google Analytics
        MyApplication application = (MyApplication) activity.getApplication();
        // MyApplication builds the tracker once and reuses it, so the screen name set next stays
        // on it until another screen sets its own.
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("自社Wall画面");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // With attachToRoot false, the container only supplies layout params, and the fragment
        // manager adds the returned view itself.
        LinearLayout main_layout = (LinearLayout) inflater.inflate(R.layout.my_company_ad_wall_layout, container, false);

        // WebViewの設定
        WebView ad_wall_webview = (WebView) main_layout.findViewById(R.id.ad_wall_webview);
        // JavaScript is enabled before loadUrl so the page's scripts run on the first load.
        ad_wall_webview.getSettings().setJavaScriptEnabled(true);
        ad_wall_webview.loadUrl(activity.getActAdUrl());
        return main_layout;
    }
}
