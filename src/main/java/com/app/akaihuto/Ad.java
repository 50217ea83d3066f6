/*
 * Wraps three ad SDKs plus WebView pages behind string mode names. showBannerAd and
 * showBigBannerAd pick a provider by mode, build its view and add it to the given LinearLayout;
 * unknown modes only log. A context must be set first; the i-mobile and native paths use the
 * activity field, so they need setContextByActivity. Webview mode also needs setWebUrl and
 * setWebViewClient. initFullScreenAd registers and preloads interstitials with all three SDKs and
 * creates the FluctInterstitial, so it must run before showAdInterstitial.
 */
package com.app.akaihuto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;
import jp.co.voyagegroup.android.fluct.jar.FluctInterstitial;
import jp.co.voyagegroup.android.fluct.jar.FluctView;

import net.nend.android.NendAdInterstitial;
import net.nend.android.NendAdListener;
import net.nend.android.NendAdNative;
import net.nend.android.NendAdNativeClient;
import net.nend.android.NendAdNativeListener;
import net.nend.android.NendAdNativeViewBinder;
import net.nend.android.NendAdView;

@SuppressLint("SetJavaScriptEnabled")
public class Ad {
	private String TAG = "com.app.creature.Ad";
	/**
	 * The same client instance is set on every WebView banner this object creates.
	 */
	public myWebViewClient client;
	public 	Activity activity;
	public 	String         url;
	/**
	 * After setContextByActivity this is the same object as activity; after setContextByService
	 * the activity field keeps its earlier value, which is null unless an activity was set before.
	 */
	public 	Context        ctx  ;
	
	Ad( ){}
	
	public void setContextByActivity( Activity _a ){
		 activity= _a;
		 ctx     = _a;
	}
	public void setContextByService( Service s ){ ctx = s; }
	
	public void setWebUrl( String _url ){ url = _url; }
	public void setWebViewClient( myWebViewClient c ){ client = c; }
    
	
	
//-------------------------- 通常バナー
	public void showBannerAd( LinearLayout placeholder ,String mode ){
		// mode must be non-null, since equals is called on it; each branch reads its own resource
		// IDs for the standard banner size.
		Log.d(TAG,"bannermode = " +mode);
		if( mode.equals("nend") ){
			setNendBanner( placeholder, ctx.getResources().getInteger(R.integer.bannerNendSpotId), ctx.getResources().getString(R.string.bannerNendApiKey) );
		}else if( mode.equals("imobile") ){
			setImobileBanner( placeholder, ctx.getResources().getString(R.string.bannerImobilePid),
					                                    ctx.getResources().getString(R.string.bannerImobileMid),
					                                    ctx.getResources().getString(R.string.bannerImobileSid)	 );
		}else if( mode.equals("zucks") ){
			setZucksBanner( placeholder, ctx.getResources().getString(R.string.bannerFluctMediaid) );
		}else if( mode.equals("webview") ){
			// The URL is used unchanged; the big variant instead appends "&size=big", for example
			// "a?b=1" becomes "a?b=1&size=big", which relies on url already having a query string.
			setWebviewBanner( placeholder, url, 320,50 );
		}else{
			Log.d(TAG,"initBannerAdはスルーされました");
		}
	}
//-------------------------- 大きいバナー	
	public void showBigBannerAd( LinearLayout placeholder, String mode ){
		// Same dispatch as showBannerAd, but with the big-banner resource IDs and one extra mode,
		// "nendnative".
		Log.d(TAG,"bigbannermode = " +mode);
		if( mode.equals("nend") ){
			setNendBanner( placeholder,
					                       ctx.getResources().getInteger(R.integer.bigBannerNendSpotId),
					                       ctx.getResources().getString(R.string.bigBannerNendApiKey));
		}else if( mode.equals("imobile") ){
			setImobileBanner( placeholder, ctx.getResources().getString(R.string.bigBannerImobilePid),
					                                    ctx.getResources().getString(R.string.bigBannerImobileMid),
					                                    ctx.getResources().getString(R.string.bigBannerImobileSid)	 );
		}else if( mode.equals("zucks") ){
			setZucksBanner( placeholder, ctx.getResources().getString(R.string.bigBannerFluctMediaid) );
		}else if( mode.equals("webview") ){
			setWebviewBanner( placeholder, url+"&size=big", 300,250 );
		}else if( mode.equals("nendnative") ){
        	// The native layout is offered only through the big-banner path.
        	setNendNative(placeholder,ctx.getResources().getInteger(R.integer.nativeImageLargeId), ctx.getResources().getString(R.string.nativeImageLargeKey));				
		}else{
			Log.d(TAG,"initBigBannerAdはスルーされました");
		}
	}
	
