/*
 * Feeds a ListView of question rows, built from maps with title, id, lock_flag and clear_flag
 * keys, and mixes in ad rows from nend, i-mobile or Elvetec when cell ads are enabled. The
 * constructor decides once whether ads are on, from the DataSave preferences and the activity's
 * offline state, and prepares the nend client and the i-mobile spot. getItemViewType decides
 * whether each row is an ad, using the activity's prposition table and the unlock id. getCount and
 * getAdNumBefore reuse that rule, so the row count and the mapping back to list_data agree.
 * getView builds or rebinds one cell per type, while adapterFinish and cleanupView release state
 * at teardown. The context is cast to MainActivity throughout, so it must be one.
 */
package com.app.akaihuto;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.elvetec.ads.xwiread_sdk.entity.ElvetecAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;
import jp.co.imobile.sdkads.android.ImobileSdkAdsNativeAdData;

import net.nend.android.NendAdNative;
import net.nend.android.NendAdNativeClient;
import net.nend.android.NendAdNativeListListener;
import net.nend.android.NendAdNativeViewBinder;
import net.nend.android.NendAdNativeViewHolder;

/**
 * Rows fall into four view types. Each type gets its own cell layout and holder, and ListView
 * recycles cells only within a type.
 */
public class QuestionListAdapter extends ArrayAdapter {
    /**
     * Always cast to MainActivity. adapterFinish sets it to null, and the nend callbacks check for
     * that before touching the activity.
     */
    private Context m_context;
    private LayoutInflater inflater;
    /**
     * The same list object the ArrayAdapter superclass holds, so super.getCount reports its size.
     * Its indexes are data indexes, which differ from row positions once ad rows are mixed in.
     */
    private ArrayList<HashMap> list_data;
    private NendAdNativeViewBinder nendBinder;
    private NendAdNativeClient nendClient;
    /**
     * An ad slot stays a question row unless its number falls below last_id plus the ads already
     * counted before it (see getItemViewType).
     */
    private int last_id;
    private Typeface originFont;
    /**
     * True only when cell ads are enabled. While it is false, getItemViewType returns 0 for every
     * row and the constructor skips the nend and i-mobile set-up.
     */
    boolean cellAdFlag;

