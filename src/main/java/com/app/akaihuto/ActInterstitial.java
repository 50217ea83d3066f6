/*
 * Shows a delayed ad overlay, or hands off to InterstitialSave, based on per-position settings in
 * the "DataSave" preferences. Two static fields hold the activity and the overlay view between
 * calls, and destroyActAd resets both. After a delay read from "showsec", the popup runs only if
 * the activity's interstitial flag is set. The value stored under appearPosition then decides:
 * "actintestitial" builds a WebView overlay, and any other value except "off" is passed to
 * InterstitialSave.
 */
package com.app.akaihuto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ActInterstitial {
	/**
	 * Set only when null, so later calls with another activity keep using the first one until
	 * destroyActAd runs.
	 */
	public static MainActivity	_actAdContext=null;
	/**
	 * Inflated once and reused; the close button nulls it after removal, so the next call inflates
	 * a fresh layout.
	 */
	public static LinearLayout _actad_Linear =null;

	ActInterstitial(){}

	public static void destroyActAd(){
		_actAdContext=null;
		_actad_Linear=null;
	}

	
	public static void showActpopup(MainActivity activity,Ad m_ad,final String  appearPosition){
		if(_actAdContext==null) _actAdContext=activity;
		
		if(_actad_Linear==null) {
			_actad_Linear = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.actad_layout, null);
		}
				
		Log.d("","showActpopup");
		
		SharedPreferences data = _actAdContext.getSharedPreferences("DataSave",Context.MODE_PRIVATE);
		// Seconds, default 0; for example 1.5 becomes 1500 ms at the postDelayed call, where the
		// long cast drops any fractional millisecond.
		final float showsec   = data.getFloat("showsec", 0);
		
	
	
	    // A Handler built with no arguments uses the calling thread's Looper, so the Runnable runs
	    // on that thread.
	    Handler handler = new Handler();
	    handler.postDelayed(new Runnable() {
	        public void run() {
	        	// 画面生成
	    		SharedPreferences data = _actAdContext.getSharedPreferences("DataSave",Context.MODE_PRIVATE);
	    		if (_actAdContext.getIntestitialFlag()==true) {
	    			if(data.getString(appearPosition,"off").equals("actintestitial")){
	    				// Can be null here if destroyActAd or the close button ran during the
	    				// delay; the overlay is then skipped, but the flag is still cleared.
	    				if(_actad_Linear!=null){
	    				// とじるボタン
	    				ImageView closebutton = (ImageView)_actad_Linear.findViewById(R.id.actad_close_button);
	    				closebutton.setOnClickListener(new View.OnClickListener() {
	    					@Override
	    					public void onClick(View v) {
	     						if(_actad_Linear!=null) _actAdContext.callSe(0);
	     						// Fades the overlay, removes it from main_relative and nulls the
	     						// field so a later call inflates a new layout.
	     						if(_actad_Linear!=null){
	    	        				RelativeLayout all_root = (RelativeLayout) _actAdContext.findViewById(R.id.main_relative);
	    	        				// animation
	    	        				Animation anim = AnimationUtils.loadAnimation(_actAdContext.getApplicationContext(), R.anim.fade_out);
	    	        				_actad_Linear.startAnimation(anim);
	    	        				all_root.removeView(_actad_Linear);
	    	        				_actad_Linear=null;
	    	        			}
	    						
	    					}
	    				});
	    				// Webview処理
	    				WebView new_webview = (WebView)_actad_Linear.findViewById(R.id.actad_webview);
	    				SharedPreferences dat = _actAdContext.getSharedPreferences("DataSave",Context.MODE_PRIVATE);
	    				SharedPreferences def = PreferenceManager.getDefaultSharedPreferences(_actAdContext);
	    				myWebViewClient client = new myWebViewClient(_actAdContext);
	    				// Comma-separated keyword list for the client, empty when the key is
	    				// missing.
	    				client.setKeywordscsv(dat.getString("adurlkeywords",""));
	    				new_webview.setWebViewClient(client);
	    				
	    			    //webviewにJavaScriptを許可する
	    			    new_webview.getSettings().setJavaScriptEnabled(true);
	    				// web表示
	           		 	   	String url = "https://"+dat.getString("domain", "")+"/akaihuto/actad.php?"
	    						+ "os="+"android"+"&"
	    						+ "aid="+30036+"&"
	    						+ "version="+Constraint.VERSION+"&unique_id="+def.getString("advertiginID", "");
	    					// Missing "domain" or "advertiginID" values become empty strings in
	    					// the URL.
	    					new_webview.loadUrl(url);
	    				
	        				RelativeLayout all_root = (RelativeLayout) _actAdContext.findViewById(R.id.main_relative);
	     					// The overlay is added to fill main_relative before its fade-in
	     					// starts.
	     					all_root.addView(_actad_Linear,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
	    			       
		    		        // animation
		    		        Animation anim = AnimationUtils.loadAnimation(_actAdContext.getApplicationContext(), R.anim.fade_in);
		    		        _actad_Linear.startAnimation(anim);
	    				}
	    			}else{
	    				// Only when m_ad is non-null is the stored mode, such as "nend", passed on
	    				// as the mode string.
	    				if(!data.getString(appearPosition,"off").equals("off")){
		    				if(m_ad!=null) InterstitialSave.showInterstital(_actAdContext, data.getString(appearPosition,"off"));
	    				}
	    			}
	    			// Cleared whichever branch ran, so each set of the flag allows one popup.
	    			_actAdContext.setIntestitialFlag(false);
	    		}
	        }
	    }, (long) (1000 * showsec) );
	}	
}
