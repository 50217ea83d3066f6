/*
 * WebViewClient that never renders pages itself: every link is sent to an outside app. It first
 * tries the stock Android browser component, then Chrome, then any app that handles ACTION_VIEW.
 * An optional listener is told before each jump. setKeywordscsv stores a keyword list in a public
 * field.
 */
package com.app.akaihuto;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

public class myWebViewClient extends WebViewClient{
	private static final String TAG = "myWebViewClient";
	private Context ctx;
	/**
	 * Notified before any browser launch; null means no callback.
	 */
	private OnClickSomeLinkListener OnClickSomeLinkListenerObj;
	public String keywordsIntentListCsv;

	
	public myWebViewClient(Context con){
		this.ctx = con;
	}
	
	public void setContext(Context c){
		this.ctx = c;
	}
	
    public static class OnClickSomeLinkListener {
        public void onClick() {};
    }
	
	public void setOnClickSomeLinkListener(OnClickSomeLinkListener lstnr){
		OnClickSomeLinkListenerObj = lstnr;
	}
	
	/**
	 * Replaces any earlier value: "a,b" is stored as "browserjump,a,b".
	 */
	public void setKeywordscsv(String keywordscsv){
		keywordsIntentListCsv = "browserjump,";
		keywordsIntentListCsv  += keywordscsv;
	}
	
	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.v(TAG, url);
		
		blowserJump(url);//ブラウザに飛ばす
		
		// Returning true stops the WebView from loading the URL after it has been handed off.
		return true; //webViewによるhtml表示はしない
	}
	
	public void rawJump(String url){
		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		// FLAG_ACTIVITY_NEW_TASK is needed when ctx is not an Activity, such as an application
		// context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.ctx.startActivity(intent);
	}
	
	public void blowserJump(String url){
		
		//WebViewに読み込まない場合分け。
		Log.v(TAG, url);
		
		if(this.OnClickSomeLinkListenerObj != null){
			OnClickSomeLinkListenerObj.onClick();
		}
		
		//標準のブラウザアプリを起動するインテントを作成
		Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		//標準のブラウザが起動するように指定
		intentBrowser.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
		intentBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// ブラウザを起動できるかチェック
		boolean canActivateBrowser = isIntentAvailable(intentBrowser);
		//起動できない場合の分岐
		if (canActivateBrowser) {
		    //ブラウザを起動
			Log.v(TAG, "標準ブラウザありました");
		    this.ctx.startActivity(intentBrowser);
		} else {
			Log.v(TAG, "標準ブラウザは起動できませんでいた。");
			Intent tmpintent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			tmpintent.setClassName("com.android.chrome", "com.google.android.apps.chrome.Main");
			tmpintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    canActivateBrowser = isIntentAvailable(tmpintent);
		    // Last fallback: an implicit view intent, where the try block catches the case in
		    // which no app can open the URL.
		    if(!canActivateBrowser){
				Log.v(TAG, "chromeがひらけませんでした。");

				Log.v(TAG, "上記のブラウザがないので、標準のブラウザをきどうします");
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					this.ctx.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.v(TAG, "開けるアプリがありませんでした。");
				}
		    }else{
		    	Log.v(TAG, "chromeありました");
		    	this.ctx.startActivity(tmpintent);
		    }
		    
		}		
		
	}
	

	/**
	 * Returns false when ctx or the intent is null; otherwise it is true when at least one
	 * activity matches with MATCH_DEFAULT_ONLY.
	 */
	public boolean isIntentAvailable(Intent intent) {
		if (ctx == null){
		
		}else{
			PackageManager packageManager = this.ctx.getPackageManager();
			if(intent!=null){
				List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	
				return list.size() > 0;
				
			}
		}
		return false;
	}

}
