/*
 * Title screen fragment, attached only to MainActivity, which it casts to and reports to as screen
 * 1. When its view is created it sends an analytics screen view and launch event and builds an ad
 * object if the device is online. It may show an ad popup, driven by the "DataSave" and "FirstApp"
 * preferences, the screen the activity came from, and a random percentage. Its two buttons replace
 * the fragment in main_place with the tutorial or the question list. On view teardown it walks the
 * view tree to recycle bitmaps and drop backgrounds.
 */
package com.app.akaihuto;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Random;

public class TopFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; the click handlers read it after the view is built.
     */
    private MainActivity activity;
    /**
     * Created only on the online path, so when offline it stays null and null is what
     * ActInterstitial.showActpopup receives.
     */
    private Ad m_ad;
    private RelativeLayout main_layout;
    private Tracker mTracker;

    @Override
	public void onAttach(Activity contextActivity){
		super.onAttach(contextActivity);
		this.activity = (MainActivity) contextActivity;
		activity.setNowFragment(1);
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

        //Google Analyticsの処理
        this.activity.CurrentView = "トップ";
        MyApplication myApplication;
        myApplication = (MyApplication) this.activity.getApplication();
        mTracker = myApplication.getDefaultTracker();
        mTracker.setScreenName("トップ画面");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory( "アプリ起動" )
                .setAction( "アプリ起動" )
                .build() );

        //広告の準備
        SharedPreferences data_save = this.activity.getSharedPreferences("DataSave", Activity.MODE_PRIVATE);
        if((this.activity != null) && (!this.activity.isOffline())){
            myWebViewClient wvc = new myWebViewClient(this.activity);
            // The stored keywords may be empty; setKeywordscsv puts "browserjump," in front, so ""
            // becomes "browserjump,".
            wvc.setKeywordscsv( data_save.getString("adurlkeywords", "") );
            m_ad = new Ad();
            m_ad.setContextByActivity(this.activity);
            m_ad.setWebViewClient(wvc);
        }

        //アクトポップアップ呼び出し
        if(( ! this.activity.isAdOff()) && data_save.getString("top_actad_mode", "off").equals("go")){

            String fromToActivity = null;

            SharedPreferences sp = this.activity.getSharedPreferences("FirstApp", Activity.MODE_PRIVATE);
            String firstAppFlag = sp.getString("FirstApp", "YES");
            // On the first run the flag is switched to "NO" and nothing is shown, so the popup can
            // appear from the second run on.
            if(firstAppFlag.equals("YES")){
                //初めて起動
                //一回目は出さないでフラグを変更
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("FirstApp", "NO");
                editor.apply();
            }else {
                // ２回目以降
                if(!data_save.getString("returntopad", "off").equals("off")){
                    this.activity.setIntestitialFlag(true);
                }

                if(null != this.activity){
                    fromToActivity = this.activity.getFromViewString();
                }

                //BootActivityからMainActivityへ遷移の時
                if(null != fromToActivity && (true == fromToActivity.equals("BootActivity"))){
                    ActInterstitial.showActpopup(this.activity, m_ad, "returntopad");
                    this.activity.setFromViewString(null);
                }

            }

        }

        //アクトポップアップを確率で呼び出し
        if( ! this.activity.isAdOff() ){
            boolean showFlag = false;
            // actadappear is a percentage: with 30, nextInt(100) gives 0–99 and n < 30 matches 30
            // of the 100 values; 0 skips the draw, and 100 or more shows every time.
            if( data_save.getInt("actadappear", 0) != 0){
                Random r = new Random();
                int n = r.nextInt(100); //0〜99
                if(n < data_save.getInt("actadappear", 0)){
                    showFlag = true;
                }else{
                    showFlag = false;
                }
            }
            // This check is separate from the one above, so one onCreateView can call showActpopup
            // twice.
            if(showFlag){
                ActInterstitial.showActpopup(this.activity, m_ad, "returntopad");
            }
        }
		
		// Inflated without attaching; the framework adds the returned view to the container.
		main_layout = (RelativeLayout) inflater.inflate(R.layout.top_fragment_layout, container, false);
		
		ImageView TutorialButton = (ImageView)main_layout.findViewById(R.id.tutorial_button);
		TutorialButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(activity != null){
					activity.callSe(0);
				}
				// Replacing under the tag "main_fragment" removes this fragment, which triggers
				// onDestroyView and its bitmap cleanup.
				FragmentManager fm = activity.getSupportFragmentManager();
		    	FragmentTransaction ft = fm.beginTransaction();
		    	Fragment top = new TutorialFragment();
		    	ft.replace(R.id.main_place, top, "main_fragment");
		        ft.commit();
			}
		});
			
		ImageView StartButton = (ImageView)main_layout.findViewById(R.id.start_button);
		StartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(activity != null){
					activity.callSe(0);
				}
				FragmentManager fm = activity.getSupportFragmentManager();
		    	FragmentTransaction ft = fm.beginTransaction();
		    	Fragment top = new QuestionListFragment();
		    	ft.replace(R.id.main_place, top, "main_fragment");
		        ft.commit();
			}
		});
		
		
    	// The title background goes on the activity's root layout, not on this fragment's view, so
    	// the next screen must set its own.
    	RelativeLayout all_root = (RelativeLayout) activity.findViewById(R.id.main_relative);
    	
    	ImageResize ir = new ImageResize();
    	ir.setBackground(activity, all_root, R.drawable.title);
    	ir.setImage(activity, (ImageView)main_layout.findViewById(R.id.TitleLogo), R.drawable.title_font);
    	ir.setImage(activity, (ImageView)main_layout.findViewById(R.id.start_button), R.drawable.btn_start);
    	ir.setImage(activity, (ImageView)main_layout.findViewById(R.id.tutorial_button), R.drawable.tutorial);
		
		return main_layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs before main_layout is nulled, since the walk needs the tree.
        cleanupView(main_layout);
        main_layout = null;
        m_ad = null;
        System.gc();
    }
	
    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        System.gc();
    }
    
    /**
     * Depth-first walk: every ImageView has its BitmapDrawable's bitmap recycled and its drawable
     * cleared, and every view has its background removed before its children are visited.
     */
    public void cleanupView( View view )
    {
        if ( view instanceof ImageView )
        {
            ImageView imageView = (ImageView)view;
            if ( imageView.getDrawable() instanceof BitmapDrawable )
            {
                BitmapDrawable bmpDrawable = (BitmapDrawable)imageView.getDrawable();
                Bitmap bmp = bmpDrawable.getBitmap();
                bmpDrawable.getBitmap().recycle();
                bmp.recycle();
            }
            imageView.setImageDrawable( null );
        }
        // setBackground exists only from API 16; older devices clear the background through
        // setBackgroundResource(0).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {//API16未満の場合
            view.setBackgroundResource( 0 );
        }else{
            view.setBackground( null ); //JELLY_BEAN以上の場合//API 16
        }
        if ( view instanceof ViewGroup )
        {
            ViewGroup  viewGroup = (ViewGroup)view;
            int count = viewGroup.getChildCount();
            for ( int i = 0 ; i < count ; ++ i )
            {
                cleanupView( viewGroup.getChildAt( i ) );
            }
        }
    }
}
