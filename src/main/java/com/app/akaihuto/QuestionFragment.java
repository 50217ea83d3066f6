/*
 * Displays one puzzle question inside MainActivity. It loads the question record for the page id
 * passed in the arguments and shows its title, image and explanation text. From this screen the
 * user can answer, open hints, favorite the question or go back. A typed answer is checked by
 * checkAnswerCorrect, then answerFlash fades a full-screen white or black overlay in and out and
 * shows a result popup; a correct answer marks the page cleared and switches to the explanation.
 * Hints go through showHintDialog, which shows hint 1 after a configurable delay and gates hint 2
 * behind whichever video or interstitial ad provider the "moviead" setting names. Settings are
 * read from the "DataSave" preferences, and the host activity supplies the question data, the
 * read, clear and favorite flags, sound effects and one shared CustomLayoutPopup that the hint and
 * result screens reuse.
 */
package com.app.akaihuto;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ad_stir.videoreward.AdstirVideoReward;
import com.ad_stir.videoreward.AdstirVideoRewardListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.mocoplex.adlib.AdlibManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;

import net.nend.android.NendAdNative;
import net.nend.android.NendAdNative.AdvertisingExplicitly;
import net.nend.android.NendAdNativeClient;
import net.nend.android.NendAdNativeClient.NendError;
import net.nend.android.NendAdNativeListListener;
import net.nend.android.NendAdNativeListener;
import net.nend.android.NendAdNativeViewBinder;

/**
 * The host must be a MainActivity, because onAttach casts the attaching activity to it; the
 * arguments must hold "page_id" and "before_fragment" before onCreateView runs.
 */
public class QuestionFragment extends Fragment {

	/**
	 * Set in onAttach and set back to null in onDetach, which is why the click handlers test it
	 * before calling callSe.
	 */
	private MainActivity  activity = null;
	/**
	 * Ad helper taken from the activity in onCreateView; the hint flow uses it only as an
	 * interstitial fallback when a video ad cannot be played.
	 */
	private Ad            m_ad = null;
	/**
	 * Question record from activity.getQuestionData; the keys read here are title, detail, image,
	 * answer, hint1 and hint2. It is emptied and dropped in onDestroyView.
	 */
	private HashMap       m_page_data;
	/**
	 * Explanation text view; visible only while detail_mode is true, and always toggled together
	 * with question_image.
	 */
	private TextView      answer_text;
	private ImageView     question_image;
	private LinearLayout  main_layout;
	private LinearLayout  actad_Linear;
	/**
	 * Page key from the "page_id" argument; used to fetch the record, to update the read, clear
	 * and favorite flags, and in the result popup titles.
	 */
	private int           m_page_id;
	/**
	 * Screen to return to: 6 sends the back button to FavoriteFragment, any other value to
	 * QuestionListFragment.
	 */
	private int           m_before_fragment;
	/**
	 * false shows the question image and true shows the explanation; the answer button flips it
	 * only once the page is cleared.
	 */
	private boolean       detail_mode;
	/**
	 * One popup instance owned by the activity. It is reconfigured before every show (size
	 * 330x450, title, close and look_hint listeners, look_hint and rightSpace visibility), so each
	 * caller must set every element it depends on rather than relying on the previous use.
	 */
	CustomLayoutPopup     popup_final_dialog;
	private Tracker       mTracker;
	/**
	 * Created in onCreateView only when "moviead" is "adstir"; stays null for other settings or
	 * when load() throws. The lifecycle methods below forward to it only when non-null.
	 */
	private AdstirVideoReward adstirVideoReward;
	/**
	 * Set only for the "zucks3d" setting; the Zucks branch of the hint 2 button does nothing
	 * further when it is null.
	 */
	private AdlibManager adlib_manager;
	/**
	 * Shared instance used only for the "adfurikun" setting.
	 */
	private AdfurikunMovieReward adfuriReward;
	/**
	 * Built in the constructor so that it exists before onCreateView registers it with the Adstir
	 * instance; apart from logging, only onReward and onClose do any work.
	 */
	private AdstirVideoRewardListener listener;	/** 報酬獲得フラグ */
	/**
	 * Set by the Adstir reward callback; onResume logs it and resets it to false so that each
	 * reward is handled once.
	 */
	private boolean isRewarded = false;
	/**
	 * Local copy of AdfurikunInstance's playing flag; the adfurikun hint path reads it and writes
	 * it back.
	 */
	private boolean getAdfuriData;

	/**
	 * コンストラクタ：動画広告のリスナーを生成する
	 */
	public QuestionFragment(){
		//動画広告
		listener = new AdstirVideoRewardListener() {
            
            // 動画の準備が終わった際に呼ばれる
            public void onLoad(int spotNo) {
                // The load, failure, start and finish callbacks only log; hint 2 appears from
                // onClose, not from onFinished.
                Log.d("Adstir", "onLoad");
            }
 
            // 動画の準備が失敗した際に呼ばれる
            public void onFailed(int spotNo) {
                Log.d("Adstir", "onFailed");
            }
 
            // 動画の再生が開始された際に呼ばれる
            public void onStart(int spotNo) {
                Log.d("Adstir", "onStart");
            }
 
            // 動画の再生が開始できなかった際に呼ばれる
            public void onStartFailed(int spotNo) {
                Log.d("Adstir", "onStartFailed");
            }
 
            // 動画の再生が完了した際に呼ばれる
            public void onFinished(int spotNo) {
                Log.d("Adstir", "onFinished");
            }
 
            // 動画の再生が完了して、報酬の付与が行われたかどうかを示すメソッド（任意実装）
            public void onReward(int spotNo) {
                // Records the reward; nothing else here depends on it, and onResume clears it.
                isRewarded = true;
                Log.d("Adstir", "onReward");
            }
 
            // 動画の再生が完了して、報酬の付与が行われなかったかどうかを示すメソッド（任意実装）
            public void onRewardCanceled(int spotNo) {
                Log.d("Adstir", "onRewardCanceled");
            }
            
 
            // 動画が閉じた際に呼ばれる（任意実装）
            public void onClose(int spotNo){
            	Log.d("Adstir", "onClose");
    			// On close, stores the current time under "ultimate_time" in the default
    			// preferences and then shows hint 2. The hint 1 button reads that timestamp back
    			// when it works out the elapsed time.
    			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
    			SharedPreferences dataSave = activity.getSharedPreferences("DataSave", Context.MODE_PRIVATE);
    			
    			//現在の時間を記録
    			sp.edit().putLong("ultimate_time", System.currentTimeMillis()).commit();	
    			
    			// Reconfigures the shared popup as the hint 2 screen, with the same steps as the
    			// other hint 2 paths in showHintDialog.
    			final CustomLayoutPopup ultimate_dialog = popup_final_dialog;
    			ultimate_dialog.changeLayoutSize(330, 450);
    			ultimate_dialog.setLayoutText(R.id.dialog_title, Html.fromHtml("＜ヒント2＞<BR><BR>" + m_page_data.get("hint2")));
    			// The place holder is shown only when "adenable" is exactly "adoff"; a missing key
    			// defaults to "adon" here, so it stays as the layout leaves it.
    			if(dataSave.getString("adenable", "adon").equals("adoff")){
    				ultimate_dialog.setLayoutVisiblity(R.id.dialog_place_holder,  View.VISIBLE); 
    			}
    			ultimate_dialog.setLayoutClickListener(R.id.close_dialog, new OnClickListener(){
    				@Override
    			    public void onClick(View v) {
    					if (activity != null) activity.callSe(0); //メインアクティビティーのＳＥを流す
    					ultimate_dialog.dismiss();	
    			    }
    			});  
    			// Hint 2 is the last hint, so the next-hint button and its spacer are removed.
    			ultimate_dialog.setLayoutVisiblity(R.id.look_hint, View.GONE); 
    			ultimate_dialog.setLayoutVisiblity(R.id.rightSpace, View.GONE);
    					
    			ultimate_dialog.show();
            }
            
        };
	}
	