    // コンストラクタ
    public QuestionListAdapter(Context context, int textViewResourceId, ArrayList<HashMap> labelList, Typeface typeface) {
        super(context, textViewResourceId, labelList);
        m_context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        list_data = labelList;
        cellAdFlag = false;
        // Read once, before the ad decision, and kept for the adapter's life; it is not updated
        // here afterwards.
        last_id = ((MainActivity)m_context).getUnlockLastId();

        // Ads need three conditions. celladmode must be anything but off, and off is also the
        // default when the key is missing. adenable must equal adon, which is its default. The
        // activity must not be offline.
        SharedPreferences data_save = m_context.getSharedPreferences("DataSave", m_context.MODE_PRIVATE);
        if (!data_save.getString("celladmode", "off").equals("off") && data_save.getString("adenable", "adon").equals("adon") && !((MainActivity)m_context).isOffline())
        {
            cellAdFlag = true;
        }

        if (cellAdFlag)
        {

            // Maps the nend ad image, title and PR label onto views inside question_nend_content.
            // getView uses this binder through createViewHolder, and the throttled path below uses
            // it through intoView.
            nendBinder = new NendAdNativeViewBinder.Builder()
                    .adImageId(R.id.nendImage)
                    .titleId(R.id.question_text)
                    .prId(R.id.pr_text, NendAdNative.AdvertisingExplicitly.PR)
                    .build();

            // Placement id and key come from resources. getView passes the row position to loadAd,
            // and that position comes back in onReceiveAd.
            nendClient = new NendAdNativeClient(context, context.getResources().getInteger(R.integer.nativeImageSquareIdCell), context.getResources().getString(R.string.nativeImageSquareKeyCell));
            nendClient.setListener(new NendAdNativeListListener() {
                @Override
                public void onReceiveAd(NendAdNative nendAdNative, int position, View view, NendAdNativeClient.NendError nendError) {
                    // Each successful ad is also handed to the activity, which builds the pool the
                    // throttled branch below draws from.
                    if (nendError == null) {
                        Log.i(getClass().getSimpleName(), "広告取得成功");

                        if (m_context != null) {
                            ((MainActivity) m_context).addNendNativeAd(nendAdNative);
                        }
                    } else {
                        Log.i(getClass().getSimpleName(), "広告取得失敗 " + nendError.getMessage());
                        // Errors other than throttling are only logged, and the view is not
                        // touched here.
                        if (nendError == NendAdNativeClient.NendError.EXCESSIVE_AD_CALLS) {
                            if (m_context != null) {

                                // Reuse an already loaded ad when requests are throttled
                                ((MainActivity) m_context).getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {

                                        Random generator = new Random();
                                        // Random.nextInt needs a positive bound, so an ad is reused
                                        // only once one has been stored through addNendNativeAd,
                                        // and only while the adapter is still in use.
                                        if (m_context != null && ((MainActivity) m_context).getNendLoadedAdSize() > 0) {
                                            // nextInt returns an index from 0 to size minus 1;
                                            // with three stored ads, for example, it is 0, 1 or 2.
                                            // The chosen ad is bound into the view whose load was
                                            // throttled.
                                            NendAdNative ad = ((MainActivity) m_context).getNendNativeAd(generator.nextInt(((MainActivity) m_context).getNendLoadedAdSize()));

                                            ad.intoView(view, nendBinder);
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
                public void onDisplayAd(Boolean result, View view) {
                    Log.i(getClass().getSimpleName(), "広告表示 = " + result);

                }
            });

            // Registered and started once per adapter. Type 2 cells in getView later request
            // native ad data with the same spot id.
            ImobileSdkAd.registerSpotInline((MainActivity) context, context.getString(R.string.infeedImobilePid),
                    context.getString(R.string.infeedImobileMid), context.getString(R.string.infeedImobileSid));
            ImobileSdkAd.start(context.getString(R.string.infeedImobileSid));
        }

        originFont = typeface;
    }

    /**
     * Drops the context, inflater, list and nend objects. The list is cleared before being
     * dropped, and the ArrayAdapter superclass holds that same object, so super.getCount returns 0
     * afterwards. With m_context null, the nend callbacks skip their work.
     */
    public void adapterFinish()
    {
        m_context = null;
        inflater = null;
        list_data.clear();
        list_data = null;
        nendClient = null;
        nendBinder = null;
    }

    // 0: question cell, 1: nend ad, 2: i-mobile ad, 3: Elvetec ad
    @Override
    public int getItemViewType(int position)
    {
        // Type 0 (question) is the result whenever cell ads are off or the row is not an ad slot.
        int ret = 0;

        if(cellAdFlag) {
            // prposition pairs list_nums, the 1-based row numbers where an ad may go, with
            // ad_names at the same index, which name the network for each slot.
            HashMap<String, String[]> prposition = ((MainActivity) m_context).getPrposition();
            String[] list_nums;
            String[] ad_names;
            if (prposition != null) {
                list_nums = prposition.get("list_nums");

                ad_names = prposition.get("ad_names");
            } else {
                // Without a table, both arrays are empty and every row is type 0.
                list_nums = new String[0];
                ad_names = new String[0];
            }

            List<String> num_array = Arrays.asList(list_nums);

            // Counts the slots at or before position that fall below last_id plus the ads counted
            // so far, so each counted ad raises the limit for later slots. Example: list_nums
            // {3,6}, last_id 5, position 5. Slot 3 passes since 5+0>3, making ad_num 1; slot 6
            // lies past position. Because ad_num changes inside the loop, the result follows the
            // order of list_nums.
            int ad_num = 0;
            for (String num : num_array) {
                // Entries must be decimal integers, since Integer.parseInt throws
                // NumberFormatException otherwise.
                if (Integer.parseInt(num) <= position) {
                    if (last_id + ad_num > Integer.parseInt(num))
                    {
                        ad_num++;
                    }
                }
            }

            // A row is an ad when position+1 is a slot, the slot's name picks the network, and the
            // row still lies below last_id plus the ads before it. In the example above, row 5 is
            // an ad since 6 is a slot and 5+1>5. Row 6 also has ad_num 1, but 7 is no slot, so it
            // stays a question row.
            if (num_array.contains(String.valueOf(position + 1)) && ad_names[num_array.indexOf(String.valueOf(position + 1))].equals("nend")&&last_id + ad_num > position) {
                ret = 1;
            } else if (num_array.contains(String.valueOf(position + 1)) && ad_names[num_array.indexOf(String.valueOf(position + 1))].equals("imobile")&&last_id + ad_num > position) {
                // An 8crops slot becomes type 3 only while the activity's checkElvetecFlag holds.
                // Otherwise, like a slot with an unknown name, the row stays a question row.
                ret = 2;
            } else if (num_array.contains(String.valueOf(position + 1)) && ad_names[num_array.indexOf(String.valueOf(position + 1))].equals("8crops")&&last_id + ad_num > position && ((MainActivity) m_context).checkElvetecFlag()) {
                ret = 3;
            } else {
                ret = 0;
            }

        }

        return ret;
    }

    // 広告行も含めた行数
    @Override
    public int getCount()
    {
        // Starts from the number of questions. Each ad row found raises count, which also extends
        // the loop so the extra rows past the original end get tested too. Example: 10 questions
        // with ad rows at 2 and 5 give 12, and rows 10 and 11 are tested as well.
        int count = super.getCount();
        for (int i = 0; i < count; i++) {
            if (getItemViewType(i) != 0) count++;
        }
        return count;
    }

    // positionより前にある広告行の数 (getItemViewTypeと同じ判定)
    public int getAdNumBefore(int position)
    {
        // Lets getView turn a row position into a list_data index. It uses getItemViewType just as
        // getCount does, so both agree on where ad rows sit.
        int ad_num = 0;
        for (int i = 0; i < position; i++) {
            if (getItemViewType(i) != 0) ad_num++;
        }
        return ad_num;
    }

    @Override
    public int getViewTypeCount()
    {
        // Matches types 0 to 3 from getItemViewType. ListView keeps one recycle pool per type, so
        // any convertView it hands back came from a row of the same type, and the tag casts below
        // hold.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Read on every bind. Locked rows show only when readunlockmode is exactly off, since the
        // default is an empty string.
        SharedPreferences data_save = m_context.getSharedPreferences("DataSave", m_context.MODE_PRIVATE);

        if(getItemViewType(position) == 0) {

            if(cellAdFlag){

                // The ad rows before position, by getItemViewType's rule, are subtracted so the
                // row maps back into list_data.
                int ad_num = getAdNumBefore(position);

                ViewHolder holder;

                if (convertView == null) {

                    // Inflating with a null parent skips the list's layout params. The holder
                    // caches the lookups, so rebinding a recycled cell avoids findViewById.
                    convertView = inflater.inflate(R.layout.select_table_cell, null);

                    holder = new ViewHolder();
                    holder.question_text = (TextView) convertView.findViewById(R.id.question_text);
                    holder.number = (TextView) convertView.findViewById(R.id.number);
                    holder.title_icon = (ImageView) convertView.findViewById(R.id.title_icon);
                    holder.status_icon = (ImageView) convertView.findViewById(R.id.status_icon);
                    holder.celllistlayout =(FrameLayout)convertView.findViewById(R.id.listcelllayout);

                    // Fonts are set only when a cell is created, since recycled cells of this type
                    // keep them.
                    holder.question_text.setTypeface(originFont);
                    holder.number.setTypeface(originFont);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Example: with ad rows at 2 and 5, row 7 has ad_num 2 and shows list_data item 5.
                HashMap data = list_data.get(position - ad_num);

                holder.question_text.setText((String) data.get("title"));
                // The id is converted by StringNumChange and followed by a fixed suffix.
                holder.number.setText(StringNumChange.ArabicChangeJapanese((Integer) data.get("id"))+"枚目");

                // A row counts as unlocked when lock_flag is missing or 0, or readunlockmode is
                // off. A locked row hides its listcelllayout but still takes up a row position.
                if (data.get("lock_flag") == null || Integer.valueOf((Integer) data.get("lock_flag")) == 0 || data_save.getString("readunlockmode", "").equals("off"))
                {
                    holder.celllistlayout.setVisibility(View.VISIBLE);
                    // A missing or 0 clear_flag gives white text, titleframe0 and no status icon;
                    // any other value gives red text, titleframe1 and the status icon. Both
                    // branches set every property they touch, so a recycled cell keeps none of its
                    // old state.
                    if (data.get("clear_flag") == null || Integer.valueOf((Integer) data.get("clear_flag")) == 0)
                    {
                        holder.number.setTextColor(Color.WHITE);
                        holder.question_text.setTextColor(Color.WHITE);

                        holder.title_icon.setImageResource(R.drawable.titleframe0);
                        holder.status_icon.setVisibility(View.GONE);
                    }
                    else
                    {
                        holder.number.setTextColor(Color.RED);
                        holder.question_text.setTextColor(Color.RED);

                        holder.title_icon.setImageResource(R.drawable.titleframe1);
                        holder.status_icon.setVisibility(View.VISIBLE);

                    }

                }
                else {
                    holder.celllistlayout.setVisibility(View.GONE);
                }
            }
            else
            {
                ViewHolder holder;

                if (convertView == null) {

                    convertView = inflater.inflate(R.layout.select_table_cell, null);

                    holder = new ViewHolder();
                    holder.question_text = (TextView) convertView.findViewById(R.id.question_text);
                    holder.number = (TextView) convertView.findViewById(R.id.number);
                    holder.title_icon = (ImageView) convertView.findViewById(R.id.title_icon);
                    holder.status_icon = (ImageView) convertView.findViewById(R.id.status_icon);
                    holder.celllistlayout =(FrameLayout)convertView.findViewById(R.id.listcelllayout);

                    holder.question_text.setTypeface(originFont);
                    holder.number.setTypeface(originFont);

                    convertView.setTag(holder);

                } else {

                    holder = (ViewHolder) convertView.getTag();
                }
                // Without cell ads every row is type 0, so the position is used directly as the
                // list_data index.
                HashMap data = list_data.get(position);


                holder.question_text.setText((String) data.get("title"));
                holder.number.setText(StringNumChange.ArabicChangeJapanese((Integer) data.get("id"))+"枚目");



                if (data.get("lock_flag") == null || Integer.valueOf((Integer) data.get("lock_flag")) == 0 || data_save.getString("readunlockmode", "").equals("off"))
                {
                    holder.celllistlayout.setVisibility(View.VISIBLE);
                    if (data.get("clear_flag") == null || Integer.valueOf((Integer) data.get("clear_flag")) == 0)
                    {
                        holder.number.setTextColor(Color.WHITE);
                        holder.question_text.setTextColor(Color.WHITE);

                        holder.title_icon.setImageResource(R.drawable.titleframe0);
                        holder.status_icon.setVisibility(View.GONE);
                    }
                    else
                    {
                        holder.number.setTextColor(Color.RED);
                        holder.question_text.setTextColor(Color.RED);

                        holder.title_icon.setImageResource(R.drawable.titleframe1);
                        holder.status_icon.setVisibility(View.VISIBLE);

                    }
                }
                else {
                    holder.celllistlayout.setVisibility(View.GONE);
                }
            }
        }
        else if(getItemViewType(position) == 1) {

            if(cellAdFlag) {
                HashMap<String, String[]> prposition = ((MainActivity) m_context).getPrposition();
                String[] list_nums = prposition.get("list_nums");
                List<String> num_array = Arrays.asList(list_nums);
                String[] ad_names = prposition.get("ad_names");


                // A nend cell keeps two holders under separate tag ids: one created by the binder
                // for loadAd, and one used for sizing and fonts.
                ViewHolder2 holder;
                NendAdNativeViewHolder nendHolder;

                if (convertView == null) {
                    holder = new ViewHolder2();
                    convertView = inflater.inflate(R.layout.question_nend_content, null);

                    holder.pr_title = (TextView) convertView.findViewById(R.id.pr_text);
                    holder.pr_text = (TextView) convertView.findViewById(R.id.question_text);
                    holder.nendCellBackground = (ImageView) convertView.findViewById(R.id.background);
                    holder.nendImageBG = (FrameLayout)convertView.findViewById(R.id.nendImageBG);
                    holder.nendImage = (ImageView)convertView.findViewById(R.id.nendImage);

                    // The binder looks up the ids it was built with inside this layout.
                    nendHolder = nendBinder.createViewHolder(convertView);

                    convertView.setTag(R.id.TAG_VIEWHOLDER_ID, nendHolder);
                    convertView.setTag(R.id.TAG_NENDHOLDER_ID, holder);
                } else {
                    nendHolder = (NendAdNativeViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER_ID);
                    holder = (ViewHolder2) convertView.getTag(R.id.TAG_NENDHOLDER_ID);
                }

                // Size and fonts are set on every bind, including recycled cells.
                holder.pr_text.setTextSize(13.0f);
                holder.pr_title.setTypeface(originFont);
                holder.pr_text.setTypeface(originFont);

                // Size the ad image square to the cell height once laid out
                final ViewHolder2 holder2 = holder;
                // Makes the image a square as tall as the background, with its frame at 110% of
                // that height, rounded down by integer division. Example: a 90 px background gives
                // a 90x90 image and a 99 px frame. The listener removes itself after its first
                // call, and a new one is added on every bind.
                ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int getImageHeihgt = holder2.nendCellBackground.getHeight();
                        ViewGroup.LayoutParams logoparam = holder2.nendImage.getLayoutParams();
                        logoparam.width = getImageHeihgt;
                        logoparam.height = getImageHeihgt;
                        holder2.nendImage.setLayoutParams(logoparam);


                        ViewGroup.LayoutParams bgparam = holder2.nendImageBG.getLayoutParams();
                        bgparam.height = getImageHeihgt*11/10;
                        holder2.nendImageBG.setLayoutParams(bgparam);
                        holder2.nendImageBG.setBackgroundColor(Color.BLACK);

                        // removeOnGlobalLayoutListener exists from API 16; older versions only
                        // have removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            holder2.nendCellBackground.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            holder2.nendCellBackground.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                };
                holder.nendCellBackground.getViewTreeObserver().addOnGlobalLayoutListener(listener);

                // The result or error arrives in the listener set in the constructor, along with
                // this position and the cell's view.
                nendClient.loadAd(nendHolder, position);
            }
            else
            {
                ViewHolder holder;

                if (convertView == null) {

                    convertView = inflater.inflate(R.layout.select_table_cell, null);

                    holder = new ViewHolder();
                    holder.question_text = (TextView) convertView.findViewById(R.id.question_text);
                    holder.number = (TextView) convertView.findViewById(R.id.number);
                    holder.question_text.setTypeface(originFont);
                    holder.number.setTypeface(originFont);
                    holder.title_icon = (ImageView) convertView.findViewById(R.id.title_icon);
                    holder.status_icon = (ImageView) convertView.findViewById(R.id.status_icon);
                    holder.celllistlayout =(FrameLayout)convertView.findViewById(R.id.listcelllayout);

                    convertView.setTag(holder);

                } else {

                    holder = (ViewHolder) convertView.getTag();
                }
                HashMap data = list_data.get(position);


                holder.question_text.setText((String) data.get("title"));
                holder.number.setText(StringNumChange.ArabicChangeJapanese((Integer) data.get("id"))+"枚目");



                if (data.get("lock_flag") == null || Integer.valueOf((Integer) data.get("lock_flag")) == 0 || data_save.getString("readunlockmode", "").equals("off"))
                {
                    holder.celllistlayout.setVisibility(View.VISIBLE);
                    if (data.get("clear_flag") == null || Integer.valueOf((Integer) data.get("clear_flag")) == 0)
                    {
                        holder.number.setTextColor(Color.WHITE);
                        holder.question_text.setTextColor(Color.WHITE);

                        holder.title_icon.setImageResource(R.drawable.titleframe0);
                        holder.status_icon.setVisibility(View.GONE);
                    }
                    else
                    {
                        holder.number.setTextColor(Color.RED);
                        holder.question_text.setTextColor(Color.RED);

                        holder.title_icon.setImageResource(R.drawable.titleframe1);
                        holder.status_icon.setVisibility(View.VISIBLE);

                    }
                }
                else {
                    holder.celllistlayout.setVisibility(View.GONE);
                }
            }
        }
        else if(getItemViewType(position) == 2) {
            // i-mobile rows reuse the question layout.
            ViewHolder holder;

            if (convertView == null) {

                convertView = inflater.inflate(R.layout.select_table_cell, null);

                holder = new ViewHolder();
                holder.question_text = (TextView) convertView.findViewById(R.id.question_text);
                holder.number = (TextView) convertView.findViewById(R.id.number);
                holder.question_text.setTypeface(originFont);
                holder.number.setTypeface(originFont);

                holder.title_icon = (ImageView) convertView.findViewById(R.id.title_icon);
                holder.status_icon = (ImageView) convertView.findViewById(R.id.status_icon);
                holder.celllistlayout =(FrameLayout)convertView.findViewById(R.id.listcelllayout);

                convertView.setTag(holder);

                final ViewHolder questionHolder = holder;
                final View view = convertView;
                // Ad data is requested only when a cell is first inflated. A recycled type 2 cell
                // keeps the title and click target it already had, since the else branch only
                // rebinds the icons.
                ImobileSdkAd.getNativeAdData((MainActivity) m_context, m_context.getString(R.string.infeedImobileSid), new ImobileSdkAdListener() {
                    @Override
                    public void onNativeAdDataReciveCompleted(List nativeAdList) {
                        Iterator<ImobileSdkAdsNativeAdData> iterator = nativeAdList.iterator();
                        // Only the first received ad is shown
                        while(iterator.hasNext()) {
                            ImobileSdkAdsNativeAdData nativeAdData = iterator.next();

                            questionHolder.question_text.setText(nativeAdData.getTitle());

                            // Makes the whole cell the ad's click target.
                            nativeAdData.setClickEvent(view);
                            break;
                        }
                    }
                });
            } else {

                holder = (ViewHolder) convertView.getTag();
            }
            // Applied on every bind: titleframe3 marks the row as an ad, and the status icon is
            // hidden.
            holder.celllistlayout.setVisibility(View.VISIBLE);
            holder.title_icon.setImageResource(R.drawable.titleframe3);
            holder.status_icon.setVisibility(View.GONE);

        }
        else if(getItemViewType(position) == 3) {
            ViewHolder holder;

            if (convertView == null) {

                convertView = inflater.inflate(R.layout.select_table_cell, null);

                holder = new ViewHolder();
                holder.question_text = (TextView) convertView.findViewById(R.id.question_text);
                holder.number = (TextView) convertView.findViewById(R.id.number);
                holder.question_text.setTypeface(originFont);
                holder.number.setTypeface(originFont);

                holder.title_icon = (ImageView) convertView.findViewById(R.id.title_icon);
                holder.status_icon = (ImageView) convertView.findViewById(R.id.status_icon);
                holder.celllistlayout =(FrameLayout)convertView.findViewById(R.id.listcelllayout);
                // The ad image, its backdrop and the background view are looked up only for this
                // type.
                holder.adcropsImageView = (ImageView)convertView.findViewById(R.id.adcropsImageIcon);

                holder.cellBackground = (ImageView)convertView.findViewById(R.id.background);
                holder.adcropsBG = (FrameLayout)convertView.findViewById(R.id.adcropsBG);

                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();
            }
            holder.celllistlayout.setVisibility(View.VISIBLE);
            // Elvetec rows reuse the question layout. title_icon is made INVISIBLE rather than GONE,
            // so it keeps its space in the layout.
            holder.number.setText("PR");
            // The ad comes from the activity on each bind, not from list_data.
            ElvetecAd adData = ((MainActivity) m_context).getElvetecAd();
            holder.question_text.setText(adData.getTitle());

            holder.adcropsImageView.setVisibility(View.VISIBLE);
            holder.title_icon.setVisibility(View.INVISIBLE);
            // Glide loads the image URL into the icon with a cross-fade, tied to the context's
            // lifecycle.
            Glide.with(m_context).load(adData.getImageUrl()).crossFade().into(holder.adcropsImageView);

            holder.status_icon.setVisibility(View.VISIBLE);
            holder.status_icon.setImageResource(R.drawable.pr);

            holder.adcropsBG.setVisibility(View.VISIBLE);

            // Size the ad image square to the cell height once laid out
            final ViewHolder cellHolder = holder;
            // The same square sizing as for nend cells, applied here to the ad icon and its
            // backdrop.
            ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int getImageHeihgt = cellHolder.cellBackground.getHeight();
                    ViewGroup.LayoutParams logoparam = cellHolder.adcropsImageView.getLayoutParams();
                    logoparam.width = getImageHeihgt;
                    logoparam.height = getImageHeihgt;
                    cellHolder.adcropsImageView.setLayoutParams(logoparam);


                    ViewGroup.LayoutParams bgparam = cellHolder.adcropsBG.getLayoutParams();
                    bgparam.height = getImageHeihgt*11/10;
                    cellHolder.adcropsBG.setLayoutParams(bgparam);
                    cellHolder.adcropsBG.setBackgroundColor(Color.BLACK);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        cellHolder.cellBackground.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        cellHolder.cellBackground.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            };
            holder.cellBackground.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        }

        // getItemViewType returns only 0 to 3, so one of the branches above always fills
        // convertView.
        return convertView;
    }

    /**
     * Shared by question, i-mobile and Elvetec cells. adcropsImageView, adcropsBG and
     * cellBackground are filled only for Elvetec cells and stay null in the others.
     */
    static class ViewHolder {
        TextView question_text;
        TextView number;
        ImageView title_icon;
        ImageView status_icon;
        ImageView adcropsImageView;
        FrameLayout celllistlayout;
        FrameLayout adcropsBG;
        ImageView cellBackground;
    }
    /**
     * Views of the nend layout. pr_title holds the view found by pr_text, and pr_text the view
     * found by question_text.
     */
    static class ViewHolder2 {
        TextView pr_title;
        TextView pr_text;
        ImageView nendCellBackground;
        FrameLayout nendImageBG;
        ImageView nendImage;
    }

    /**
     * Walks a view tree depth-first. For each ImageView showing a BitmapDrawable it recycles the
     * bitmap, and it clears every view's background. Recycled bitmaps can no longer be drawn, so
     * the tree must not be shown again afterwards.
     */
    public void cleanupView(View view) {
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView)view;
            if (imageView.getDrawable() instanceof BitmapDrawable) {
                BitmapDrawable bmpDrawable = (BitmapDrawable)imageView.getDrawable();
                Bitmap bmp = bmpDrawable.getBitmap();
                bmpDrawable.getBitmap().recycle();
                bmp.recycle();
            }
            imageView.setImageDrawable(null);
        }

        // setBackground exists from API 16; older versions clear the background through
        // setBackgroundResource(0).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            view.setBackgroundResource(0);
        }
        else
        {
            view.setBackground(null);
        }

        // Each group's children are cleared after the group itself, and the recursion goes as deep
        // as the tree is nested.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)view;
            int size = viewGroup.getChildCount();
            for (int i = 0; i < size; i++) {
                cleanupView(viewGroup.getChildAt(i));
            }
        }
    }
}
