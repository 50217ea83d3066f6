/*
 * Builds the story selection list, sends an analytics screen view, and opens the chosen story in
 * StoryPlayFragment or returns to QuestionListFragment from the back button. onCreateView decides
 * which stories appear by reading flags from the "DataSave" and "ClearStory" preferences. It may
 * append ad rows to the same string list before handing that list to StoryListAdapter. The click
 * listener turns a list position back into a story number with the ad offsets in adArray.
 * onDestroyView releases the view tree, adapter and list so nothing is held after the view is
 * gone.
 */
package com.app.akaihuto;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class StoryListFragment extends Fragment
{	private LinearLayout main_layout;
	private MainActivity activity;
	private ArrayList<String> story_data;
	private StoryListAdapter adapter;
	private ListView storyListView;
	private Tracker mTracker;
	
	@Override
	public void onAttach(Activity context_activity)
	{	super.onAttach(context_activity);
    	//Activityの取得
    	activity = (MainActivity)context_activity;
    	activity.setNowFragment(7);//7 = ストーリーリスト画面
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{	super.onCreateView(inflater, container, savedInstanceState);
		
		main_layout =(LinearLayout)inflater.inflate(R.layout.story_list_fragment, container, false);

		//解析タグ
		activity.CurrentView="ストーリーリスト";
		MyApplication application = (MyApplication)activity.getApplication();
 		mTracker = application.getDefaultTracker();
 		mTracker.setScreenName("ストーリーセレクト画面");		
 		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
 		  	
 		//戻るボタン
		ImageView back_button=(ImageView)main_layout.findViewById(R.id.back_button);
		// Leaving goes back to the question list by replacing whatever sits in R.id.main_place,
		// keeping the shared "main_fragment" tag that every screen transition in these fragments
		// uses.
		back_button.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if(activity != null)activity.callSe(0);
				FragmentTransaction ft=activity.getSupportFragmentManager().beginTransaction();
				Fragment next= new QuestionListFragment();
				ft.replace(R.id.main_place, next, "main_fragment");
				ft.commit();
			}
		});
		
// **** Listデータの生成 ****
// ***************************
		story_data=new ArrayList<String>();
		int dataSize=0;
		SharedPreferences data = activity.getSharedPreferences("StoryDataShare", Context.MODE_PRIVATE);       
		String AlreadySave = data.getString("AlreadySave", "NO");
		// While "AlreadySave" is still its default "NO", StoryData.setStoryData runs first so the
		// "StoryDataShare" preferences are filled before dataSize is read from them.
		if(AlreadySave.equals("NO")){//まだセーブされていないなら
			StoryData.setStoryData(activity);
			dataSize=data.getInt("dataSize", 0);
		}else{
			dataSize=data.getInt("dataSize", 0);
		}
		//クリア情報
		SharedPreferences clear_sp = activity.getSharedPreferences("ClearStory", Context.MODE_PRIVATE);
		
		//動的セル
		int celladspot=0;
		SharedPreferences sp = activity.getSharedPreferences("DataSave", Context.MODE_PRIVATE);
		// Ad rows are used (celladspot = 3) only when "celladmode" is anything other than "off",
		// "adenable" is "adon" (its default) and the activity is not offline; otherwise celladspot
		// stays 0.
		if(!sp.getString("celladmode", "off").equals("off")){
			if(sp.getString("adenable", "adon").equals("adon")){
				if(!activity.isOffline())celladspot=3;//動的セル枚数
			}
		}
		
		// With "readunlockmode" set to "off" every story is listed; with any other value,
		// including the empty default, only stories cleared in an unbroken run from No.1 are
		// listed, so the list stops at the first uncleared one.
		for(int d=0;d<StoryData.countStory(activity);d++){
			if(sp.getString("readunlockmode", "").equals("off")){
				story_data.add("Data"+d);
			}else{
				//クリア済みのストーリーまでを追加
				String clear_flag=clear_sp.getString("No."+(d+1),"0");
				// The flag "1" here is the one StoryPlayFragment.pushButtonFlag writes under
				// "No."+playbackId, so clearing story 3 while story 2 is uncleared still lists
				// only story 1.
				if(clear_flag.equals("1")){
					story_data.add("Data"+d);		
				}else{
					break;
				}
			}
		}
		
		// Declared final so the item click listener can read the same ad slot positions when it
		// maps a row back to a story.
		final ArrayList<Integer> adArray=new ArrayList<Integer>();

		
		//ADBASEリストを設定
		if(celladspot>0){
			adArray.add(2);
			adArray.add(5);
			adArray.add(8);
			
			// A slot only gets an ad row if it is below the list size at that moment, and each
			// added row grows the size; with 4 stories, slot 2 adds Ad0 (size 5), then slots 5 and
			// 8 are not below 5 and are skipped.
			for(int a=0;a<celladspot;a++){
				if(adArray.get(a)<story_data.size())story_data.add("Ad"+a);
			}
		}
		
