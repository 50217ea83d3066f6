/*
 * Keeps one movie-reward ad object in static fields and hands it out through
 * AdfurikunShareInstance, rebuilding it whenever a different activity asks for it. Each new ad
 * object gets a listener for the SDK's playback events. When a movie starts, the listener pauses
 * the host activity's background music. After a failure or a close it restarts the music and shows
 * the current question's second hint in a popup. onPrepareSuccess sets playMovie to true, and the
 * flag is also read and written through getMoviePlaying and setMoviePlaying.
 */
package com.app.akaihuto;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.View;

import java.util.HashMap;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieRewardListener;
import jp.tjkapp.adfurikunsdk.moviereward.MovieRewardData;

public class AdfurikunInstance {
	private static AdfurikunMovieReward mReward = null;
	private static Activity contextActivity = null;
	public static MovieRewardData movieRewardData = null;
	public static boolean playMovie = false;
	/**
	 * Returns the ad object bound to attachActy, creating it when none exists or when the stored
	 * activity differs. A null argument destroys any earlier ad object, leaves contextActivity
	 * null and returns null.
	 */
	public static AdfurikunMovieReward AdfurikunShareInstance(Activity attachActy){
		// The comparison is by reference, so the same activity asking again reuses the existing ad
		// object instead of reloading it.
		if( contextActivity == null || contextActivity != attachActy){
			contextActivity = attachActy;
			if( mReward != null){
				// The old ad object was built with the previous activity, so it is destroyed and
				// cleared before a new one is created below.
				mReward.onDestroy();
				mReward = null;
			}
		}
		if( contextActivity != null && mReward == null ){
        	/* AdFurikunSDKの初期化	*/
        	mReward = new AdfurikunMovieReward(contextActivity.getResources().getString(R.string.AdfurikunID), contextActivity);
        	/* Listenerの設定 */
        	mReward.setAdfurikunMovieRewardListener(new AdfurikunMovieRewardListener() {
        		// This is read once, when the listener is built, so a later change to bgm_flag
        		// only counts after a new ad object is created. The default true means music
        		// handling is on unless the preference turns it off.
        		boolean bgm = PreferenceManager.getDefaultSharedPreferences(AdfurikunInstance.contextActivity.getApplicationContext()).getBoolean("bgm_flag", true);
        		@Override
        		public void onPrepareSuccess() {
        			Log.d("", "アドフリくん : 動画の再生が可能になりました。");
        			//動画再生準備完了
        			if( contextActivity instanceof MainActivity ){
        				MainActivity act = (MainActivity)AdfurikunInstance.contextActivity;
        				act.setOtherActivity(true);
        			}
        			playMovie = true;
        		}
        		@Override
        		public void onStartPlaying(MovieRewardData data) {
        			Log.d("", "アドフリくん : 動画の再生を開始します。");
        			//動画が再生される直前に呼ばれます。(この後すぐに動画が開始されます。)
        			
        			if( contextActivity instanceof MainActivity ){
        				MainActivity act = (MainActivity)AdfurikunInstance.contextActivity;
        				act.setOtherActivity(true);
        				// Music is paused only when the BGM setting is on and the player is
        				// currently playing.
        				if( bgm && act != null && act.mpPlayingSound()){
        					act.mpStop();
        				}
        			}
        		}
        		@Override
        		public void onFinishedPlaying(MovieRewardData data) {
        			Log.d("", "アドフリくん : 動画の再生が完了しました。");
        			//動画がリワード条件をみたした状態で再生完了となった時に呼ばれます。
        		}
        		@Override
        		public void onFailedPlaying(MovieRewardData data) {
        			Log.d("", "アドフリくん : 動画がの再生が失敗しました。");
        			if( contextActivity instanceof MainActivity ){
        				MainActivity act = (MainActivity)AdfurikunInstance.contextActivity;
        				act.setOtherActivity(true);
        				// On failure, music resumes if the setting is on and it is not already
        				// playing. The hint popup is shown even though the movie did not finish.
        				if( bgm && act != null && !act.mpPlayingSound()){
        					act.mpStart();
        				}
            			popupWindowMake(act);
        			}
        		}
        		@Override
        		public void onAdClose(MovieRewardData data) {
        			Log.d("", "アドフリくん : 動画のAcitivityが終了しました。");
        			// TexturView(実際に動画が再生されるView)が閉じられた時に呼ばれます。
        			if( contextActivity instanceof MainActivity ){
        				MainActivity act = (MainActivity)AdfurikunInstance.contextActivity;
        				act.setOtherActivity(true);
        				// Same music and popup handling as a failed playback, run when the movie
        				// view is closed.
        				if( bgm && act != null && !act.mpPlayingSound()){
        					act.mpStart();
        				}
        				popupWindowMake(act);
        			}
        		}
        	});
        }
		return mReward;
	}
	/**
	 * Finds the fragment tagged main_fragment and reads its page_id argument. It looks up that
	 * page's data and shows its hint2 entry, rendered as HTML under a heading, in the activity's
	 * shared popup. Nothing happens when the activity is null or the fragment is not a
	 * QuestionFragment.
	 */
	private static void popupWindowMake(final MainActivity activity ){
		if( activity != null ){
			Fragment f = activity.getSupportFragmentManager().findFragmentByTag("main_fragment");
			if( f != null && f instanceof QuestionFragment){
				final int m_page_id = f.getArguments().getInt("page_id");
				HashMap m_page_data = activity.getQuestionData(m_page_id);
				final CustomLayoutPopup ultimate_dialog = activity.getCustomLayoutPopup();
		    	ultimate_dialog.changeLayoutSize(330, 450);
				ultimate_dialog.setLayoutText(R.id.dialog_title, Html.fromHtml("＜ヒント2＞<BR><BR>" + m_page_data.get("hint2")));
		        // When the adenable preference is adoff (default adon), dialog_place_holder is
		        // made visible. Otherwise no visibility is recorded for it here.
		        SharedPreferences pref = activity.getSharedPreferences("DataSave", Context.MODE_PRIVATE);
		        String adenabled = pref.getString("adenable", "adon");
		        if( adenabled.equals("adoff")){
		        	ultimate_dialog.setLayoutVisiblity(R.id.dialog_place_holder, View.VISIBLE);
		        }
				ultimate_dialog.setLayoutClickListener(R.id.close_dialog, new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	if( activity != null ) activity.callSe(0);
	                    ultimate_dialog.dismiss();
	                }
	            });
				// rightSpace and look_hint are recorded as GONE before show(), so the popup builds
				// without them.
				ultimate_dialog.setLayoutVisiblity(R.id.rightSpace, View.GONE);
				ultimate_dialog.setLayoutVisiblity(R.id.look_hint, View.GONE);
				ultimate_dialog.show();
			}
		}
	}
	/**
	 * These package-private accessors read and write the same public playMovie flag.
	 */
	static boolean getMoviePlaying(){
		return playMovie;
	}
	static void setMoviePlaying(boolean play){
		playMovie = play;
	}
}
