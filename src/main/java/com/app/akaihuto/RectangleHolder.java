/*
 * Keeps one banner container per activity in static fields. rectangleInstance returns the cached
 * LinearLayout while the same activity asks for it. When a new container is built, it is filled
 * once by showBigBannerAd. That call uses the Ad saved in AdSaveInstance when one exists, else a
 * new Ad set up with the activity and the keyword filter.
 */
package com.app.akaihuto;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.LinearLayout;

public class RectangleHolder {
	private static LinearLayout rectangleView = null;
	private static Activity contextActivity = null;

	public static LinearLayout rectangleInstance(Activity activity) {
		// A request from a different activity drops the cached view, so a view built for one
		// activity is not handed to another.
		if (contextActivity == null || contextActivity != activity) {
			contextActivity = activity;
			if (rectangleView != null) rectangleView = null;
		}
		if(rectangleView == null){
			rectangleView = new LinearLayout(contextActivity);

			SharedPreferences data_save = contextActivity.getSharedPreferences("DataSave", Context.MODE_PRIVATE);
			// 広告インスタンス生成
			Ad ad = AdSaveInstance.getAdInstance();
			if(ad == null) {
				ad = new Ad();
				myWebViewClient client = new myWebViewClient(contextActivity);
				client.setKeywordscsv(data_save.getString("adurlkeywords", ""));  //ここでNGキーワード設定
				ad.setContextByActivity(contextActivity);
				ad.setWebViewClient(client);
			}
			// bigbannermode chooses the banner type and defaults to "nend".
			ad.showBigBannerAd(rectangleView, data_save.getString("bigbannermode", "nend"));
		}
		return rectangleView;
	}
}
