/*
 * Plays one story as a sequence of up to ten image and text pages, chosen by the playback id
 * passed in the fragment arguments, with fade-in animations and back, next and close buttons.
 * onCreateView loads every page image up front into imageArray and keeps the page index in
 * storyCount; the button listeners share both of these. The "fromView" argument sets firstWatch.
 * When it is set, closing shows a finish panel whose buttons record the story as cleared and then
 * move to the top screen or the question list. Otherwise closing returns straight to
 * StoryListFragment. The clear flags written here are the ones StoryListFragment reads to decide
 * which stories it lists.
 */
package com.app.akaihuto;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class StoryPlayFragment extends Fragment{
	private FrameLayout main_layout;
	private MainActivity activity;
	private ArrayList<Bitmap> imageArray;
	/**
	 * Zero-based index into imageArray and the matching story id list; the back and next listeners
	 * keep it within 0 and imageArray.size()-1.
	 */
	private int storyCount;//実際に表示している現在のストーリーの番号
	private LinearLayout rectangeView;
	/**
	 * True only when this screen was opened from the question list; it decides both the analytics
	 * labels and what the close button does.
	 */
	private boolean firstWatch;
	private LinearLayout finishLayout,finishTitleImage,finishButtons,rectangleHolder;
	private Ad m_ad;
	private Tracker mTracker;
	
	@Override
	public void onAttach(Activity context_activity)
	{	super.onAttach(context_activity);
		//Activityの取得
		activity = (MainActivity)context_activity;
		activity.setNowFragment(8);//8=ストーリー画面
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{	super.onCreateView(inflater, container, savedInstanceState);
		
	//解析タグ
	activity.CurrentView="ストーリー再生";
	MyApplication application = (MyApplication)activity.getApplication();
	mTracker = application.getDefaultTracker();	
	mTracker.setScreenName("ストーリー再生画面");                     
	mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
	//VIEW登録
	main_layout = (FrameLayout)inflater.inflate(R.layout.fragment_story_play,container,false);
		
		Bundle bundle=this.getArguments();
		int playbackId=1;
		String moveCase="StoryListView";
		// Without arguments the screen falls back to playback id 1 as if opened from the story
		// list.
		if(bundle!=null){
			playbackId=bundle.getInt("position");
			moveCase=bundle.getString("fromView");
		}
		
		//広告の初期化
		SharedPreferences sp = activity.getSharedPreferences("DataSave", Context.MODE_PRIVATE);
		// The ad window and its WebView client are built only while the activity is online.
		if(activity!=null && !activity.isOffline()){
			//myWebViewClientを生成し、URLキーワードを設定します。
			myWebViewClient myWebview=new myWebViewClient(activity);
			myWebview.setKeywordscsv(sp.getString("adurlkeywords", ""));//URLキーワード
        
			//アドウィンドウの生成と設定
			m_ad=new Ad();
			m_ad.setContextByActivity(activity);//アクティビティを引数として渡します。
			m_ad.setWebViewClient(myWebview);
		}
		
		firstWatch=moveCase.equals("QuestionListView");//ストーリー閲覧がクエストリストからかで分岐
		
		//画面の識別
		int mapint1=unlockmap.unlockmapping(playbackId).get(0);
		int mapint2=unlockmap.unlockmapping(playbackId).get(1);
		String firststr1="";
		String firststr2="";
		if(firstWatch){
			firststr1=playbackId+"問目"; 
			if(playbackId==1){
				 firststr2="最初だけ１問追加される";
			}else{
				 firststr2=mapint1+"問目から"+mapint2+"問目が出現";
			}
			
			//動的セル
			rectangleHolder=(LinearLayout)main_layout.findViewById(R.id.rectangleView);
			LinearLayout rectanglesView = RectangleHolder.rectangleInstance(activity);
			rectangleHolder.addView(rectanglesView);
		}else{
			firststr1="ストーリー"+playbackId; 
			if(playbackId==1){
				 firststr2="最初のストーリーへ遷移";
			}else{
				 firststr2="1問目をクリアすると2番目のストーリーへ";
			}
		}
		mTracker.send(new HitBuilders.EventBuilder().setCategory(firststr1).setAction(firststr2).build());//アクショントラッキング
		
		imageArray=new ArrayList<Bitmap>();
		// Keys are two-element lists [playbackId, page], so a freshly built list with equal
		// strings finds the entry because ArrayList compares by contents; pages 1 to 10 are probed
		// and missing ones are skipped, keeping idArray in page order.
		HashMap<ArrayList,String> map=StoryData.getIdWithPlaybackIdStoryId(activity);
		ArrayList<String> idArray=new ArrayList<String>();
		for(int m=0;m<10;m++){
			ArrayList<String> key=new ArrayList<String>();
			key.add(String.valueOf(playbackId));
			key.add(String.valueOf(m+1));
			if(map.containsKey(key)){
				idArray.add(map.get(key));
			}
		}
		for(int i=0;i<idArray.size();i++){
			String fileName = "story_" + idArray.get(i) + ".png";
		 	AssetManager as = activity.getAssets();
		 	InputStream is = null;
		 	Bitmap image = null;
		 	// A missing asset is swallowed here and leaves is null, which selects the fallback
		 	// below.
		 	try{
		 		is = as.open(fileName);
		 	}catch(Exception e){
		 	}
		 	if(is!=null){
		 		image=BitmapFactory.decodeStream(is);
			 	try {
					is.close();
				} catch (IOException e) { }
			 	imageArray.add(image);
		 	}else{//assetに無い場合
		 		// An absent image becomes a 640x444 black bitmap, so imageArray stays the same
		 		// length as idArray and each index still lines up with its story id.
		 		image= Bitmap.createBitmap(640,  444, Bitmap.Config.ARGB_8888);
		 		Canvas canvas= new Canvas(image);
		 		canvas.drawColor(Color.BLACK);
		 		imageArray.add(image);
		 	}
		}
		storyCount=0;
		
		//最初に画像表示
		finishLayout=(LinearLayout)main_layout.findViewById(R.id.finishViewHolder);
		finishLayout.setVisibility(View.GONE);
		
		ImageView storyImage=(ImageView)main_layout.findViewById(R.id.storyImage);
		storyImage.setAdjustViewBounds(true);
		// The first page is shown at once, which needs at least one page for this playback id; an
		// empty idArray would make this call fail.
		storyImage.setImageBitmap(imageArray.get(storyCount));

		Typeface origin_font = Typeface.createFromAsset( activity.getAssets(), "HGRSKP.TTF" );
		TextView storyText=(TextView)main_layout.findViewById(R.id.storyText);
		HashMap<String,String> data=StoryData.getStoryData(activity, Integer.parseInt(idArray.get(storyCount)));
		String str=data.get("storyData");
		// Stored story text marks line breaks with "|", which is turned into real newlines before
		// display; the back and next listeners do the same.
		str=str.replace("|","\n");
		storyText.setTypeface(origin_font);
		storyText.setText(str);
		
		//アニメーション
		ObjectAnimator anim1=ObjectAnimator.ofFloat(storyImage, "alpha",0f,1f);
	    ObjectAnimator anim2=ObjectAnimator.ofFloat(storyText, "alpha",0f,1f);
	    anim1.setDuration(1500);
	    anim2.setDuration(1500);
	    anim1.start();
	    anim2.start();
	    
	    //リスナーで使う参照
	    final ImageView blockImageView=storyImage;
	    final TextView blockTextView=storyText;
	    final ArrayList<String> blockArray=idArray;
	    final int blockPlaybackId=playbackId;
	    
	    TextView finishStoryButton=(TextView)main_layout.findViewById(R.id.finish);
	    finishStoryButton.setText("閉じる");
	    finishStoryButton.setTextColor(Color.RED);
	    finishStoryButton.setTypeface(origin_font);
	    finishStoryButton.setOnClickListener(new View.OnClickListener(){
	    	@Override
	    	public void onClick(View v){
	    		finishStory(blockPlaybackId);
	    	}
		});
	    
	    final TextView blockBackButton;
	    TextView backStoryButton=(TextView)main_layout.findViewById(R.id.back);
	    backStoryButton.setText("戻る");
	    backStoryButton.setTextColor(Color.RED);
	    backStoryButton.setTypeface(origin_font);
	    blockBackButton=backStoryButton;
	    
	    final TextView blockNextButton;
	    TextView nextStoryButton=(TextView)main_layout.findViewById(R.id.next);
	    nextStoryButton.setText("次へ");
	    nextStoryButton.setTextColor(Color.RED);
	    nextStoryButton.setTypeface(origin_font);
	    blockNextButton=nextStoryButton;
	    
	    backStoryButton.setOnClickListener(new View.OnClickListener(){
	    	@Override
	    	public void onClick(View v){
	    		//取り出したものを表示
	    		if(storyCount-1>=0){
	    			storyCount--;
	    			blockImageView.setImageBitmap(imageArray.get(storyCount));
	    			HashMap<String,String> map=StoryData.getStoryData(activity, Integer.parseInt(blockArray.get(storyCount)));
	    			String str=map.get("storyData");
	    			str=str.replace("|", "\n");
	    			blockTextView.setText(str);
	    			
	    			//アニメーション
	    		    ObjectAnimator anim1=ObjectAnimator.ofFloat(blockImageView, "alpha",0f,1f);
	    		    ObjectAnimator anim2 = ObjectAnimator.ofFloat(blockTextView, "alpha", 0f, 1f);
	    		    anim1.setDuration(1500);
	    		    anim2.setDuration(1500);
	    		    anim1.start();
	    		    anim2.start();
	    		    
	    		    blockBackButton.setVisibility(View.VISIBLE);
	    		    blockNextButton.setVisibility(View.VISIBLE);
	    		}else{
	    			storyCount=0;
	    			blockBackButton.setVisibility(View.INVISIBLE);
	    			blockNextButton.setVisibility(View.VISIBLE);
	    		}
	    	}
	    });
	    
	    nextStoryButton.setOnClickListener(new View.OnClickListener(){
	    	@Override
	    	public void onClick(View v){
	    		//取り出したものを表示
	    		if(storyCount+1<imageArray.size()){
	    			storyCount++;
	    			blockImageView.setImageBitmap(imageArray.get(storyCount));
	    			HashMap<String,String> map=StoryData.getStoryData(activity, Integer.parseInt(blockArray.get(storyCount)));
	    			String str=map.get("storyData");
	    			str=str.replace("|", "\n");
	    			blockTextView.setText(str);
	    			
	    			//アニメーション
	    		    ObjectAnimator anim1=ObjectAnimator.ofFloat(blockImageView, "alpha",0f,1f);
	    		    ObjectAnimator anim2=ObjectAnimator.ofFloat(blockTextView, "alpha",0f,1f);
	    		    anim1.setDuration(1500);
	    		    anim2.setDuration(1500);
	    		    anim1.start();
	    		    anim2.start();
	    		    
	    		    blockNextButton.setVisibility(View.VISIBLE);
	    		    blockBackButton.setVisibility(View.VISIBLE);
	    		}else{
	    			storyCount=imageArray.size()-1;
	    			blockNextButton.setVisibility(View.INVISIBLE);
	    			blockBackButton.setVisibility(View.VISIBLE);
	    		}
	    	}
	    });
		
		return main_layout;
	}
	
	/**
	 * On the first-watch path the story views are hidden and the finish panel is shown; its
	 * buttons are wired only now, each one capturing the playback id. Coming from the story list,
	 * the close button goes straight back to it.
	 */
	private void finishStory(int id){
		if(firstWatch){
			TextView finish=(TextView)main_layout.findViewById(R.id.finish);
			TextView next=(TextView)main_layout.findViewById(R.id.next);
			TextView back=(TextView)main_layout.findViewById(R.id.back);
			ImageView story=(ImageView)main_layout.findViewById(R.id.storyImage);
			TextView text=(TextView)main_layout.findViewById(R.id.storyText);
			
			finish.setVisibility(View.GONE);
			next.setVisibility(View.GONE);
			back.setVisibility(View.GONE);
			story.setVisibility(View.GONE);
			text.setVisibility(View.GONE);
			
			finishLayout.setVisibility(View.VISIBLE);
		//	**** ボタン生成関連 ****
		//	*********************
		
		ImageView leftButton=(ImageView)main_layout.findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finishBackButtonAction(id);
			}
		});
		ImageView rightButton=(ImageView)main_layout.findViewById(R.id.rightButton);
		rightButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finishNextButtonAction(id);
			}
		});
		
		ImageResize resize=new ImageResize();
		resize.setImage(activity,(ImageView)main_layout.findViewById(R.id.titleView),R.drawable.loading);
		resize.setImage(activity,(ImageView)main_layout.findViewById(R.id.leftButton),R.drawable.back);
		resize.setImage(activity,(ImageView)main_layout.findViewById(R.id.rightButton),R.drawable.next);

		}else{
			backStroyList();
		}
	}
	
	/**
	 * Marks the story cleared, then opens the question list with this fragment's own arguments, so
	 * it receives the same "position" and "fromView" values.
	 */
	private void finishNextButtonAction(int id){
			//ボタンのイベント
			//クエストリストへ移動
			pushButtonFlag(id);
			if(activity!=null)activity.callSe(0);
			FragmentTransaction ft=activity.getSupportFragmentManager().beginTransaction();
		    Fragment next = new QuestionListFragment();
		    Bundle bundle=getArguments();
		    next.setArguments(bundle);
		    ft.replace(R.id.main_place,next,"main_fragment");
		    ft.commit();
	}
	
	/**
	 * Marks the story cleared like the other finish button, but always goes to the top screen.
	 */
	private void finishBackButtonAction(int id){
		pushButtonFlag(id);
		//ボタンのイベント
		//TOPへ移動
		//**クエストからストーリー見た場合もTOPに戻る仕様**//
		if(activity!=null)activity.callSe(0);
		FragmentTransaction ft=activity.getSupportFragmentManager().beginTransaction();
		Fragment next = new TopFragment();
		ft.replace(R.id.main_place,next,"main_fragment");
		ft.commit();
	}
	
	private void backStroyList(){
		if(activity!=null)activity.callSe(0);
		FragmentTransaction ft=activity.getSupportFragmentManager().beginTransaction();
		Fragment next = new StoryListFragment();
		ft.replace(R.id.main_place,next,"main_fragment");
		ft.commit();
	}
	
	/**
	 * The clear flags are written only the first time "ClearStoryPlay"+storyId is still "NO".
	 * "No."+id is set to "1" under the playback id, which is the key StoryListFragment checks as
	 * "No."+(d+1).
	 */
	private void pushButtonFlag(int id){
		
		//idが0の場合はアンロックを確認
		if(id==0){
			activity.checkUnlock();
		}
		//クリア情報を書き込む
		int storyId=StoryData.getStoryIdWithPlaybackId(activity, id);
		SharedPreferences clear_sp=activity.getSharedPreferences("ClearStory", Context.MODE_PRIVATE);
        String clearcheck = clear_sp.getString("ClearStoryPlay"+storyId,"NO");
        SharedPreferences.Editor editor1 = clear_sp.edit();
        if(clearcheck.equals("NO")){
        	editor1.putString("ClearStoryPlay"+storyId, "YES");
        	editor1.putString("No."+id, "1");
        	editor1.apply();
        }
	}
	
	@Override
	public void onDetach()
	{	super.onDetach();
		
		main_layout=null;
		
	}
	
	@Override
	public void onDestroyView()
	{	super.onDestroyView();
		// The tree is cleaned before activity and the other references are cleared, because
		// cleanupView only needs the views themselves.
		cleanupView(main_layout); 
		activity=null;
		if(imageArray!=null){
			imageArray.clear();
			imageArray=null;
		}
		
		LinearLayout rectanglesView=null;
		if(rectangleHolder!=null){
			// The loop keeps the last non-null child, and only that one view is removed from the
			// holder before the holder reference is dropped.
			for(int r=0;r<rectangleHolder.getChildCount();r++){
				if(rectangleHolder.getChildAt(r)!=null)rectanglesView=(LinearLayout)rectangleHolder.getChildAt(r);
			}
			if(rectanglesView!=null)rectangleHolder.removeView(rectanglesView);//viewを削除し、holderもnull代入
			rectangleHolder=null;
		}
		
		finishLayout=null;
		m_ad=null;
		finishTitleImage=null;
		finishButtons=null;
		mTracker=null;
		System.gc();
	}

	//ビュー解放関数
	public void cleanupView(View view) {

        // Plain ImageViews with a BitmapDrawable have their bitmap recycled and drawable cleared;
        // CustomRelativeImageView instances are skipped.
        if(view instanceof ImageView) {
            ImageView iv = (ImageView)view;
            
            if(!(iv instanceof CustomRelativeImageView) && iv.getDrawable() instanceof BitmapDrawable) {
                
            	// bitmapをrecycleする
                BitmapDrawable bd = (BitmapDrawable)iv.getDrawable();
                Bitmap bm = bd.getBitmap();
                
                if(bd != null)bd.getBitmap().recycle();
                if(bm != null)bm.recycle();
                
                iv.setImageDrawable(null);
            }
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)view.setBackgroundResource(0);//対処　FW < 16
        else view.setBackground(null);
        // ListView children are not walked, so only the list's own background is cleared.
        if(view instanceof ListView)return;
        
        if(view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)view;

            int l = vg.getChildCount();

            for(int i=0; i<l; i++) {
                cleanupView(vg.getChildAt(i)); // 再帰的に解放する
            }
        }
    }
	
}
