package io.elvetec.ads.xwiread_sdk;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView for an ad's cushion page; pages it links to open in the same view.
 */
public class XWAWebView extends WebView {

    public XWAWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
    }
}
