/*
 * Builds the question select screen. onCreateView reads the question rows and ad-slot positions
 * from MainActivity, inflates the layout, and sets up a nend native ad, an occasional
 * interstitial, the header buttons and the list. It then either hands off to a story that has not
 * been played yet or sets the background images. A tap on a row uses the adapter to tell ad rows
 * from question rows, maps a question row to its one-based page id, and opens QuestionFragment
 * with the list's scroll position. The activity reference is set in onAttach and cleared in
 * onDetach, so several listeners check it before use. onDestroyView releases bitmaps and list
 * data.
 */
package com.app.akaihuto;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.elvetec.ads.xwiread_sdk.ElvetecAdSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import net.nend.android.NendAdNative;
import net.nend.android.NendAdNativeClient;
import net.nend.android.NendAdNativeListListener;
import net.nend.android.NendAdNativeViewBinder;

public class QuestionListFragment extends Fragment {
	private ListView question_list_view;
	private QuestionListAdapter adapter;
	/**
	 * Holds the list returned by getQuestionListData. onDestroyView clears this same list in place
	 * before dropping the reference.
	 */
	private ArrayList<HashMap> question_data;
	private Ad m_ad;
	private RelativeLayout main_layout;
	private MainActivity activity;
	/**
	 * Holds two parallel arrays. "list_nums" holds one-based row numbers of ad slots as strings,
	 * and "ad_names" holds the ad type for the slot at the same index.
	 */
	private HashMap<String, String[]> prposition;
	private Tracker mTracker;