	public void setNendBanner(LinearLayout placeholder, int spotid, String apikey){
    	NendAdView nendAdView = new NendAdView(ctx,spotid, apikey );
        nendAdView.setListener(new nendBannerCallback());
        // The view is added to the placeholder before loadAd, so it exists in the layout while the
        // request runs; results reach nendBannerCallback, which only logs.
        placeholder.addView(nendAdView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        nendAdView.loadAd();	    		   
	}
	
	public void setImobileBanner( LinearLayout placeholder, String pid, String mid, String sid  ){
		//アイモバイルサイトで登録したpid,mid,sidを記述
		ImobileSdkAd.registerSpotInline( this.activity ,pid, mid, sid);
		ImobileSdkAd.start(sid);
		FrameLayout imobileAdLayout = new FrameLayout(this.activity);
		FrameLayout.LayoutParams imobileAdLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	
		//広告の位置を画面の下部にしたい場合はGravity.BOTTOMを使用
		//上部にしたい場合はGravity.TOPを使用
		imobileAdLayoutParam.gravity = Gravity.BOTTOM | Gravity.CENTER;
	
		// Wrap-content FrameLayout pinned bottom-center inside the placeholder.
		placeholder.addView(imobileAdLayout, imobileAdLayoutParam);
		ImobileSdkAd.showAd(this.activity, sid, imobileAdLayout);	
	}
	
	public void setZucksBanner(LinearLayout placeholder,String mediaid){
		// Built from the application context, not the activity.
		FluctView adView = new FluctView(this.ctx.getApplicationContext(), mediaid );
		placeholder.addView(adView);
	}

	public void setWebviewBanner(LinearLayout placeholder,String url,int width, int height){
		WebView webview = new WebView( ctx );
		// The WebView fills the placeholder.
		placeholder.addView(webview,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		webview.setWebViewClient(client);
	    //webviewにJavaScriptを許可する
	    webview.getSettings().setJavaScriptEnabled(true);		
	    webview.loadUrl(url);
	}
//------------------------InterstitialAd    
	public void initFullScreenAd(){
		//アイモバイルの登録
		ImobileSdkAd.registerSpotFullScreen(activity , ctx.getResources().getString(R.string.interImobilePid),
				                                                                     ctx.getResources().getString(R.string.interImobileMid),
						                                                             ctx.getResources().getString(R.string.interImobileSid));
		// Started with the same sid it was registered under; the listener below only logs each
		// event.
		ImobileSdkAd.start(ctx.getResources().getString(R.string.interImobileSid));
		// Listenerのセット
		ImobileSdkAd.setImobileSdkAdListener(ctx.getResources().getString(R.string.interImobileSid), new ImobileSdkAdListener() {
            @Override
            public void onAdReadyCompleted() {
                Log.v(TAG, "setImobileSdkAdListener onAdReadyCompleted");
            }
            @Override
            public void onAdShowCompleted() {
            	Log.v(TAG, "setImobileSdkAdListener onAdShowCompleted");
            }
            @Override
            public void onAdCliclkCompleted() {
            	Log.v(TAG, "setImobileSdkAdListener onAdCliclkCompleted");
            }
            @Override
            public void onAdCloseCompleted() {
                Log.v(TAG, "setImobileSdkAdListener onAdCloseCompleted");
            }
            @Override
            public void onFailed(FailNotificationReason reason) {
                Log.v(TAG,reason.toString());
            }
        });
		
		//Nendの登録
		NendAdInterstitial.loadAd(ctx.getApplicationContext(), ctx.getResources().getString(R.string.interNendApiKey),ctx.getResources().getInteger(R.integer.interNendSpotId));
		// The completion listener only logs load results; nothing here retries a failed load.
		NendAdInterstitial.setListener(new 
		NendAdInterstitial.OnCompletionListener(){
		@Override
		public void onCompletion(NendAdInterstitial.NendAdInterstitialStatusCode status) {
			// 広告読み込みの完了通知
			switch (status) {
			case SUCCESS:
				Log.d("NEND:Interstital", "NEND:Interstital 成功");
				break;
			case INVALID_RESPONSE_TYPE:
				Log.d("NEND:Interstital", "NEND:Interstital 不明な広告タイプ");
				break;
			case FAILED_AD_REQUEST:
				Log.d("NEND:Interstital", "NEND:Interstital 広告取得失敗");
				break;
			case FAILED_AD_INCOMPLETE:
				Log.d("NEND:Interstital", "NEND:Interstital 広告取得未完了");
				break;
			case FAILED_AD_DOWNLOAD:
				Log.d("NEND:Interstital", "NEND:Interstital 広告画像取得失敗");
				break;
			}
		} 
		});
		// This field is assigned only here, so showAdInterstitial("zucks") needs initFullScreenAd
		// to have run.
		interstitial = new FluctInterstitial(this.ctx.getApplicationContext(), ctx.getResources().getString(R.string.interFluctMediaid));
		interstitial.setFluctInterstitialCallback(new InterstitialCallback());
	}    
	private FluctInterstitial  interstitial;
	
	/**
	 * fullMode must be non-null; the modes match the names used by the banner methods except that
	 * there is no webview here.
	 */
	public  void showAdInterstitial(String fullMode){
		Log.d(TAG,fullMode);
		if(fullMode.equals("zucks"))      { interstitial.showIntersitialAd();}
		else if( fullMode.equals("nend") ){
			// The show result is only logged; a not-ready ad is not retried or replaced by another
			// provider.
			NendAdInterstitial.NendAdInterstitialShowResult result =  NendAdInterstitial.showAd(this.activity, ctx.getResources().getInteger(R.integer.interNendSpotId));
			switch(result)
			{
			case AD_SHOW_SUCCESS:
				// 表示成功
				Log.d("NEND:Interstital", "NEND:Interstital [Show] 表示成功");
				break;
			case AD_LOAD_INCOMPLETE:
				// ロードが完了していない
				Log.d("NEND:Interstital", "NEND:Interstital [Show] ロードが完了していない");
				break;
			case AD_REQUEST_INCOMPLETE:
				// 抽選が正常完了していない
				Log.d("NEND:Interstital", "NEND:Interstital [Show] 抽選が正常完了していない");
				break;
			case AD_DOWNLOAD_INCOMPLETE:
				// WebViewのロードが完了していない
				Log.d("NEND:Interstital", "NEND:Interstital [Show] WebViewのロードが完了していない");
				break;
			case AD_FREQUENCY_NOT_RECHABLE:
				// フリークエンシーカウントに到達していない
				Log.d("NEND:Interstital", "NEND:Interstital [Show] フリークエンシーカウントに到達していない");
				break;
			case AD_SHOW_ALREADY:
				// 既に表示されている
				Log.d("NEND:Interstital", "NEND:Interstital [Show] 既に表示されている");
				break;
			}
		}else if(fullMode.equals("imobile")){ImobileSdkAd.showAd(this.activity, ctx.getResources().getString(R.string.interImobileSid));}
		else{Log.d(TAG,"showAdInterstitialはスルーされました");}
	}	

    /**
     * Only logs: each known error gets its own line, then the SDK message is logged for every
     * failure; click and dismiss do nothing.
     */
    private final class nendBannerCallback implements NendAdListener {
        @Override
        public void onFailedToReceiveAd(final NendAdView nendAdView) {
            final NendAdView.NendError nendError = nendAdView.getNendError();
            switch (nendError) {
                case INVALID_RESPONSE_TYPE:
                    // 解析不能なタイプ
                    Log.d(TAG,"NEND--onFailedToReceiveAd::INVALID_RESPONSE_TYPE");
                    break;
                case FAILED_AD_DOWNLOAD:
                    // 広告画像DL失敗
                    Log.d(TAG,"NEND--onFailedToReceiveAd::FAILED_AD_DOWNLOAD");
                    break;
                case FAILED_AD_REQUEST:
                    // 広告情報取得失敗
                    Log.d(TAG,"NEND--onFailedToReceiveAd::FAILED_AD_REQUEST");
                    break;
                case AD_SIZE_TOO_LARGE:
                    // 広告サイズ大き過ぎ
                    Log.d(TAG,"NEND--onFailedToReceiveAd::AD_SIZE_TOO_LARGE");
                    break;
                case AD_SIZE_DIFFERENCES:
                    // 広告画像サイズ不一致
                    Log.d(TAG,"NEND--onFailedToReceiveAd::AD_SIZE_DIFFERENCES");
                    break;
            }
            Log.e(TAG, nendError.getMessage());
        }

        @Override
        public void onReceiveAd(final NendAdView nendAdView) {
            Log.d(TAG,"NEND--onReceiveAd");
        }

        @Override
        public void onClick(final NendAdView nendAdView) {
 
        }

        @Override
        public void onDismissScreen(final NendAdView nendAdView) {
 
        }
    }

    /**
     * Maps integer status codes to the names in its log strings for logging only; any other code
     * is logged as its raw number.
     */
    private final class InterstitialCallback implements FluctInterstitial.FluctInterstitialCallback {

        String TAG = "InterstitialCallback";

        @Override
        public void onReceiveAdInfo(final int status) {            
            
            switch (status){
            case 0:
                Log.v(TAG, "FluctInterstitial.STATUS_DISPLAY_DONE");
                break;
            case 1:
            	Log.v(TAG, "FluctInterstitial.STATUS_AD_TAP");
                break;
            case 2:
                Log.v(TAG, "FluctInterstitial.STATUS_AD_CLOSE");
                break;
            case 3:
                Log.v(TAG, "FluctInterstitial.STATUS_AD_RATE_CANCEL");
                break;
            case 4:
                Log.v(TAG, "FluctInterstitial.STATUS_NETWORK_ERROR");
                break;
            case 5:
                Log.v(TAG, "FluctInterstitial.STATUS_MEDIA_ID_ERROR");
                break;
            case 6:
                Log.v(TAG, "FluctInterstitial.STATUS_NONE_DATA");
                break;
            case 7:
                Log.v(TAG, "FluctInterstitial.STATUS_SIZE_ERROR");
                break;
            case 8:
                Log.v(TAG, "FluctInterstitial.STATUS_AD_INFO_ERROR");
                break;
            case 100:
                Log.v(TAG, "FluctInterstitial.STATUS_ANOTHER_ERROR");
                break;
            default :
            	Log.v(TAG, "FluctInterstitial.other stat=" + status);
            }
        }       
        
    }	
	
	//------------------------ ネイティブ広告   
	private void setNendNative(LinearLayout placeholder, int spotid, String apikey){
		// The large-image native layout is inflated from the activity, and the binder maps its
		// image, title and PR view ids for the SDK to fill.
		final LinearLayout nendNative = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.nend_native_image_large,null);
		final NendAdNativeViewBinder builder = new NendAdNativeViewBinder.Builder()
		 .adImageId(R.id.prImage)
		 .titleId(R.id.prShort)
		 .prId(R.id.prTitle, NendAdNative.AdvertisingExplicitly.PR)
		 .build();
		 
		 final NendAdNativeClient nendClient = new NendAdNativeClient(activity, spotid, apikey);
		 nendClient.loadAd(nendNative,builder);
		 nendClient.setListener(new NendAdNativeListener() {
		 private NendAdNative getAd;
		 
		 @Override
		 public void onReceiveAd(NendAdNative ad, NendAdNativeClient.NendError nendError) {
		 // On success the ad is kept for redisplay and bound into the layout. On failure it
		 // requests again at once, with no count or delay between attempts.
		 if (nendError == null) {
		 Log.i(getClass().getSimpleName(), "広告取得成功");
		 getAd = ad;
		 nendNative.setBackgroundColor(Color.BLACK);
		 ad.intoView(nendNative, builder);
		 } else {
		 Log.i(getClass().getSimpleName(), "広告取得失敗 " + nendError.getMessage());
		 nendClient.loadAd(nendNative,  builder);
		 }
		 }
		 
		 @Override
		 public void onClick(NendAdNative ad) {
		 Log.i(getClass().getSimpleName(), "クリック");
			 // Marks the activity as leaving for another screen; the cast requires activity to be
			 // a MainActivity.
			 if(activity!=null) ((MainActivity) activity).setOtherActivity(true); 
		 }
		 
		 @Override
		 public void onDisplayAd(Boolean result) {
		 Log.i(getClass().getSimpleName(), "広告表示 = " + result);
		 nendNative.setBackgroundColor(Color.BLACK);
		 boolean onceDisp = true;
		 if (onceDisp) {
		 // Rebinds the stored ad when one arrived, otherwise asks for a new one.
		 if (getAd != null) {
		 getAd.intoView(nendNative, builder);
		 } else {
		 nendClient.loadAd(nendNative, builder);
		 }
		 }
		 }
		 
		 });

	    // Added to fill the placeholder right away, before any ad is received; the black
	    // background is only set once an ad arrives.
	    if(nendNative!=null) placeholder.addView( nendNative,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				 
	}	
		
	
}