//*** ビューの生成 ***
// ******************
		Typeface origin_font = Typeface.createFromAsset(activity.getAssets(), "HGRSKP.TTF");
		
		storyListView=(ListView)main_layout.findViewById(R.id.story_list_view);
		adapter= new StoryListAdapter(getActivity(),R.layout.story_list_content,story_data,origin_font);
		storyListView.setOnItemClickListener(
		new ListView.OnItemClickListener() {
		      // リスト項目がクリックされた時の処理
		      @Override
		      public void onItemClick(AdapterView<?> parent, View view,
		    		  int position, long id) {
		    	  if(activity != null)activity.callSe(0);
		  		//広告の位置調節
		    	int adplus=0;
		  		// adplus counts the ad slots strictly before the clicked row, e.g. position 6 with
		  		// slots 2, 5 and 8 gives adplus 2, so the story number sent is 6+1-2 = 5.
		  		if(adArray.size()>0){
		  			for(int p=0;p<adArray.size();p++){
		  				int adnum=adArray.get(p);
		  				if(position>adnum){
		  					adplus++;
		  				}
		  			}
		  		}
		    	  
		    	 Bundle bundle = new Bundle();
		    	 // The value is a 1-based playback id, which StoryPlayFragment reads as
		    	 // "position"; "fromView" set to "StoryListView" makes that screen return here
		    	 // when it is closed.
		    	 bundle.putInt("position", position+1-adplus);
		    	 bundle.putString("fromView", "StoryListView");
		    	 //ストーリーリプレイ画面に移動
			     FragmentTransaction ft=activity.getSupportFragmentManager().beginTransaction();
			     Fragment next=new StoryPlayFragment();
			     next.setArguments(bundle);
			     ft.replace(R.id.main_place, next,"main_fragment");
			     ft.commit();
			     
		      }});        
		storyListView.setAdapter(adapter);//アダプターとビューの結びつけ
		
// *** 画像関連の調節 ***
// ********************
		ImageResize image_size=new ImageResize();
		image_size.setImage(activity,(ImageView)main_layout.findViewById(R.id.back_button),R.drawable.btn_back_1);

		return main_layout;
	}
//*** Viewの解放 ***
// ****************************
	@Override
	public void onDestroyView()
	{	super.onDestroyView();
		// The tree is cleaned while main_layout is still set; the fields are cleared afterwards so
		// the fragment holds no views, adapter rows or tracker once its view is gone.
		cleanupView(main_layout);
		main_layout=null;
		if(adapter!=null){
			adapter.clear();
			adapter=null;
		}
		storyListView=null;
		
		if(story_data!=null){
			story_data.clear();
			story_data=null;
		}
		mTracker=null;
		System.gc();
	}
	@Override
	public void onDetach()
	{	super.onDetach();

		main_layout=null;
	}

	//ビュー解放関数
	public void cleanupView(View view) {

        // Plain ImageViews holding a BitmapDrawable have their bitmap recycled and their drawable
        // cleared; CustomRelativeImageView instances are left untouched.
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

        // A ListView's children are not walked, so rows built by the adapter keep their images and
        // backgrounds.
        if(view instanceof ListView)return;

        if(view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)view;

            int l = vg.getChildCount();

            // The child count is read once before the loop, so the recursion visits each child
            // present when this call began.
            for(int i=0; i<l; i++) {
                cleanupView(vg.getChildAt(i)); // 再帰的に解放する
            }
        }
    }

}
