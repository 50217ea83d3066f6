/*
 * Tutorial screen fragment that casts its host to MainActivity and registers as screen 5. When its
 * view is created it sends an analytics screen view and inflates the tutorial layout. It sets the
 * tutorial images and the activity's root background. Its back button plays a sound and swaps in a
 * new TopFragment. Teardown recycles the layout's bitmaps the same way TopFragment does.
 */
package com.app.akaihuto;

import android.app.Activity;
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

public class TutorialFragment extends Fragment {
    private MainActivity activity;
    private RelativeLayout main_layout;
	private Tracker mTracker;
	
	@Override
	public void onAttach(Activity contextActivity){
		super.onAttach(contextActivity);
		this.activity = (MainActivity) contextActivity;
		// Screen number 5 is what MainActivity holds while the tutorial is shown; TopFragment sets
		// 1.
		activity.setNowFragment(5);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		activity.CurrentView = "チュートリアル";
		MyApplication application = null;
		application = (MyApplication)activity.getApplication();
		mTracker = application.getDefaultTracker();
		mTracker.setScreenName("チュートリアル画面");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		main_layout = (RelativeLayout) inflater.inflate(R.layout.tutorial_fragment_layout, container, false);
		
		ImageView TutorialBackButton = (ImageView)main_layout.findViewById(R.id.tutorial_back_button);
		// The back button creates a fresh TopFragment rather than popping a back stack, so the top
		// screen's analytics event and ad checks run again.
		TutorialBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(activity != null){
					activity.callSe(0);
				}
				FragmentManager fm = activity.getSupportFragmentManager();
		    	FragmentTransaction ft = fm.beginTransaction();
		    	Fragment top = new TopFragment();
		    	ft.replace(R.id.main_place, top, "main_fragment");
		        ft.commit();
			}
		});
		
		RelativeLayout all_root = (RelativeLayout) activity.findViewById(R.id.main_relative);
    	
    	ImageResize ir = new ImageResize();
    	// Sets the background on the activity's root layout; TopFragment sets its own title image
    	// there when it returns.
    	ir.setBackground(activity, all_root, R.drawable.tutorial2);
    	ir.setImage(activity, (ImageView)main_layout.findViewById(R.id.tutorial_back_button), R.drawable.btn_back_1);
    	ir.setImage(activity, (ImageView)main_layout.findViewById(R.id.tutorialImage), R.drawable.tutorial1);
    	
		return main_layout;
	}
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        // Recycles the tutorial bitmaps while main_layout still points to the tree, then drops the
        // reference.
        cleanupView(main_layout);
        main_layout = null;
        System.gc();
    }
	
    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        System.gc();
    }

    /**
     * Walks the tree depth-first, recycling ImageView bitmaps and clearing drawables and
     * backgrounds; the version check picks setBackground on API 16 and up.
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