	/**
	 * Fragment生成時のコールバック
	 * レイアウトとの関連付けなど
	 */
	@Override
	public void onAttach(Activity contextActivity) {
		super.onAttach(contextActivity);
		// The cast fails with a ClassCastException if the fragment is attached to any other
		// activity type.
		activity = (MainActivity)contextActivity;
		// Tells the activity which screen is current; 3 is the value this screen reports.
		activity.setNowFragment(3);
	}
	/**
	 * Fragment生成時のコールバック
	 */
	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// Runs on every view creation, so each time the view is rebuilt the screen name is updated
		// and a new analytics screen hit is sent.
		super.onCreateView(inflater, container, savedInstanceState);
		activity.CurrentView = "コンテンツ";
		//Googleanalytics
		MyApplication application = (MyApplication)activity.getApplication();
		// The tracker comes from the application object, which therefore has to be MyApplication.
		mTracker = application.getDefaultTracker();
		mTracker.setScreenName("コンテンツ画面");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
        // May be null; every later use of m_ad checks for that first.
        m_ad = activity.getAd();
 
        //ポップアップの準備をする
        popup_final_dialog   = activity.getCustomLayoutPopup();

        //選択されたページのキー番号を受け取る
        m_page_id = getArguments().getInt("page_id");		
		// Bundle.getInt returns 0 for a missing key, so a bundle without "before_fragment" returns
		// to the question list. getArguments() itself must not be null.
		m_before_fragment = getArguments().getInt("before_fragment");
		//キーから設問データを受け取る
        m_page_data = activity.getQuestionData(m_page_id);
        
        //題目表示モードにする：解説表示モードじゃない
        detail_mode = false;
        
        // Opening the page is enough to mark it as read; this happens before the layout is
        // inflated.
        activity.updateReadFlag(m_page_id);

		// xmlからviewを組み立てる
		main_layout = (LinearLayout) inflater.inflate(R.layout.question_fragment_layout, container, false);
		
		//もどるボタンを設定
		ImageView back_button = (ImageView)main_layout.findViewById(R.id.back_button);
		// Plays the sound effect and, unless "returnlistad" is "off", raises the activity's
		// interstitial flag before swapping fragments. A missing key counts as "off".
		back_button.setOnClickListener(new OnClickListener(){
			@Override
		    public void onClick(View v) {
				if (activity != null) {
					activity.callSe(0); //メインアクティビティーのＳＥを流す
				    SharedPreferences dataSave = activity.getSharedPreferences("DataSave", Context.MODE_PRIVATE);
					// Any value other than "off" turns the flag on; the value itself is not passed
					// to the activity.
					String back_adenable = dataSave.getString("returnlistad", "off"); 
					if(!back_adenable.equals("off")){
			    		activity.setIntestitialFlag(true);
					} 
				}
				
    			// The replacement is tagged "main_fragment" in R.id.main_place, so it takes this
    			// fragment's place in the same container.
    			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
    			Fragment new_fragment;
				//お気に入りリストに戻す
				if(m_before_fragment == 6){
					new_fragment = new FavoriteFragment();	
				}else{//通常なら一覧に戻す
	    			new_fragment = new QuestionListFragment();	
	    			//リストを開いてた時の情報をコピーする
	    			Bundle bundle = getArguments();
	    			new_fragment.setArguments(bundle);
				}
				//前のフラグメントを切り替える
    			ft.replace(R.id.main_place,new_fragment,"main_fragment");
    			// 変更を反映する
    			ft.commit();
		    }
		});
		
		// Loaded from assets on every view creation; createFromAsset throws if the font file is
		// missing from the assets folder.
		Typeface originFont = Typeface.createFromAsset(activity.getAssets(), "HGRSKP.TTF");

		//No.とか問題番号の表示
		TextView comment = (TextView)main_layout.findViewById(R.id.comment);
		comment.setTypeface(originFont);
		// A missing title falls back to a fixed placeholder before its length is measured, so the
		// size rules below never see null.
		String comment_text = (String)m_page_data.get("title");
		if(comment_text == null){
		comment_text = "ノーコメント";}
		// Titles of 12 or more characters get 11sp and titles of 6 to 11 get 12sp; shorter ones
		// keep the layout's size. For example, the 6-character fallback gets 12sp.
		if(comment_text.length()>=12){
			comment.setTextSize(11);
		}
		else if(comment_text.length()>= 6 && comment_text.length()<12){
			comment.setTextSize(12);
		}
		
		comment.setText(comment_text);
		    		
		//問題画像を読み込んで表示する
		question_image = (ImageView)main_layout.findViewById(R.id.question_image);
		// Loads "<image>.png" from app storage; a missing or unreadable file leaves the view
		// without a bitmap rather than failing the screen.
		ImageSetImageView(question_image, ".png");
		
