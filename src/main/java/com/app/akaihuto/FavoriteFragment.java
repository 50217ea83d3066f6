/*
 * Shows the user's favorite questions in a list, lets them switch into an edit mode to delete
 * entries, and fills the ad areas of the screen. onAttach keeps the hosting MainActivity, and
 * onCreateView then uses it for analytics, the favorites data, preferences and fragment switching.
 * The click listeners share the edit_mode flag and the question_data list that onCreateView loads,
 * and hand the flag and delete marks to FavoriteListAdapter. Leaving the screen replaces this
 * fragment in R.id.main_place with QuestionListFragment or, for a tapped row, QuestionFragment.
 * onDestroyView strips images and backgrounds from the view tree, clears the list and detaches the
 * rectangle ad, and onDetach drops the activity reference.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import net.nend.android.NendAdNative;
import net.nend.android.NendAdNativeClient;
import net.nend.android.NendAdNativeListListener;
import net.nend.android.NendAdNativeViewBinder;

public class FavoriteFragment extends Fragment {
    /**
     * Set in onAttach and set back to null in onDetach; the callbacks below reach the activity
     * through this field, which is why several of them check it for null first.
     */
    private MainActivity activity = null;

    /**
     * Root of the inflated layout; onDestroyView passes it to cleanupView to walk the whole tree.
     */
    private LinearLayout main_layout = null;
    /** 質問の配列 */
    private ArrayList<HashMap> question_data = null;

    /** 編集モード */
    private boolean edit_mode = false;

    /**
     * Obtained from MyApplication in onCreateView and used to send one screen-view hit each time
     * the view is created.
     */
    private Tracker mTracker;

    /**
     * Only assigned when the list is empty and the adenable preference is adon; onDestroyView
     * skips the ad removal while it is null.
     */
    private LinearLayout rectangleHolder = null;

    @Override
    public void onAttach(Activity ctx) {
        super.onAttach(ctx);
        // The host must be a MainActivity; any other activity makes this cast throw
        // ClassCastException.
        activity = (MainActivity)ctx;
        // Reports this screen to the activity as 6.
        activity.setNowFragment(6);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        /** 表示中画面 */
        activity.CurrentView = "お気に入り";
        MyApplication application = (MyApplication)activity.getApplication();
        // A new hit is sent on every onCreateView, so coming back to this screen from another
        // fragment counts as another view.
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("お気に入り画面");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Reset because each view gets a fresh adapter with edit mode off, and the edit button
        // image set below matches non-edit mode.
        edit_mode = false;

        // The adapter created further down is built on this same list object, so the clear() in
        // onDestroyView also empties the adapter's data.
        question_data = activity.getFavoriteListData();
        // The "DataSave" preferences supply the adenable and nativebox_hidden switches read below.
        SharedPreferences data_save = activity.getSharedPreferences("DataSave", Context.MODE_PRIVATE);

        /**
         * 背景・ボタン・テキスト設定
         */
        {
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself.
            main_layout = (LinearLayout) inflater.inflate(R.layout.favorite_fragment_layout, container, false);

            ImageView back_button = (ImageView) main_layout.findViewById(R.id.back_button);
            back_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null)
                        activity.callSe(0);
                    // Replaces the contents of main_place with a new QuestionListFragment under
                    // the tag main_fragment; the transaction is not added to the back stack.
                    FragmentManager fm = activity.getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    Fragment fragment = new QuestionListFragment();
                    ft.replace(R.id.main_place, fragment, "main_fragment");
                    ft.commit();
                }
            });
            ImageView edit_button = (ImageView) main_layout.findViewById(R.id.edit_button);
                // Declared outside the block so the adapter setup further down can still use them.
                ListView question_list_view = null;
                LinearLayout no_data_image = null;
            // nullチェック
            {
                question_list_view = (ListView) main_layout.findViewById(R.id.favorite_list);
                no_data_image = (LinearLayout) main_layout.findViewById(R.id.no_data_image);


                Log.d("", "question_data => " + question_data);
                // A null list and an empty list are treated alike. The edit button gets a no-op
                // listener, the list is hidden and the placeholder is shown.
                if (question_data == null || question_data.size() == 0) {
                    edit_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    question_list_view.setVisibility(View.GONE);
                    no_data_image.setVisibility(View.VISIBLE);

                    // レクタングル広告追加
                    {
                        // The default is adon, so the rectangle ad is added unless the preference
                        // holds some other value.
                        if(data_save.getString("adenable", "adon").equals("adon")){
                            rectangleHolder = (LinearLayout)main_layout.findViewById(R.id.rectangleHolder);
                            LinearLayout rectangle = RectangleHolder.rectangleInstance(activity);
                            // The layout returned by RectangleHolder is added as a child here and
                            // taken out again in onDestroyView.
                            rectangleHolder.addView(rectangle);
                        }
                    }
                } else {
                    // With data, each tap flips edit_mode, passes it to the adapter and swaps the
                    // button image; leaving edit mode also drops every delete mark, so the next
                    // edit session starts with none.
                    edit_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (activity != null)
                                activity.callSe(0);

                            edit_mode = !edit_mode;
                            // Found through the activity's view hierarchy, which holds this
                            // fragment's layout once it sits in main_place.
                            ListView question_list_view = (ListView) activity.findViewById(R.id.favorite_list);
                            FavoriteListAdapter adapter = (FavoriteListAdapter) question_list_view.getAdapter();
                            adapter.setEditMode(edit_mode);
                            ImageView edit_button = (ImageView) activity.findViewById(R.id.edit_button);
                            if (edit_mode) {
                                edit_button.setImageResource(R.drawable.btn_okini_close);
                            } else {
                                edit_button.setImageResource(R.drawable.btn_okini_2);
                                adapter.clearDeletePosition();
                            }
                            // invalidateViews makes each visible row call getView again, so rows
                            // redraw in the new mode without the data changing.
                            question_list_view.invalidateViews();
                        }
                    });
                    question_list_view.setVisibility(View.VISIBLE);
                    no_data_image.setVisibility(View.GONE);
                }
            }
            /**
             * ネイティブ広告設定
             */
            {
                // 要素取得
                LinearLayout ad_area = (LinearLayout) main_layout.findViewById(R.id.ad_area);
                // The default is off, and only the exact value yes hides the native ad.
                String getENV_nativehidden = data_save.getString("nativebox_hidden", "off");	// Nend非表示設定
                // Either the activity-wide ad switch or the preference hides the area; INVISIBLE
                // keeps its space in the layout, unlike the GONE used for the list.
                if (activity.isAdOff()||getENV_nativehidden.equals("yes")) {
                    // 無効であれば非表示
                    ad_area.setVisibility(View.INVISIBLE);
                } else {
                    // リスナー、表示内容の指定
                    final NendAdNativeViewBinder nendBinder = new NendAdNativeViewBinder.Builder()
                            .adImageId(R.id.pr_image)
                            .titleId(R.id.pr_content)
                            .prId(R.id.pr_text, NendAdNative.AdvertisingExplicitly.PR)
                            .build();
                    // The client is built from the integer and string resources for the square
                    // native ad.
                    final NendAdNativeClient nendClient = new NendAdNativeClient(activity,
                            activity.getResources().getInteger(R.integer.nativeImageSquareId),
                            activity.getResources().getString(R.string.nativeImageSquareKey));
                    // Results arrive in onReceiveAd; successful ads are stored on the activity so
                    // that a later rate-limit failure can reuse one.
                    nendClient.setListener(new NendAdNativeListListener() {

                        @Override
                        public void onReceiveAd(NendAdNative ad, int count, final View view, NendAdNativeClient.NendError error) {
                            if (error == null) {
                                Log.i(getClass().getSimpleName(), "広告取得成功");
                                if (activity != null) {
                                    // Each success adds to the activity's pool of loaded ads,
                                    // which the fallback below draws from.
                                    activity.addNendNativeAd(ad);
                                }
                            } else {
                                Log.i(getClass().getSimpleName(), "広告取得失敗 " + error.getMessage());
                                // Only EXCESSIVE_AD_CALLS triggers the fallback; other errors are
                                // just logged.
                                if( error == NendAdNativeClient.NendError.EXCESSIVE_AD_CALLS) {			// 過剰な広告リクエストエラーの場合
                                    // The rebinding is posted to the activity's handler, so it
                                    // runs later, and run() checks the activity again at that
                                    // point.
                                    if (activity != null) {
                                        // 現在のリストビュー内に持っている広告の中からいずれか表示する。
                                        activity.getHandler().post(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The screen may have closed by now, and no ad may be stored yet.
                                                        if (activity != null && activity.getNendLoadedAdSize() > 0) {
                                                            // nextInt(n) returns 0 to n-1, so with 3 stored ads
                                                            // it picks index 0, 1 or 2 and binds that ad into
                                                            // the view the failed load was meant for.
                                                            NendAdNative ad = activity.getNendNativeAd(new Random().nextInt(activity.getNendLoadedAdSize()));
                                                            ad.intoView(view, nendBinder);
                                                        }
                                                    }
                                                });
                                    }
                                }
                            }
                        }

                        @Override
                        public void onClick(NendAdNative ad) {
                            Log.i(getClass().getSimpleName(), "クリック");
                        }

                        @Override
                        public void onDisplayAd(Boolean arg0, View arg1) {
                            Log.i(getClass().getSimpleName(), "広告表示 = " + arg0);
                        }
                    });
                    // Starts loading into ad_area with the binder's view ids.
                    nendClient.loadAd(ad_area, nendBinder, 1);
                    // The area is shown at once, before onReceiveAd has reported anything.
                    ad_area.setVisibility(View.VISIBLE);

                }
            }
            /**
             * フォント設定
             */
            Typeface originFont = Typeface.createFromAsset(activity.getAssets(), "HGRSKP.TTF");
            // The font loaded from assets is set on the placeholder text and also given to the
            // adapter for each row's texts.
            TextView  iosFontTxt = (TextView) main_layout.findViewById(R.id.NothingOkiniri);
            iosFontTxt.setTypeface(originFont);

            // The adapter holds the same question_data list that the click handler below indexes
            // by position, so a row's position is its index in the list.
            FavoriteListAdapter adapter = new FavoriteListAdapter(getActivity(), R.layout.question_list_content, question_data, originFont);
            question_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // In edit mode a tap toggles that row's delete mark: the first tap adds the
                    // position, a second tap removes it.
                    if (edit_mode) {
                        ListView question_list_view = (ListView) activity.findViewById(R.id.favorite_list);
                        FavoriteListAdapter adapter = (FavoriteListAdapter) question_list_view.getAdapter();
                        adapter.changeDeletePosition(position);
                        question_list_view.invalidateViews();
                    } else {
                        if (activity != null)
                            activity.callSe(0);

                        // Each row map must carry an Integer under "id"; that id becomes the
                        // page_id argument of QuestionFragment.
                        int page_id = (Integer) question_data.get(position).get("id");
                        Bundle bundle;
                        bundle = new Bundle();
                        bundle.putInt("page_id", page_id);
                        // The same value that onAttach passes to setNowFragment.
                        bundle.putInt("before_fragment", 6);
                        FragmentManager fm = null;
                        FragmentTransaction ft = null;
                        fm = activity.getSupportFragmentManager();
                        ft = fm.beginTransaction();
                        Fragment newFragment = null;
                        newFragment = new QuestionFragment();
                        newFragment.setArguments(bundle);
                        // Like the back button, this replaces main_place under the tag
                        // main_fragment without adding to the back stack.
                        ft.replace(R.id.main_place, newFragment, "main_fragment");
                        ft.commit();
                    }
                }
            });
            // Both the click listener and the adapter are set on the list in the same branch,
            // whether or not it is visible.
            question_list_view.setAdapter(adapter);


            /**
             　*　ImageResize
             　*/
            {
                ImageResize imageResize = new ImageResize();
                imageResize.setImage(activity, (ImageView)main_layout.findViewById(R.id.back_button), R.drawable.btn_back_1);
                // The edit button starts as btn_okini_2, the same image the toggle uses for
                // non-edit mode, matching edit_mode = false above.
                imageResize.setImage(activity, (ImageView)main_layout.findViewById(R.id.edit_button), R.drawable.btn_okini_2);
                imageResize.setImage(activity, (ImageView)main_layout.findViewById(R.id.NativeAdHeadImage), R.drawable.btn_pr_1);
            }
        }
        return main_layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cleanupView walks the tree from main_layout, releasing images and backgrounds before the
        // fragment lets go of the view.
        cleanupView(main_layout);
        if (question_data != null) {
            // Because the adapter shares this list, clearing it also leaves the adapter with no
            // items.
            question_data.clear();
        }

        if (rectangleHolder != null){
            LinearLayout rectangleView = null;
            // The loop keeps the last non-null child, so exactly one child is removed;
            // onCreateView adds only the single rectangle, so that child is the rectangle.
            for(int i=0; i<rectangleHolder.getChildCount(); i++){
                View view = rectangleHolder.getChildAt(i);
                if( view != null ){
                    rectangleView = (LinearLayout)view;
                }
            }

            if( rectangleView != null ){
                rectangleHolder.removeView(rectangleView);
            }
            rectangleHolder = null;
        }
        question_data = null;
        // System.gc() only asks the runtime to collect; it does not force or wait for a
        // collection.
        System.gc();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From here on, listener code that checks activity for null skips its work.
        activity = null;
        System.gc();
    }

    /**
     * Recursively removes images and backgrounds from view and everything below it, but does not
     * descend into a ListView, so list rows are left as they are. Bitmaps in plain ImageViews are
     * recycled, while a CustomRelativeImageView only has its drawable unset.
     */
    public void cleanupView(View view) {

        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            if(!(imageView instanceof CustomRelativeImageView)) {
                if (imageView.getDrawable() instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    bitmapDrawable.getBitmap().recycle();
                    bitmap.recycle();
                }
            }
            // Every ImageView, recycled or not, has its drawable set to null so it no longer
            // refers to it.
            imageView.setImageDrawable(null);
        }

        // setBackground only exists from API 16 (JELLY_BEAN), so older versions clear the
        // background with setBackgroundResource(0).
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundResource(0);
        } else {
            view.setBackground(null);
        }

        if (!(view instanceof ListView)) {
            // if ViewGroup
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup)view;
                // The child count is read once before the loop; cleanupView only clears images and
                // backgrounds, so the count does not change while looping.
                int size = vg.getChildCount();
                for (int i=0; i<size; i++) {
                    cleanupView(vg.getChildAt(i));
                }
            }
        }

    }

}