	@Override
	public void onAttach(Activity contextActivity) {
	    super.onAttach(contextActivity);
	    // The cast means attaching this fragment to any activity other than MainActivity throws
	    // ClassCastException. The value 2 is the same one sent as before_fragment when a question
	    // is opened.
	    activity = (MainActivity)contextActivity;
	    activity.setNowFragment(2);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        activity.CurrentView = "セレクト";
        MyApplication application = (MyApplication)activity.getApplication();
        // Sends a screen-view hit each time the view is created, including when the user returns
        // from a question.
        mTracker = application.getDefaultTracker();
		mTracker.setScreenName("セレクト画面");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // アンロックチェック
        activity.checkUnlock();

        // These preferences hold the ad and feature switches that are read in this method and
        // again inside the listeners.
        SharedPreferences data_save = activity.getSharedPreferences("DataSave", Activity.MODE_PRIVATE);


        // 広告インスタンスを生成
        if(activity != null && !activity.isOffline()){
        	myWebViewClient client = new myWebViewClient(activity);
			client.setKeywordscsv(data_save.getString("adurlkeywords", ""));  //ここでNGキーワード設定
        	m_ad = new Ad();
        	m_ad.setContextByActivity(activity);
        	m_ad.setWebViewClient(client);
        }

        //8c広告の表示回数加算
        if(activity.checkElvetecFlag()) {
            // Counts an impression of the Elvetec ad each time this screen is built while the
            // activity's flag is set.
            activity.sendImpression(activity.getElvetecAd());
        }

        // リストビューに表示するデータを作成する
        question_data = activity.getQuestionListData();
        prposition = activity.getPrposition();

        // main view
        main_layout = (RelativeLayout)inflater.inflate(
                R.layout.question_list_fragment_layout, container, false);
        // Ad Area
        final LinearLayout ad_area = (LinearLayout)main_layout.findViewById(R.id.ad_area);

        // Only the value "yes" hides the native box. Any other value, including the default "off",
        // shows it unless ads are switched off.
        String getENV_nativehidden = data_save.getString("nativebox_hidden", "off");
        if (!activity.isAdOff() && !getENV_nativehidden.equals("yes")) {
            // Maps the nend ad's image, title and PR label onto views in the ad area. It is final
            // because the retry Runnable below reuses it.
            final NendAdNativeViewBinder nendBinder = new NendAdNativeViewBinder.Builder()
                    .adImageId(R.id.pr_image)
                    .titleId(R.id.pr_content)
                    .prId(R.id.pr_text, NendAdNative.AdvertisingExplicitly.PR)
                    .build();

            final NendAdNativeClient nendClient = new NendAdNativeClient(activity,
                    activity.getResources().getInteger(R.integer.nativeImageSquareId),
                    activity.getResources().getString(R.string.nativeImageSquareKey));
            nendClient.setListener(new NendAdNativeListListener() {
                @Override
                public void onReceiveAd(NendAdNative nendAdNative, int requestCode, final View nativeAdView, NendAdNativeClient.NendError nendError) {
                    if (nendError == null) {
                        // Hands the loaded ad to the activity. The EXCESSIVE_AD_CALLS branch later
                        // reads stored ads back from the activity by index.
                        Log.i(getClass().getSimpleName(), "広告取得成功");
                        // 広告設置
                        if (activity != null) activity.addNendNativeAd(nendAdNative);
                    } else {
                        Log.i(getClass().getSimpleName(), "広告取得失敗 " + nendError.getMessage());
                        // 広告のロード回数制限到達時の処理
                        if (nendError == NendAdNativeClient.NendError.EXCESSIVE_AD_CALLS) {
                            if (activity != null) {
                                // Posted to the activity's handler, so it runs later. That is why
                                // the Runnable checks activity again: the fragment may have been
                                // detached by then.
                                activity.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // When nend refuses a new load, an ad loaded earlier is
                                        // picked at random, if the screen is still open and one
                                        // is stored (nextInt needs a positive bound).
                                        if (activity != null && activity.getNendLoadedAdSize() > 0) {
                                            NendAdNative nend = activity.getNendNativeAd(new Random().nextInt(activity.getNendLoadedAdSize()));
                                            nend.intoView(nativeAdView, nendBinder);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onClick(NendAdNative nendAdNative) {
                    Log.i(getClass().getSimpleName(), "クリック");
                }

                @Override
                public void onDisplayAd(Boolean b, View nativeAdView) {
                    Log.i(getClass().getSimpleName(), "広告表示 = " + b);
                }
            });

            // The ad box is made visible at once, before any ad has arrived in the listener.
            nendClient.loadAd(ad_area, nendBinder, 1);

            ad_area.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE still keeps the box's space in the layout, unlike GONE.
            ad_area.setVisibility(View.INVISIBLE);
        }

        // 画面遷移時のインタースティシャル広告表示
        if(!activity.isAdOff()){
        	boolean show_f = false;
        	// interadappear acts as a percentage. nextInt(100) gives 0..99, so a value of 30 shows
        	// the ad for n in 0..29, which is 30 of 100 outcomes. A value of 0 skips the draw, and
        	// 100 or more always shows the ad.
        	if(data_save.getInt("interadappear", 0) != 0){
        		Random r = new Random();
        		int n = r.nextInt(100);
        		if(n < data_save.getInt("interadappear", 0)){
        			show_f = true;
        		} else {
        			show_f = false;
            	}
        	}
        	if(show_f)ActInterstitial.showActpopup(activity, m_ad, "returnlistad");
        }


        // One typeface loaded from assets is shared by the header labels and the list adapter.
        Typeface originFont = Typeface.createFromAsset(activity.getAssets(), "HGRSKP.TTF");
        question_list_view = (ListView)main_layout.findViewById(R.id.question_list_view);
        final TextView clear_lable = (TextView)main_layout.findViewById(R.id.clearLable);
        clear_lable.setTypeface(originFont);
        TextView clear_num_text = (TextView)main_layout.findViewById(R.id.clear_num);
        clear_num_text.setTypeface(originFont);

        // クリア済みの問題数を表示
        int clear_num =  activity.getClearedContentsNum();
        clear_num_text.setText(String.valueOf(clear_num));
        Log.d("clear_num", String.valueOf(clear_num));

        final ImageView back_button = (ImageView)main_layout.findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(activity != null) {
                    activity.callSe(0);
                    SharedPreferences data_save = activity.getSharedPreferences("DataSave", Activity.MODE_PRIVATE);
                    String returntopad = data_save.getString("returntopad", "off");
                    // Only an explicit value other than "off" sets the activity's interstitial
                    // flag before returning to TopFragment.
                    if(returntopad.equals("off")){

                    }else{
                        activity.setIntestitialFlag(true);
                    }
                }
                // ボタンおしたら戻るよ
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                Fragment fragment = new TopFragment();
                // Every transition in this file replaces the same container with the same tag, so
                // the new screen takes this one's place.
                ft.replace(R.id.main_place, fragment, "main_fragment");
                ft.commit();
            }
        });
        final ImageView sns_button = (ImageView)main_layout.findViewById(R.id.sns_button);
        sns_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(activity != null) {
                    activity.callSe(0);
                }
                SharedPreferences data_save = activity.getSharedPreferences("DataSave", Activity.MODE_PRIVATE);
				// The dialog shows whatever text is stored under snsalertstr, and an empty string
				// when none is stored.
				String sns_text = data_save.getString("snsalertstr", "");
				CustomDialog sns_dialog = new CustomDialog();
				sns_dialog.setMessage(sns_text);
				sns_dialog.setPositive_text("twitterでつぶやく");
				sns_dialog.setPositiveClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        if(activity != null) {
                            activity.callSe(0);
                        }
						dialog.dismiss();

						// すでに認証済みかどうかチェック
						SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
						String access_token = preferences.getString("twitter_access_token", "");
						String access_token_secret = preferences.getString("twitter_access_token_secret", "");
						// If either the token or the secret is missing, the OAuth web view is
						// opened. Request code 2 identifies this request when the result returns
						// to the activity.
						if(access_token.equals("") || access_token_secret.equals("")){
							// 認証されていなければ認証する
							Intent intent = new Intent(activity.getApplicationContext(), TwitterOauthWebviewActivity.class);
							activity.startActivityForResult(intent, 2);
						}else{
							CustomTwitterDialog new_dialog = new CustomTwitterDialog();
							new_dialog.show(activity.getSupportFragmentManager(), "twitter_dialog");
						}
					}
				});
				sns_dialog.setNegative_text("閉じる");
                sns_dialog.show(activity.getSupportFragmentManager(), "twitter_dialog");
			}
		});
        final ImageView favorite_button = (ImageView)main_layout.findViewById(R.id.favorite_button);

        favorite_button.setOnClickListener(new View.OnClickListener() {

        	@Override
        	public void onClick(View view){
        		if(activity != null) {
                    activity.callSe(0);
                }
        		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        		Fragment fragment = new FavoriteFragment();
        		ft.replace(R.id.main_place, fragment, "main_fragment");
        		ft.commit();

        	}
        });

        final ImageView setting_button = (ImageView)main_layout.findViewById(R.id.setting_button);

        setting_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view){
                if(activity != null) {
                    activity.callSe(0);
                }
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                Fragment fragment = new SettingsFragment();
                ft.replace(R.id.main_place, fragment, "main_fragment");
                ft.commit();

            }
        });


        final ImageView playback_button = (ImageView)main_layout.findViewById(R.id.playbackbutton);

        playback_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (activity != null) {
					activity.callSe(0);
				}
				FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
				Fragment fragment = new StoryListFragment();
				ft.replace(R.id.main_place, fragment, "main_fragment");
				ft.commit();
			}
		});

        // Besides drawing the question rows, the adapter decides which rows are ad cells, through
        // getItemViewType and getAdNumBefore, which the click handler relies on.
        adapter = new QuestionListAdapter(
                getActivity(),
                R.layout.select_table_cell,
                question_data,originFont);
        question_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View currentView, int position, long id) {
                // 画面を抜ける際に再びこの位置にセットするためトップポジションを保存しておく
                int topPosition = parent.getFirstVisiblePosition();
                // This is the pixel offset of the first visible row, negative when that row is
                // partly scrolled off. For example, row 4 shown 20px above the top gives
                // topPosition 4 and topPositionY -20, which setSelectionFromTop later restores.
                int topPositionY = parent.getChildAt(0).getTop();

                // 効果音
                if(activity != null) {
                    activity.callSe(0);
                }

                boolean cellAdFlag = false;
                SharedPreferences data_save = activity.getSharedPreferences("DataSave", Activity.MODE_PRIVATE);
                String celladmode = data_save.getString("celladmode", "off");
                if (!celladmode.equals("off")) {
                    // The labeled block lets each failed check break out before cellAdFlag is set.
                    // The flag ends true only when celladmode is not "off", adenable is "adon"
                    // (the default), and the device is online.
                    check:{
                        String adenable = data_save.getString("adenable", "adon");
                        if(!adenable.equals("adon")) break check;
                        if(activity.isOffline()) break check;

                        cellAdFlag = true;
                    }
                }

                // 広告枠のポジションと種類を取得
                String[] list_nums;
                String[] ad_names;
                // Without slot data, both arrays are empty, so indexOf below returns -1.
                if(prposition != null){
                    list_nums = prposition.get("list_nums");
                    ad_names = prposition.get("ad_names");
                }else{
                    list_nums = new String[]{};
                    ad_names = new String[]{};
                }
                List<String> num_array = Arrays.asList(list_nums);

                // Counts the ad rows that sit before this row, by the adapter's rule, so the tapped
                // row can be mapped to its question.
                int num = adapter.getAdNumBefore(position);

                // A row is an ad cell exactly when the adapter draws it as one.
                if(cellAdFlag && adapter.getItemViewType(position) != 0){
                    // アンロック以降の位置＆広告モードオンの場合は広告セル
                    if (ad_names[num_array.indexOf(String.valueOf(position + 1))].equals("8crops")) {
                        // 8Cropsの場合はクリックするとウェブビューでページ遷移
                        MyApplication application = (MyApplication) activity.getApplication();
                        ElvetecAdSdk elvetecAdSdk = application.getElvetecAdSdk();

                        // When the SDK reports that the ad can open in its web view, a dialog is
                        // shown. Otherwise the ad's URL is opened.
                        if(elvetecAdSdk.canOpenInWebViewWithAd(activity.getElvetecAd())) {
                            elvetecAdSdk.showDialog(activity, activity.getElvetecAd());
                        }else{
                            elvetecAdSdk.openUrl(activity, activity.getElvetecAd());
                        }
                    }
                }else{
                    // Removes the ad rows above the tap. For example, position 6 with 2 ad rows
                    // before it gives page 5, which is read from question_data index 4.
                    int page_id = position + 1 - num;

                    // ロックチェック
                    int lock_flag = (int)question_data.get(page_id - 1).get("lock_flag");
                    if(lock_flag != 0 && !data_save.getString("readunlockmode", "").equals("off")){
                        // ロックダイアログを出す
                        final CustomDialog lock_dialog = new CustomDialog();
                        lock_dialog.setPositive_text("閉じる");
                        lock_dialog.setMessage("全問クリアすると問題が解放されます！");
                        lock_dialog.show(activity.getSupportFragmentManager(), "lock_dialog");
                        lock_dialog.setPositiveClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 効果音
                                if (activity != null) {
                                    activity.callSe(0);
                                }
                                lock_dialog.dismiss();
                            }
                        });
                    }else{
                            Bundle bundle = new Bundle();
                            bundle.putInt("page_id", page_id);
                            bundle.putInt("before_fragment", 2);
                            // The scroll position travels with the question so it can come back in
                            // this fragment's arguments and be restored below.
                            bundle.putInt("topPosition", topPosition);
                            bundle.putInt("topPositionY", topPositionY);
                            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                            Fragment fragment = new QuestionFragment();
                            fragment.setArguments(bundle);
                            ft.replace(R.id.main_place, fragment, "main_fragment");
                            ft.commit();
                    }
                }
            }
        });

        question_list_view.setAdapter(adapter);
        // Arguments exist only when another screen created this fragment with a bundle. Missing
        // keys read as 0, which scrolls to the top.
        if(getArguments() != null){
            int topPosition = getArguments().getInt("topPosition");
            int topPositionY = getArguments().getInt("topPositionY");
            question_list_view.setSelectionFromTop(topPosition, topPositionY);
        }

        LinearLayout header_bar = (LinearLayout)main_layout.findViewById(R.id.header_bar);
        RelativeLayout count_area = (RelativeLayout)main_layout.findViewById(R.id.count_area);
        LinearLayout clearNumber = (LinearLayout)main_layout.findViewById(R.id.clearNumber);
        TextView clearBoxString = (TextView)main_layout.findViewById(R.id.clearboxString);
        clearBoxString.setTypeface(originFont);

        // ヘッダーバーのサイズでレイアウトリサイズ
        header_bar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Measuring with UNSPECIFIED gives the header's natural height before layout. For a 120px
        // header, count_area gets 120 and the label and number rows get 60 each.
        count_area.getLayoutParams().height = header_bar.getMeasuredHeight();
        clear_lable.getLayoutParams().height = header_bar.getMeasuredHeight() / 2;
        clearNumber.getLayoutParams().height = header_bar.getMeasuredHeight() / 2;

        // クリア数に対応する未再生のストーリーがあれば再生する
            boolean playStory = false;
            SharedPreferences sharedPreferences = activity.getSharedPreferences("StoryDataShare", Activity.MODE_PRIVATE);
            // Stories are numbered 1..dataSize. The first story whose storyId equals the cleared
            // count and that has not been marked played replaces this screen at its playbackId,
            // and the loop stops there. A non-numeric storyId or playbackId makes parseInt throw.
            int maxdataSize = sharedPreferences.getInt("dataSize", 0);
            for (int i = 0; i < maxdataSize; i ++) {
                HashMap<String,String> storyData = StoryData.getStoryData(this.activity, (i + 1));
                String playbackId = storyData.get("playbackId");
                String storyId = storyData.get("storyId");
                if (this.activity.getClearedContentsNum() == Integer.parseInt(storyId)){
                    SharedPreferences clearSP = activity.getSharedPreferences("ClearStory", Activity.MODE_PRIVATE);
                    // The default "NO" counts as unplayed. Any other stored value skips this
                    // story.
                    final String clearSPString = clearSP.getString("ClearStoryPlay" + storyId, "NO");
                    if (clearSPString.equals("NO")) {
                        playStory = true;
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", Integer.parseInt(playbackId));
                        bundle.putString("fromView", "QuestionListView");
                        FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();
                        Fragment fragment = new StoryPlayFragment();
                        fragment.setArguments(bundle);
                        ft.replace(R.id.main_place, fragment, "main_fragment");
                        ft.commit();
                        break;
                    }
                }
            }
            // Images are set only when this screen stays open, since a started story replaces it.
            if(!playStory) {
                //<----ここから---->//
                //背景をImageResizeを使って設定する
                RelativeLayout all_root = (RelativeLayout) activity.findViewById(R.id.main_relative);
                ImageResize imageResize = new ImageResize();
                imageResize.setBackground(activity, all_root, R.drawable.stageselect_background);
                imageResize.setImage(activity,(ImageView)main_layout.findViewById(R.id.back_button),R.drawable.btn_back_1);
                imageResize.setImage(activity,(ImageView)main_layout.findViewById(R.id.sns_button),R.drawable.btn_sns);
                imageResize.setImage(activity,(ImageView)main_layout.findViewById(R.id.favorite_button),R.drawable.btn_okini_3);
                imageResize.setImage(activity,(ImageView)main_layout.findViewById(R.id.setting_button),R.drawable.btn_configuration);
                imageResize.setImage(activity,(ImageView)main_layout.findViewById(R.id.NativeAdHeadImage),R.drawable.btn_pr_1);
                imageResize.setImage(activity, (ImageView)main_layout.findViewById(R.id.playbackbutton), R.drawable.letterpickedup);
                //<----ここまで---->//
            }

        return(main_layout);
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart(){
        super.onStart();
    }
    @Override
	public void onDestroyView(){
		super.onDestroyView();
		// Releases bitmaps while the view tree is still reachable through main_layout, before the
		// references are dropped.
		cleanupView(main_layout);
        if(question_data != null) question_data.clear();
        // The adapter is finished, emptied and told its data changed before its reference is
        // dropped.
        adapter.adapterFinish();
        adapter.clear();
        adapter.notifyDataSetChanged();
		main_layout = null;
		question_data = null;
        adapter = null;
        question_list_view = null;
		// Only requests a collection; the runtime may ignore it.
		System.gc();
	}
	@Override
	public void onDetach(){
		super.onDetach();
        // Cleared here so that handlers which run after detach see null.
        activity = null;
	}
	/**
	 * Walks the view tree recursively. It recycles the bitmaps of ImageViews other than
	 * CustomRelativeImageView, removes every view's background, and does not descend into a
	 * ListView's rows.
	 */
	public void cleanupView(View view){
		if(view instanceof ImageView){
			ImageView imageView = (ImageView)view;
			if(imageView instanceof CustomRelativeImageView){
					// Do nothing
			}
			else{
				if(imageView.getDrawable() instanceof BitmapDrawable){
					BitmapDrawable bitmapDrawable = (BitmapDrawable)imageView.getDrawable();
					Bitmap bitmap = bitmapDrawable.getBitmap();
							if (null != bitmapDrawable)
									bitmapDrawable.getBitmap().recycle();
							if (null != bitmap)
									bitmap.recycle();
					imageView.setImageDrawable(null);
				}
			}
		}
		// View.setBackground exists only from API 16 (JELLY_BEAN), so older versions clear the
		// background with resource 0.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			view.setBackgroundResource(0);
		else
			view.setBackground(null);
		// The ListView's own background was cleared above, but its row views are left untouched.
		if( view instanceof ListView){
			// Do nothing
		}
		else if(view instanceof ViewGroup){
			ViewGroup viewGroup = (ViewGroup)view;
			int size = viewGroup.getChildCount();
			for(int i=0; i<size;i++){
				cleanupView(viewGroup.getChildAt(i));
			}
		}
	}
}