		String detail_text = (String)m_page_data.get("detail");		
		// Turns the HTML line breaks in the stored explanation into newlines; a null explanation
		// stays null here and is then replaced by the fixed "no answer" message.
		String replace_text = detail_text == null ? null : detail_text.replaceAll("<br />","\n");
        //答え表示領域のテキストを設定
		if(replace_text == null){
			replace_text = "答えがありません。";
		}
		answer_text = (TextView)main_layout.findViewById(R.id.answer_text);
		answer_text.setText(replace_text);
		answer_text.setTypeface(originFont);
		answer_text.setTextSize(18);
		// Page 91 alone uses 15sp instead of 18sp for the explanation text.
		if(m_page_id==91){
			answer_text.setTextSize(15);
		}
		answer_text.setTextColor(Color.BLACK);

		
		//お気に入りボタンを設定
		ImageView favorite_button = (ImageView)main_layout.findViewById(R.id.favorite_button);
		favorite_button.setOnClickListener(new OnClickListener(){
			@Override
		    public void onClick(View v) {
				if (activity != null) activity.callSe(0); //メインアクティビティーのＳＥを流す

				// Each tap calls updateFavoriteFlag and shows the toast, with no check for whether
				// the page is already a favorite.
				activity.updateFavoriteFlag(m_page_id);
				Toast.makeText(activity.getApplicationContext(), "お気に入りに登録しました！", Toast.LENGTH_LONG).show();
		    }
		});
		
		
		//ヘルプボタンを設定
		ImageView help_button = (ImageView)main_layout.findViewById(R.id.help_button);
		// Shows a dialog whose message comes from "snsalertstr" (empty if unset). Its positive
		// button starts the OAuth web view when either stored token is empty, otherwise it opens
		// CustomTwitterDialog.
		help_button.setOnClickListener(new OnClickListener(){
			@Override
		    public void onClick(View v) {
		    	SharedPreferences dataSave = activity.getSharedPreferences("DataSave", Context.MODE_PRIVATE);
		    	String sns_str = dataSave.getString("snsalertstr", "");
				//SNS投稿を促すダイアログ
				final CustomDialog sns_dialog = new CustomDialog();
				sns_dialog.setMessage(sns_str);
				sns_dialog.setPositive_text("twitterでつぶやく");
				sns_dialog.setPositiveClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (activity != null) activity.callSe(0); //メインアクティビティーのＳＥを流す
						dialog.dismiss();
				    	//もしTwitter連携されていなければ、連携画面に遷移する。されていればダイアログを表示する
				    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
						String access_token = sp.getString("twitter_access_token", "");
						String access_token_secret = sp.getString("twitter_access_token_secret", "");
						//アクセストークンがなければ連携画面を表示
						if(access_token.equals("") || access_token_secret.equals("")){
							// TwitterOauthWebviewActivityを呼び出して連携する
							Intent intent = new Intent(activity.getApplicationContext(),TwitterOauthWebviewActivity.class);
							// The result for request code 2 goes to the activity's
							// onActivityResult, not to this fragment.
							activity.startActivityForResult(intent, 2);
						}else{
							// 連携済みの場合
							//すでに連携済みであるダイアログを表示
							final CustomTwitterDialog  new_dialog = new CustomTwitterDialog();
							new_dialog.show(activity.getSupportFragmentManager(), "twitter_dialog");
						}
					}
				});
				sns_dialog.setNegative_text("閉じる");
				// Reuses the tag "twitter_dialog", which the already-linked dialog above also
				// uses.
				sns_dialog.show(activity.getSupportFragmentManager(), "twitter_dialog");
		    }
		});
		
		
		//解答ボタンを設定
		ImageView answer_button = (ImageView)main_layout.findViewById(R.id.answer_button);
		// For a cleared page the button toggles between image and explanation. Otherwise it opens
		// an answer form whose submit button runs checkAnswerCorrect and then answerFlash(0) or
		// answerFlash(1).
		answer_button.setOnClickListener(new OnClickListener(){
			@Override
		    public void onClick(View v) {
				if (activity != null) activity.callSe(0); //メインアクティビティーのＳＥを流す
				//もし解答済みならばそのまま解説へ
				if(activity.checkClear(m_page_id)){
					detail_mode = !detail_mode;
					if(detail_mode){
						question_image.setVisibility(View.GONE);
						answer_text.setVisibility(View.VISIBLE);
					}
					else{
						question_image.setVisibility(View.VISIBLE);
						answer_text.setVisibility(View.GONE);
					}		
				}
				else{//もし未解答ならば答えの比較をする
					//回答フォームの表示
					final CustomLayoutPopup answer_dialog = new CustomLayoutPopup(R.layout.answer_dialog_layout, activity, 308, 350);
					answer_dialog.setLayoutText(R.id.dialog_title, "答えを入力してください");
					//キーボードを閉じるようにする
					answer_dialog.setLayoutClickListener(R.id.dialog_root_view, new OnClickListener(){
						@Override
					    public void onClick(View v) {
					        InputMethodManager inputMethodManager =(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					    }
					});
					//回答をするボタンのリスナーを設定
					answer_dialog.setLayoutClickListener(R.id.answer_button, new OnClickListener(){
						@Override
					    public void onClick(View v) {							
							if (activity != null) activity.callSe(0); //メインアクティビティーのＳＥを流す
							
							//そこからRoot要素に到達するまで先祖要素を辿る
							ViewGroup parent = (ViewGroup)v.getParent();
							while(parent.getParent() != null && parent.getId() != R.id.dialog_root_view){
								parent = (ViewGroup)parent.getParent();
							}
							
							EditText answer_text = (EditText)parent.findViewById(R.id.answer_text);
							// Empty input opens a warning dialog and keeps the answer form open;
							// only a non-empty answer dismisses the form before checking.
							if(answer_text.getText() == null || answer_text.getText().equals("") || answer_text.getText().length()==0){
								//解答が入力されていなかったら警告を出す
								final CustomDialog no_text_dialog = new CustomDialog();
								no_text_dialog.setPositive_text("閉じる");
								no_text_dialog.setMessage("解答が入力されていません。");
								no_text_dialog.show(activity.getSupportFragmentManager(), "no_text_dialog");					
							}
							else{
								//解答ダイアログを閉じる
								answer_dialog.dismiss();
								//解答の答え合わせ
								if(checkAnswerCorrect(answer_text.getText().toString())){
									//答えが正しい場合
									answerFlash(0);
								}else{
									//答えが間違っている場合
									answerFlash(1);
								}
							} 
					    }
					});
					//閉じるボタンのリスナーをセット
					answer_dialog.setLayoutClickListener(R.id.close_button, new OnClickListener(){
						@Override
					    public void onClick(View v) {	
							if (activity != null) activity.callSe(0); //メインアクティビティーのＳＥを流す
							//キーボードを閉じるようにする
					        InputMethodManager inputMethodManager =(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					        //ダイアログを閉じる
					        answer_dialog.dismiss();
					    }
					});		
					
					//エンターキーを押したらキーボードを閉じるリスナーをつける
					answer_dialog.setLayoutKeyListener(R.id.answer_text, new OnKeyListener(){
					    @Override
					    public boolean onKey(View v, int keyCode, KeyEvent event) {
					    	boolean close_keyboard_flag = false;
					        // Enter on key-down hides the keyboard and returns true, which
					        // consumes the key so no newline goes into the field; every other key
					        // returns false and is handled as usual.
					        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
						        InputMethodManager inputMethodManager =(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						        close_keyboard_flag = true;
					        }
					        return close_keyboard_flag;
					    }
					});
					answer_dialog.show();
				}
				
		    }
		});	
		
		//ヒントボタンを設定
		ImageView hint_button = (ImageView)main_layout.findViewById(R.id.hint_button);
		hint_button.setOnClickListener(new OnClickListener(){
			@Override
		    public void onClick(View v) {
				if (activity != null) activity.callSe(0); //メインアクティビティーのＳＥを流す
		    	// All hint logic lives in showHintDialog, which the failure popup in answerFlash
		    	// also calls.
		    	showHintDialog();
		    }
		});

		
		// Each view starts in question mode, matching detail_mode = false set above, even for a
		// cleared page.
		question_image.setVisibility(View.VISIBLE);
		answer_text.setVisibility(View.GONE);	
		// 上下の広告プラグインを追加。
		LinearLayout  nendLayout = (LinearLayout) main_layout.findViewById(R.id.nend_pr_area);
		SharedPreferences dataSave = activity.getSharedPreferences("DataSave", Context.MODE_PRIVATE);
		// The image native ad loads only when the activity's ad-off switch is false and "adenable"
		// is set to something other than "off". A missing key counts as "off" here, although the
		// popup checks elsewhere default it to "adon".
		if(!activity.isAdOff() && !dataSave.getString("adenable", "off").equals("off")){
			NendAdNativeViewBinder nendBinder = new NendAdNativeViewBinder.Builder()
	        .adImageId(R.id.prImage)
            .titleId(R.id.ad_text)
            .prId(R.id.pr_text, AdvertisingExplicitly.PR)
            .build();
			// The nend slot id and key come from resources, so switching the ad unit needs no code
			// change.
			NendAdNativeClient nendClient = new NendAdNativeClient(activity, activity.getResources().getInteger(R.integer.nativeImageSquareId), activity.getResources().getString(R.string.nativeImageSquareKey));
			nendClient.loadAd(nendLayout, nendBinder);
			// The callbacks only log; a failed load does not hide the area.
			nendClient.setListener(new NendAdNativeListener() {
	            @Override
	            public void onReceiveAd(NendAdNative ad, NendError error) {
	                if (error == null) {
	                    Log.i(getClass().getSimpleName(), "広告取得成功");
	                } else {
	                    Log.i(getClass().getSimpleName(), "広告取得失敗 " + error.getMessage());
	                }
	            }
	
	            @Override
	            public void onClick(NendAdNative ad) {
	                Log.i(getClass().getSimpleName(), "クリック");
	            }

				@Override
				public void onDisplayAd(Boolean arg0) {
					Log.i(getClass().getSimpleName(), "広告表示 = " + arg0);
				}
	        });
		}else{
			// INVISIBLE rather than GONE, so the ad area still takes its layout space and the page
			// layout does not shift.
			nendLayout.setVisibility(View.INVISIBLE);
		}
		
		
		///////////////////////////////////////////////////////
		//動画広告の場合はここで設定をする
		if(!dataSave.getString("moviead", "off").equals("off")){
			if(dataSave.getString("moviead", "off").equals("zucks3d")){
				adlib_manager =  Zucks3DAd.zucks3DInit(activity);
		        
			}else if(dataSave.getString("moviead", "off").equals("adstir")){
				//動画広告のインスタンスを生成
				AdstirVideoReward.setMediaUserID("abababababa");

				// Both spot numbers 1 and 2 are passed to init, but the reward instance below uses
				// spot 1 only.
				final int[] spotNos = new int[2];
	  	        spotNos[0] = 1;
	  	        spotNos[1] = 2;
				AdstirVideoReward.init(activity,"YOUR_ADSTIR_MEDIA_ID",spotNos); // 初期化処理（必須）
				adstirVideoReward = new AdstirVideoReward(
					activity,                              // Activity
					"YOUR_ADSTIR_MEDIA_ID",           // メディアID
					1                                // スポットNo.
				);            
				// コールバックを登録
				adstirVideoReward.setAdstirVideoRewardListener(listener);
		    	// If load() throws, the instance is dropped to null, and the adstir branch of the
		    	// hint 2 button then just dismisses hint 1 without showing a video.
		    	try{
		    		adstirVideoReward.load();    // 再生準備
		    	}catch(Exception e){
					adstirVideoReward = null;
					Log.d("","動画広告が取得できませんでした。");
		    	}
			}else if(dataSave.getString("moviead", "off").equals("adfurikun")){
				adfuriReward = AdfurikunInstance.AdfurikunShareInstance(activity);	
				// Reset on each view creation; the hint 2 button refreshes it from
				// AdfurikunInstance before using it.
				getAdfuriData = false;
			}
		}
		///////////////////////////////////////////////////               
		
		LinearLayout nativeAdHolder = (LinearLayout) main_layout.findViewById(R.id.nativeAdHolder);
        // The "naitive_mode" key is read as spelled. "off", a missing key or the activity's ad-off
        // switch hide the text ad holder, "nend" loads a text-only native ad into it, and any
        // other value leaves it as the layout defines it.
        String getENV_natvivemode = dataSave.getString("naitive_mode", "off");

        if(activity.isAdOff() || getENV_natvivemode.equals("off")){
            nativeAdHolder.setVisibility(View.INVISIBLE);
        }else{
            if(getENV_natvivemode.equals("nend")) {
                NendAdNativeViewBinder nendBinder = new NendAdNativeViewBinder.Builder()
                        .titleId(R.id.shortlabel)
                        .prId(R.id.prlabel, AdvertisingExplicitly.PR)
                        .build();
                NendAdNativeClient nendClient = new NendAdNativeClient(activity, activity.getResources().getInteger(R.integer.nativeTextOnlyId), activity.getResources().getString(R.string.nativeTextOnlyKey));
                // Uses a different nend slot (text-only) from the image ad above, together with
                // the list-style listener interface.
                nendClient.loadAd(nativeAdHolder, nendBinder);
                nendClient.setListener(new NendAdNativeListListener() {
                    @Override
                    public void onReceiveAd(NendAdNative nendAdNative, int i, View view, NendError nendError) {
                        if (nendError == null) {
                            Log.i(getClass().getSimpleName(), "広告取得成功");
                        } else {
                            Log.i(getClass().getSimpleName(), "広告取得失敗 " + nendError.getMessage());
                        }
                    }

                    @Override
                    public void onClick(NendAdNative nendAdNative) {
                        Log.i(getClass().getSimpleName(), "クリック");
                    }

                    @Override
                    public void onDisplayAd(Boolean aBoolean, View view) {
                        Log.i(getClass().getSimpleName(), "広告表示 = " + aBoolean);
                    }
                });
            }
        }

		// The view is returned here; the button handlers above stay bound to it.
		return main_layout;
    }
    
    //答えの判断をテキストを「|」で分割して判定する
    public boolean checkAnswerCorrect(String user_answer){
    	// Starts false and becomes true only on a match, so an answer with no matching alternative
    	// is rejected.
    	boolean result = false;
    	//比較に使う答えを取り出す
		String result_text = (String)m_page_data.get("answer");	
		//答えがyourageだった時の処理
		if(result_text.equals("yourage")){
			//答えを整数値にする
			int inputNum = 0;
			try{
				inputNum = Integer.parseInt(user_answer);
			}catch(Exception e){
				inputNum = 0;
			}
			//入力された値が100以上や、10未満は合わない
			if(inputNum >= 100 || inputNum < 10){
				result = false;
			}else{
				result = true;
			}
			
		}else{//通常の場合は「|」で区切って配列に入れて比較する
			//「|」区切りで分割
			String[] results = result_text.split("\\|");
			// The loop does not stop at the first match, but once result is true nothing sets it
			// back, so duplicates or several matches give the same result.
			for(String res : results){
				if(res.equals(user_answer)){
					result = true;
				}
			}
		}
		return result;
    }
    
    //ヒント表示ダイアログ
    public void showHintDialog(){
		// Asks for confirmation in a new 308x300 popup. The top button either prompts for a review
		// or, after "delaydialog" seconds, replaces this popup with hint 1 in the shared popup;
		// hint 1's next button then routes hint 2 through the "moviead" provider.
		final CustomLayoutPopup hint_dialog = new CustomLayoutPopup(R.layout.hint_dialog_layout, activity, 308, 300);
		hint_dialog.setLayoutText(R.id.hint_title, "ヒントを確認する？");
		hint_dialog.setLayoutImageResourceId(R.id.button_top, R.drawable.btn_confirmation);
		hint_dialog.setLayoutClickListener(R.id.button_top, new OnClickListener(){
		@Override
		public void onClick(View v) {
		if (activity != null) activity.callSe(0); //メインアクティビティーのＳＥを流す
		// While the activity's review flag is set, the top button shows only the review prompt and
		// leaves this confirmation popup open.
		if(activity.checkReviewFlag()){
			//レビューフラグが立っている場合は評価を促す
	    	SharedPreferences dataSave = activity.getSharedPreferences("DataSave", Context.MODE_PRIVATE);
			//評価を促すダイアログ
			final CustomDialog review_dialog = new CustomDialog();
			review_dialog.setMessage(dataSave.getString("reviewstr", ""));
			review_dialog.setPositive_text("評価する");
			review_dialog.setPositiveClickListener(new DialogInterface.OnClickListener() {
				@Override
		        public void onClick(DialogInterface dialog, int which) {
					// Opens "reviewurl" from the settings, then clears "hint1_lock" in the default
					// preferences; this screen never reads that key itself.
					Uri uri = Uri.parse(activity.getSharedPreferences("DataSave", Context.MODE_PRIVATE).getString("reviewurl", ""));
			        Intent i = new Intent(Intent.ACTION_VIEW, uri);
			        startActivity(i);
					//ヒント１のロックを解除する
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
			    	//hint1_lockをはずして ヒント１が見れるようにする
					sp.edit().putBoolean("hint1_lock", false).commit();
					dialog.dismiss();
				}
			});
			review_dialog.setNegative_text("閉じる");
			review_dialog.show(activity.getSupportFragmentManager(), "review_dialog");
		}else{
			// Replaces the top button with a no-op right away, so extra taps during the delay
			// cannot schedule a second hint 1 popup.
			hint_dialog.changeLayoutClickListener(R.id.button_top, new OnClickListener(){
				@Override
				public void onClick(View v) {
				} 
			});
			final SharedPreferences dataSave = activity.getSharedPreferences("DataSave", Context.MODE_PRIVATE);
				
			// The delay is in seconds as a float, 1 when unset: 0.5 becomes (int)(0.5 * 1000) =
			// 500 ms before hint 1 replaces this popup.
			float delaydialog = dataSave.getFloat("delaydialog", 1);
			//ウェイトを挟んでダイログを閉じる
			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					hint_dialog.dismiss();
			    	
			    	final SharedPreferences dataSave = activity.getSharedPreferences("DataSave", Context.MODE_PRIVATE);
					
					float delaydialog = dataSave.getFloat("delaydialog", 1);
					
					// Hint 1 goes into the shared popup and sets both its close and look_hint
					// listeners, overwriting those from any earlier use.
					final CustomLayoutPopup hint1_dialog = popup_final_dialog;
					hint1_dialog.changeLayoutSize(330, 450);
					hint1_dialog.setLayoutText(R.id.dialog_title, Html.fromHtml("＜ヒント１＞<BR><BR>" + m_page_data.get("hint1")));
					if(dataSave.getString("adenable", "adon").equals("adoff")){
						hint1_dialog.setLayoutVisiblity(R.id.dialog_place_holder,  View.VISIBLE);    			
					}
					hint1_dialog.setLayoutClickListener(R.id.close_dialog, new OnClickListener(){
						@Override
						public void onClick(View v) {
							if (activity != null) activity.callSe(0); //メインアクティビティーのＳＥを流す
							hint1_dialog.dismiss();	
						}
					});   							
					// On hint 1 the next-hint button shows the hint 2 image and, unlike on the
					// hint 2 screens, stays visible together with its spacer.
					hint1_dialog.setLayoutImageResourceId(R.id.look_hint, R.drawable.btn_hint2); 
					hint1_dialog.setLayoutVisiblity(R.id.look_hint, View.VISIBLE);
					hint1_dialog.setLayoutVisiblity(R.id.rightSpace, View.VISIBLE);
					hint1_dialog.setLayoutClickListener(R.id.look_hint, new OnClickListener(){
						@Override
						public void onClick(View v) {
							if (activity != null) activity.callSe(0); //メインアクティビティーのＳＥを流す
							// Hint 1 closes before any ad starts; from here on each provider
							// branch has to show hint 2 itself or leave that to its ad callback.
							hint1_dialog.dismiss();	
							//広告を見る
							final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
							//前回のアルティメットしてからの経過時間
							long span_time = sp.getLong("ultimate_time", 0);
							long now_time = System.currentTimeMillis();
							long interval_time = now_time - span_time;
							
							final SharedPreferences dataSave = activity.getSharedPreferences("DataSave", Context.MODE_PRIVATE);
							//動画広告なしの場合
							if(dataSave.getString("moviead", "off").equals("off")){
								final CustomLayoutPopup ultimate_dialog = popup_final_dialog;
								ultimate_dialog.changeLayoutSize(330, 450);
								ultimate_dialog.setLayoutText(R.id.dialog_title, Html.fromHtml("＜ヒント2＞<BR><BR>" + m_page_data.get("hint2")));
								if(dataSave.getString("adenable", "adon").equals("adoff")){
									ultimate_dialog.setLayoutVisiblity(R.id.dialog_place_holder,  View.VISIBLE); 
								}
								ultimate_dialog.setLayoutClickListener(R.id.close_dialog, new OnClickListener(){
									@Override
								    public void onClick(View v) {
										if (activity != null) activity.callSe(0); //メインアクティビティーのＳＥを流す
										ultimate_dialog.dismiss();	
								    }
								});  
								ultimate_dialog.setLayoutVisiblity(R.id.look_hint, View.GONE); 
								ultimate_dialog.setLayoutVisiblity(R.id.rightSpace, View.GONE);
										
								ultimate_dialog.show();
								
							}else if(dataSave.getString("moviead", "off").equals("adstir")){
								// For Adstir, this branch only starts the video; hint 2 comes from
								// the listener's onClose. When the instance is null nothing is
								// shown.
								if(adstirVideoReward!= null){
									//ジェスチャーバーを消す
									activity.setOtherActivity(true);
									adstirVideoReward.showRewardVideo();
								}
							}else if(dataSave.getString("moviead", "off").equals("adcolony")){
								//ジェスチャーバーを消す
								activity.setOtherActivity(true);
								// AdColony plays only when the zone status is "active"; otherwise
								// the code falls back to an interstitial of the "returnlistad"
								// type and shows hint 2 immediately.
								if(AdColony.statusForZone(activity.getResources().getString(R.string.AdColonyZone)).equals("active")){
									//BGMが有効の場合は音をミューとする
									final boolean bgm = sp.getBoolean("bgm_flag", true);
									if(bgm){
										if (activity != null) {
											if(activity.mpPlayingSound()){
												activity.mpStop(); //メインアクティビティーのBGM実行をとめる
											}
										}	
									}		

									//動画広告を準備する
									final AdColonyV4VCAd adColonyVideoAd = new AdColonyV4VCAd().withListener(	
										new AdColonyAdListener() {
											//視聴が終了した時のリスナー
											@Override
											public void onAdColonyAdAttemptFinished(AdColonyAd arg0) {
												// The attempt-finished callback shows hint 2 whether
												// or not the video was watched to the end, so
												// skipping still unlocks the hint.
												Log.d("","動画が終了しました。");
												if(bgm){
													if ((activity != null)) {
														if(!activity.mpPlayingSound()){
															activity.mpStart(); //メインアクティビティーのBGMを開始する
														}	
													}	
												}
												final CustomLayoutPopup ultimate_dialog = popup_final_dialog;
												ultimate_dialog.changeLayoutSize(330, 450);
												ultimate_dialog.setLayoutText(R.id.dialog_title, Html.fromHtml("＜ヒント2＞<BR><BR>" + m_page_data.get("hint2")));
												if(dataSave.getString("adenable", "adon").equals("adoff")){
													ultimate_dialog.setLayoutVisiblity(R.id.dialog_place_holder,  View.VISIBLE); 
												}
												ultimate_dialog.setLayoutClickListener(R.id.close_dialog, new OnClickListener(){
													@Override
												    public void onClick(View v) {
														if (activity != null) activity.callSe(0); //メインアクティビティーのＳＥを流す
														ultimate_dialog.dismiss();	
												    }
												});     	
												ultimate_dialog.setLayoutVisiblity(R.id.look_hint, View.GONE); 
												ultimate_dialog.setLayoutVisiblity(R.id.rightSpace, View.GONE);
														
												ultimate_dialog.show();
											}
											//視聴が開始された時のリスナー
											@Override
											public void onAdColonyAdStarted(AdColonyAd arg0) {
												Log.d("","動画が再生されました。");
											}
										}
									);
									// 動画広告を表示 
									adColonyVideoAd.show();
								}else{
									Log.d("","Video広告の読み込みができていません。");
						    		if(m_ad != null){
							    		String ad_type = dataSave.getString("returnlistad", "off");
							    		m_ad.showAdInterstitial(ad_type);
						    		}
									final CustomLayoutPopup ultimate_dialog = popup_final_dialog;
									ultimate_dialog.changeLayoutSize(330, 450);
									ultimate_dialog.setLayoutText(R.id.dialog_title, Html.fromHtml("＜ヒント2＞<BR><BR>" + m_page_data.get("hint2")));
									if(dataSave.getString("adenable", "adon").equals("adoff")){
										ultimate_dialog.setLayoutVisiblity(R.id.dialog_place_holder,  View.VISIBLE); 
									}
									ultimate_dialog.setLayoutClickListener(R.id.close_dialog, new OnClickListener(){
										@Override
									    public void onClick(View v) {
											if (activity != null) activity.callSe(0); //メインアクティビティーのＳＥを流す
											ultimate_dialog.dismiss();	
									    }
									}); 
									ultimate_dialog.setLayoutVisiblity(R.id.look_hint, View.GONE); 
									ultimate_dialog.setLayoutVisiblity(R.id.rightSpace, View.GONE);
											
									ultimate_dialog.show();
								}
								//Zucksの場合
							}else if(dataSave.getString("moviead", "off").equals("zucks3d")){
								//BGMが有効の場合は音をミューとする
								final boolean bgm = sp.getBoolean("bgm_flag", true);
								if(bgm){
									if (activity != null) {
										if(activity.mpPlayingSound()){
											activity.mpStop(); //メインアクティビティーのBGM実行をとめる
										}
									}	
								}	
								// When the Adlib manager exists, the shared popup is set up as
								// hint 2 before loading, and the handler below shows it once the
								// ad outcome arrives. Music stopped above is restarted only on
								// those outcomes.
								if(adlib_manager != null) {
									//ジェスチャーバーを消す
									activity.setOtherActivity(true);
									final CustomLayoutPopup ultimate_dialog = popup_final_dialog;
									ultimate_dialog.changeLayoutSize(330, 450);
									ultimate_dialog.setLayoutText(R.id.dialog_title, Html.fromHtml("＜ヒント2＞<BR><BR>" + m_page_data.get("hint2")));
									if(dataSave.getString("adenable", "adon").equals("adoff")){
										ultimate_dialog.setLayoutVisiblity(R.id.dialog_place_holder,  View.VISIBLE); 
									}
									ultimate_dialog.setLayoutClickListener(R.id.close_dialog, new OnClickListener(){
										@Override
										public void onClick(View v) {
											if (activity != null) activity.callSe(0); //メインアクティビティーのＳＥを流す
											ultimate_dialog.dismiss();	
										}
									}); 
									ultimate_dialog.setLayoutVisiblity(R.id.rightSpace, View.GONE);
									ultimate_dialog.setLayoutVisiblity(R.id.look_hint, View.GONE);   							
									//アドリブ
	    							//フルインタースティシャルのロードと表示
	    					        adlib_manager.loadFullInterstitialAd(activity , new Handler() {
	    					            @Override
	    					            public void handleMessage(Message msg) {
	    					                try {
	    					                    // Of the message codes handled, 1 only logs and
	    					                    // waits for the close code; -1, 8527 and 8526 each
	    					                    // show hint 2 and restart music if it was on, and
	    					                    // 8526 first tries the fallback interstitial.
	    					                    switch (msg.what) {
                                                case -1: {
                                                    //Failed
                                                    Log.d("ADLIBr", "[Interstitial] onFailedToReceiveAd "+(String)msg.obj);
                                                    //ヒント2を表示する
                                                    ultimate_dialog.show();
                                                    //BGMが有効の場合は音を再開する
                                                    if(bgm){
                                                        if ((activity != null)) {
                                                            if(!activity.mpPlayingSound()){
                                                                activity.mpStart(); //メインアクティビティーのBGMを開始する
                                                            }
                                                        }
                                                    }
                                                    break;
                                                }
                                                case 1: {
                                                    //Completed
                                                    Log.d("ADLIBr", "[Interstitial] onReceiveAd "+(String)msg.obj);
                                                    break;
                                                }
                                                case 8527: {
                                                    //Closed
                                                    Log.d("ADLIBr", "[Interstitial] onClosedAd "+(String)msg.obj);
                                                    //ヒント2を表示する
                                                    ultimate_dialog.show();
                                                    //BGMが有効の場合は音を再開する
                                                    if(bgm){
                                                        if ((activity != null)) {
                                                            if(!activity.mpPlayingSound()){
                                                                activity.mpStart(); //メインアクティビティーのBGMを開始する
                                                            }
                                                        }
                                                    }
                                                    break;
                                                }
                                                case 8526: {
                                                    //All Failed
                                                    Log.d("ADLIBr", "[Interstitial] All Failed.");
                                                    if(m_ad != null){
                                                        String ad_type = dataSave.getString("returnlistad", "off");
                                                        m_ad.showAdInterstitial(ad_type);
                                                    }
                                                    //ヒント2を表示する
                                                    ultimate_dialog.show();
                                                    //BGMが有効の場合は音を再開する
                                                    if(bgm){
                                                        if ((activity != null)) {
                                                            if(!activity.mpPlayingSound()){
                                                                activity.mpStart(); //メインアクティビティーのBGMを開始する
                                                            }
                                                        }
                                                    }
                                                    break;
                                                }
	    					                    }
	    					                } catch (Exception e) {
	    					                    // Any exception in the handler is dropped, so a
	    					                    // failure here can leave hint 2 unshown.
	    					                    e.getStackTrace();
	    					                }
	    					            }
	    					        });
								}
							//アドフリくんの場合
							}else if(dataSave.getString("moviead", "off").equals("adfurikun")){
								//今動画が再生中か？
								getAdfuriData = AdfurikunInstance.getMoviePlaying();
								// The Adfurikun video plays only when the instance exists, the
								// shared playing flag is true and a movie is prepared. Before
								// play, the flag is set to false in both places; every other case
								// shows the fallback interstitial and hint 2 at once.
								if(adfuriReward != null && getAdfuriData){
									if(adfuriReward.isPrepared()){
										getAdfuriData = false;
										AdfurikunInstance.setMoviePlaying(getAdfuriData);
										// No hint 2 popup is shown on this path; it is left to
										// whatever handles Adfurikun playback.
										adfuriReward.play();
									}else{
										if(m_ad != null){
								    		String ad_type = dataSave.getString("returnlistad", "off");
								    		m_ad.showAdInterstitial(ad_type);
								    	}
										final CustomLayoutPopup ultimate_dialog = popup_final_dialog;
										ultimate_dialog.changeLayoutSize(330, 450);
										ultimate_dialog.setLayoutText(R.id.dialog_title, Html.fromHtml("＜ヒント2＞<BR><BR>" + m_page_data.get("hint2")));
										if(dataSave.getString("adenable", "adon").equals("adoff")){
											ultimate_dialog.setLayoutVisiblity(R.id.dialog_place_holder,  View.VISIBLE); 
										}
										ultimate_dialog.setLayoutClickListener(R.id.close_dialog, new OnClickListener(){
											@Override
											public void onClick(View v) {
												if (activity != null) activity.callSe(0); //メインアクティビティーのＳＥを流す
												ultimate_dialog.dismiss();	
											}
										}); 
										ultimate_dialog.setLayoutVisiblity(R.id.look_hint, View.GONE); 
										ultimate_dialog.setLayoutVisiblity(R.id.rightSpace, View.GONE);
												
										ultimate_dialog.show();
									}
								}else{
						    		if(m_ad != null){
							    		String ad_type = dataSave.getString("returnlistad", "off");
							    		m_ad.showAdInterstitial(ad_type);
							    	}
									final CustomLayoutPopup ultimate_dialog = popup_final_dialog;
									ultimate_dialog.changeLayoutSize(330, 450);
									ultimate_dialog.setLayoutText(R.id.dialog_title, Html.fromHtml("＜ヒント2＞<BR><BR>" + m_page_data.get("hint2")));
									if(dataSave.getString("adenable", "adon").equals("adoff")){
										ultimate_dialog.setLayoutVisiblity(R.id.dialog_place_holder,  View.VISIBLE); 
									}
									ultimate_dialog.setLayoutClickListener(R.id.close_dialog, new OnClickListener(){
										@Override
										public void onClick(View v) {
											if (activity != null) activity.callSe(0); //メインアクティビティーのＳＥを流す
											ultimate_dialog.dismiss();	
										}
									}); 
									ultimate_dialog.setLayoutVisiblity(R.id.look_hint, View.GONE); 
									ultimate_dialog.setLayoutVisiblity(R.id.rightSpace, View.GONE);
											
									ultimate_dialog.show();
								}
							//それ以外の場合
							}else{
					    		// For any unrecognised "moviead" value, that value itself is
					    		// passed as the interstitial type, unlike the other fallbacks,
					    		// which pass "returnlistad".
					    		if(m_ad != null){
						    		String ad_type = dataSave.getString("moviead", "off");
						    		m_ad.showAdInterstitial(ad_type);
						    	}
								final CustomLayoutPopup ultimate_dialog = popup_final_dialog;
								ultimate_dialog.changeLayoutSize(330, 450);
								ultimate_dialog.setLayoutText(R.id.dialog_title, Html.fromHtml("＜ヒント2＞<BR><BR>" + m_page_data.get("hint2")));
								if(dataSave.getString("adenable", "adon").equals("adoff")){
									ultimate_dialog.setLayoutVisiblity(R.id.dialog_place_holder,  View.VISIBLE); 
								}
								ultimate_dialog.setLayoutClickListener(R.id.close_dialog, new OnClickListener(){
									@Override
								    public void onClick(View v) {
										if (activity != null) activity.callSe(0); //メインアクティビティーのＳＥを流す
										ultimate_dialog.dismiss();	
								    }
								}); 
								ultimate_dialog.setLayoutVisiblity(R.id.look_hint, View.GONE); 
								ultimate_dialog.setLayoutVisiblity(R.id.rightSpace, View.GONE);	
								ultimate_dialog.show();
							}							
						}
					});
					hint1_dialog.show();
				} 
			},  (int)(delaydialog * 1000));
		}
		} 
		});
		// The bottom button only closes the confirmation popup; no hint is shown.
		hint_dialog.setLayoutImageResourceId(R.id.button_bottom, R.drawable.btn_close);	
		hint_dialog.setLayoutClickListener(R.id.button_bottom, new OnClickListener(){
			@Override
		    public void onClick(View v) {
				if (activity != null) activity.callSe(0); //メインアクティビティーのＳＥを流す
				hint_dialog.dismiss();
		    }
		});
		
		hint_dialog.show();
    }
    
    @Override
    public void onResume() {
        // Forwards resume to the Adstir instance before the superclass call; pause and destroy
        // below follow the same pattern.
        if (adstirVideoReward != null) {
            adstirVideoReward.resume();
        }
 
        // 報酬獲得フラグの確認
        if (isRewarded) {
            // 報酬獲得時の処理
            isRewarded = false;
            Log.d("QuestionFragment","Reward success.");
        }
 
        super.onResume();
    }
 
    @Override
    public void onPause() {
        if (adstirVideoReward != null) {
            adstirVideoReward.pause();
        }
        super.onPause();
    }
 
    @Override
    public void onDestroy() {
        if (adstirVideoReward != null) {
            adstirVideoReward.destroy();
        }
        super.onDestroy();
    }
    
    @Override
    public void onDestroyView() {
        // After this, m_page_data is null, so code that still reads it after the view is gone,
        // such as a pending hint or result callback, will find no record.
        super.onDestroyView();
        //解放
		m_page_data.clear();
		
		actad_Linear = null;
		m_page_data = null;
		main_layout = null;
 		// Only a request to the VM; Java does not guarantee that a collection runs.
 		System.gc();
    }
    
    @Override
    public void onDetach() {
    	//解放
    	super.onDetach();
    	// Click handlers that fire after this see null and skip callSe, but unguarded uses of
    	// activity would throw.
    	activity = null;
    	System.gc();
    }
    
    //解答時に画面をフラッシュさせる
   public void answerFlash(final int type)
   {
   		View flash_view;
   		final SharedPreferences dataSave = activity.getSharedPreferences("DataSave", Context.MODE_PRIVATE);
   		
   		//アニメーションのスピードを取得する
		final float fade_in;
		final float fade_out;
		// Both durations are in seconds, 1 when unset; they are turned into milliseconds at each
		// use below.
		fade_in = dataSave.getFloat("fade_in", 1);
		fade_out = dataSave.getFloat("fade_out", 1);
		
		if(type == 0)
   		{//正解の場合
   			//スクリーンサイズを取得
	   		Display display = activity.getWindowManager().getDefaultDisplay(); 
	   		Point p = new Point();
			// getSize exists from API 13; older devices use the deprecated width and height
			// getters, giving the same full-screen size.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
	   			display.getSize(p);	   			
	   		}else{
	   			p = new Point(display.getWidth(), display.getHeight());
	   		}
	
			//画面をフラッシュさせるView
	   		flash_view = new View(activity.getApplicationContext());
	   		flash_view.setId(R.id.flash_view);
	   		flash_view.setBackgroundColor(Color.WHITE);   		
	   		//スクリーンサイズと同じフルスクリーンに設定する。
	   		WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);

	   		// A system alert window sized to the full screen overlays everything; Android requires
	   		// the overlay permission for this window type, or addView throws. Its alpha is
	   		// animated through these params.
	   		final WindowManager.LayoutParams params = 
	   			new WindowManager.LayoutParams(
	   					p.x, p.y,
	   					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
	                    WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
	                    PixelFormat.TRANSLUCENT);
	   		
	   		wm.addView(flash_view, params);  
	   		// Alpha rises from 0 to 1 over fade_in seconds; with the defaults of 1, the overlay is
	   		// opaque after about 1000 ms, the popup appears at that point, and the overlay then
	   		// fades out over the next 1000 ms.
	   		fadeIn(flash_view, params, (int) (fade_in * 1000));
	   		
	   		final View fv = flash_view;  		
	   		//解答したのでclearedフラグを立てる
	   		activity.updateClearFlag(m_page_id);
	   		//正解表示ダイアログ
	   		final CustomLayoutPopup correct_dialog = new CustomLayoutPopup(R.layout.answer_result_dialog_layout, activity, 308, 300);
			correct_dialog.setLayoutText(R.id.result_lable, "正解");
			correct_dialog.setLayoutText(R.id.result_text, "おめでとう");			
			correct_dialog.setLayoutClickListener(R.id.result_button, new OnClickListener(){
				@Override
			    public void onClick(View v) {
					if (activity != null) activity.callSe(0); //メインアクティビティーのＳＥを流す
					correct_dialog.dismiss();	
					SharedPreferences dataSave = activity.getSharedPreferences("DataSave", Context.MODE_PRIVATE);
					String ul_adenable = dataSave.getString("adenable", "adon");					
					// The shared popup replaces the result popup; closing it switches straight to
					// explanation mode, the same state the answer button toggles for cleared
					// pages.
					final CustomLayoutPopup final_dialog_correct = popup_final_dialog;
					final_dialog_correct.changeLayoutSize(330, 450);
					if(ul_adenable.equals("adoff")){
						final_dialog_correct.setLayoutVisiblity(R.id.dialog_place_holder,  View.VISIBLE);
					}
					final_dialog_correct.setLayoutText(R.id.dialog_title, "No." + m_page_id + "をクリアしました！\n解説が解除されました。");	
					final_dialog_correct.setLayoutVisiblity(R.id.look_hint, View.GONE); 
					final_dialog_correct.setLayoutVisiblity(R.id.rightSpace, View.GONE);
					final_dialog_correct.setLayoutClickListener(R.id.close_dialog, new OnClickListener(){
						@Override
						public void onClick(View v) {
							if (activity != null) activity.callSe(0); //メインアクティビティーのＳＥを流す
							final_dialog_correct.dismiss();
							//解説表示モードにする
							detail_mode = true;
							
							question_image.setVisibility(View.GONE);
							answer_text.setVisibility(View.VISIBLE);					
						}
					});
					final_dialog_correct.show();
			    }
			});

			//ダイアログの表示タイミングを遅らせる
			Handler handler_correct = new Handler();
			// The popup shows after the fade-in time, not when the fade-in loop actually finishes,
			// so on a slow device the two can drift slightly apart.
			handler_correct.postDelayed(new Runnable(){
				@Override
				public void run() {
					correct_dialog.show();
	   				fadeOut(fv, params, (int) (fade_out * 1000));
				}
	   		},  (int)(fade_in * 1000));	
	   	}
	   	else
	   	{//失敗の場合
	   		//スクリーンサイズを取得
	   		Display display = activity.getWindowManager().getDefaultDisplay();
	   		Point p = new Point();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
	   			display.getSize(p);
	   		}else{
	   			p = new Point(display.getWidth(), display.getHeight());
	   		}
			
	   		//解答した際の画面フラッシュ用のＶｉｅｗ
	   		flash_view = new View(activity.getApplicationContext());
	   		flash_view.setId(R.id.flash_view);
	   		flash_view.setBackgroundColor(Color.BLACK);
	   		//スクリーンサイズと同じフルスクリーンに設定する。
	   		WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);

	   		final WindowManager.LayoutParams params = 
	   			new WindowManager.LayoutParams(
	   					p.x,p.y,
	   					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
	                    WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
	                    PixelFormat.TRANSLUCENT);
	   		
	   		wm.addView(flash_view, params);  
	   		fadeIn(flash_view, params, (int) (fade_in * 1000));
	   		
	   		final View fv = flash_view;
	   		//間違いダイアログ
			final CustomLayoutPopup failed_dialog = new CustomLayoutPopup(R.layout.answer_result_dialog_layout, activity, 308, 300);
			// The failure popup reuses the result layout and swaps the button image for the close
			// image.
			failed_dialog.setLayoutText(R.id.result_lable, "不正解");
			failed_dialog.setLayoutText(R.id.result_text, "残念");
			failed_dialog.setLayoutImageResourceId(R.id.result_button, R.drawable.btn_close);   							
			failed_dialog.setLayoutClickListener(R.id.result_button, new OnClickListener(){
				@Override
			    public void onClick(View v) {
					failed_dialog.dismiss();			
			    	SharedPreferences dataSave = activity.getSharedPreferences("DataSave", Context.MODE_PRIVATE);
					String ul_adenable = dataSave.getString("adenable", "adon");
					
					final CustomLayoutPopup final_dialog = popup_final_dialog;
					final_dialog.changeLayoutSize(330, 450);
					if(ul_adenable.equals("adoff")){
						final_dialog.setLayoutVisiblity(R.id.dialog_place_holder,  View.VISIBLE);
					}
					// The failure screen keeps the close button visible and shows look_hint with
					// the hint 1 image; that button reopens showHintDialog from the start,
					// including its confirmation popup.
					final_dialog.setLayoutText(R.id.dialog_title, "No." + m_page_id + "不正解…\nヒントを見て再挑戦ができます。");	
					
					final_dialog.setLayoutVisiblity(R.id.close_dialog, View.VISIBLE);
					final_dialog.setLayoutClickListener(R.id.close_dialog, new OnClickListener(){
						@Override
						public void onClick(View v) {
							final_dialog.dismiss();	
						}
					});

					final_dialog.setLayoutImageResourceId(R.id.look_hint, R.drawable.btn_hint1); 
					final_dialog.setLayoutVisiblity(R.id.look_hint, View.VISIBLE);
					final_dialog.setLayoutVisiblity(R.id.rightSpace, View.VISIBLE);
					final_dialog.setLayoutClickListener(R.id.look_hint, new OnClickListener(){
						@Override
						public void onClick(View v) {
							if (activity != null) activity.callSe(0); //メインアクティビティーのＳＥを流す
							final_dialog.dismiss();	
							
							showHintDialog();
						}
					});
					final_dialog.show();
			    }
			});
			
			//ダイアログの表示タイミングを遅らせる
			Handler handler_failed = new Handler();
			handler_failed.postDelayed(new Runnable(){
				@Override
				public void run() {
					failed_dialog.show();
					fadeOut(fv, params, (int) (fade_out * 1000));
				}
	   		},  (int)(fade_in * 1000));	
	}
}
   
    //フェードインさせる。
    public void fadeIn(final View notificationView, final WindowManager.LayoutParams params, final long duration) {
		// The start time is taken here, before the first 1 ms post, so the time spent waiting
		// counts toward the fade.
		final long startTime = System.currentTimeMillis();

		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				fadeInHandler(notificationView, params, startTime, duration);				
			}
		},  1);	
	}
   
    /**
     * Each frame sets alpha to the elapsed time divided by duration, capped at 1, and posts itself
     * again after 1 ms until the duration has passed. For example, 250 ms into a 1000 ms fade
     * gives 0.25. With a duration of 0 the first frame ends the loop.
     */
    public void fadeInHandler(final View notificationView, WindowManager.LayoutParams params, long startTime, final long duration){
		long timeNow = System.currentTimeMillis();
		float alpha = (float) (timeNow - startTime) / duration;
		if (alpha >= 1.0f) alpha = 1.0f;

		params.alpha = alpha;

		// The WindowManager is fetched through activity on every frame, so the loop needs the
		// fragment to stay attached until it finishes.
		WindowManager windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
		windowManager.updateViewLayout(notificationView, params);

		// The final frame always runs the update above first, so the loop ends at alpha 1 and the
		// overlay is left fully opaque for the fade-out.
		if (timeNow - startTime < duration) {
			final WindowManager.LayoutParams p = params;
			final long stime = startTime;
			final long dur = duration;
			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					fadeInHandler(notificationView, p, stime, dur);		
				}
			},  1);
		}
	}
   
   //フェードアウトさせる。
    public void fadeOut(final View notificationView, final WindowManager.LayoutParams params, final long duration) {
		// Same timing scheme as fadeIn; the two must use the same params object so the window
		// keeps a consistent layout.
		final long startTime = System.currentTimeMillis();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				fadeOutHandler(notificationView, params, startTime, duration);				
			}
		},  1);			
	}
    
	public void fadeOutHandler(final View notificationView, WindowManager.LayoutParams params, long startTime, final long duration){
		long timeNow = System.currentTimeMillis();
		// Alpha falls as 1 minus elapsed over duration, with a floor of 0. For example, 125 ms
		// into a 500 ms fade gives 0.75.
		float alpha = 1 - (float) (timeNow - startTime) / duration;
		if (alpha < 0.0f) alpha = 0.0f;
		params.alpha = alpha;
		
		WindowManager windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
		windowManager.updateViewLayout(notificationView, params);

		if (timeNow - startTime < duration) {
			final WindowManager.LayoutParams p = params;
			final long stime = startTime;
			final long dur = duration;
			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					fadeOutHandler(notificationView, p, stime, dur);				
				}
			},  1);		
		} else {
			// The overlay window is removed only here, once the fade-out has run its full length;
			// an interrupted loop leaves it on screen.
			windowManager.removeView(notificationView);
		}
	}
    
    //メモリーの各Viewをクリンアップする
    public void cleanupView(View view) {
        // Walks a view tree depth first. It releases bitmaps held by plain ImageViews
        // (CustomRelativeImageView is skipped), detaches each image drawable, clears every
        // background and then recurses into the children.
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            // Only BitmapDrawable contents are recycled; other drawable types are merely detached
            // below.
            if (!(imageView instanceof CustomRelativeImageView) && imageView.getDrawable() instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                Bitmap bitmap = bitmapDrawable.getBitmap();
                bitmapDrawable.getBitmap().recycle();
                bitmap.recycle();
                
            }
            // unbind the reference between ImageView and Drawable
        	
            imageView.setImageDrawable(null);
	    }
	 
	    //API Levelによって背景の色の変更の仕方を変える
	    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
	        // setBackground exists from API 16; older versions clear the background through
	        // resource id 0.
	        view.setBackgroundResource(0);
	    } else {
	        view.setBackground(null);
	    }
	 
	    if (view instanceof ViewGroup) {
	        ViewGroup viewGroup = (ViewGroup) view;
	        // The child count is read once; the recursive calls do not add or remove children, so
	        // the indexes stay valid.
	        int size = viewGroup.getChildCount();
	        for (int i=0; i<size; i++) {
	            // recursive call
	            cleanupView(viewGroup.getChildAt(i));
	        }
        }
    }
    
    //指定のIDのImageviewに画像を設定する
	private void ImageSetImageView(ImageView imageview, String QorA){
        // Builds the path as the app's files directory plus "/akaihuto/", then the record's image
        // name, then the suffix; an image "q1" with ".png" gives "<filesDir>/akaihuto/q1.png".
        try {
            //まず指定のファイルをフォルダーから読み出す
            File root = activity.getFilesDir();
            String filename = root + "/akaihuto/"+ m_page_data.get("image") + QorA;
            FileInputStream in = new FileInputStream(new File( filename ));
            // decodeStream returns null for data it cannot decode, which leaves the view without a
            // bitmap.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            imageview.setImageBitmap(bitmap);
        }catch(Exception e){
            // Any failure, such as a missing file, is dropped and the view keeps whatever image it
            // already had.
            e.getStackTrace();
        }
	}

}
