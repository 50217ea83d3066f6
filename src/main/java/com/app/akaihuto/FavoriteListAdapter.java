/*
 * Draws each favorite as a row whose look depends on an edit flag and on a list of positions
 * marked for deletion. Outside edit mode rows sit at x 0 with no controls. In edit mode, unmarked
 * rows move right and show the edit mark, while marked rows move left and show a delete button.
 * The fragment drives this through setEditMode, changeDeletePosition and clearDeletePosition and
 * then invalidates the list. The delete button removes the entry through MainActivity and from the
 * adapter, then shifts the remaining marks.
 */
package com.app.akaihuto;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * お気に入り一覧で使うAdapter
 */
public class FavoriteListAdapter extends ArrayAdapter<HashMap> {
    /** コンテキスト */
    private Context m_context;
    /** インフレーター */
    private LayoutInflater inflater;
    /** 削除のポジション */
    private ArrayList<Integer> delete_position;
    /** 編集フラグ */
    private boolean edit_f;
    /** リストデータ */
    private ArrayList<HashMap> list_data;

    /**
     * Applied to question_text and noLabel only when a row view is first inflated; recycled rows
     * keep it through the holder.
     */
    private Typeface customFont;

    /**
     * コンストラクタ
     */
    public FavoriteListAdapter(Context context, int textViewResourceId, ArrayList<HashMap> labelList, Typeface font) {
        // labelList is stored both by ArrayAdapter and as list_data, so remove() through the
        // adapter also shrinks list_data.
        super(context, textViewResourceId, labelList);
        m_context = context;
        inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        list_data = labelList;
        delete_position = new ArrayList<Integer>();
        customFont=font;
    }

    /**
     * A recycled convertView keeps its ViewHolder in the tag. Texts, colours, icons, controls and
     * the x offset are set again on every call, because a recycled row may carry any earlier row's
     * state.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.favorote_content_layout, null);
            holder = new ViewHolder();

            holder.question_text = (TextView)convertView.findViewById(R.id.question_text);
            holder.number = (TextView)convertView.findViewById(R.id.number);
            holder.question_text.setTypeface(customFont);

            holder.favolistContainer = (FrameLayout)convertView.findViewById(R.id.list_content);
            holder.edit_mark = (TextView)convertView.findViewById(R.id.edit_mark);
            holder.delete_button = (TextView)convertView.findViewById(R.id.delete_button);
            holder.title_icon = (ImageView)convertView.findViewById(R.id.title_icon);
            holder.status_icon = (ImageView)convertView.findViewById(R.id.status_icon);
            holder.noLabel=(TextView) convertView.findViewById(R.id.nolabel);
            holder.noLabel.setTypeface(customFont);
            // The holder goes in the tag so later calls skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final HashMap data = list_data.get(position);

        if(holder!=null) {
            holder.question_text.setText((String) data.get("title"));
            // The delete button reads this id back from the row's number view to find which entry
            // to delete.
            holder.number.setText(String.valueOf(data.get("id")));
            holder.noLabel.setText(StringNumChange.ArabicChangeJapanese((Integer)data.get("id"))+"枚目");
        }

        boolean clearflag = false;
        // A missing or zero clear_flag counts as not cleared; any other Integer, such as 1, draws
        // the row in red with titleframe1 and shows status_icon.
        if (data.get("clear_flag") != null && (((Integer) data.get("clear_flag")).intValue() != 0) ){
            clearflag = true;
        } else {
            clearflag = false;
        }
        if (edit_f) {
            // indexOf(position) == -1 means the row is not marked: with marks [2], row 0 shows
            // edit_mark and moves right, while row 2 shows the delete button and moves left.
            if (delete_position != null && delete_position.indexOf(position) == -1) {
                if(!clearflag){
                    holder.noLabel.setTextColor(Color.WHITE);
                    holder.question_text.setTextColor(Color.WHITE);
                    holder.title_icon.setImageResource(R.drawable.titleframe0);
                    holder.status_icon.setVisibility(View.INVISIBLE);
                } else {
                    holder.noLabel.setTextColor(Color.RED);
                    holder.question_text.setTextColor(Color.RED);
                    holder.title_icon.setImageResource(R.drawable.titleframe1);
                    holder.status_icon.setVisibility(View.VISIBLE);
                }
                holder.edit_mark.setVisibility(View.VISIBLE);
                holder.delete_button.setVisibility(View.GONE);

                DisplayMetrics metrics = m_context.getResources().getDisplayMetrics();
                // 30 dp converted to pixels: at density 2.0 the content moves 60 px to the right.
                float move_width = 30.0f * metrics.density;
                holder.favolistContainer.setX(move_width);

            } else {
                if(!clearflag){
                    holder.noLabel.setTextColor(Color.WHITE);
                    holder.question_text.setTextColor(Color.WHITE);
                    holder.title_icon.setImageResource(R.drawable.titleframe0);
                    holder.status_icon.setVisibility(View.INVISIBLE);
                } else {
                    holder.noLabel.setTextColor(Color.RED);
                    holder.question_text.setTextColor(Color.RED);
                    holder.title_icon.setImageResource(R.drawable.titleframe1);
                    holder.status_icon.setVisibility(View.VISIBLE);
                }
                holder.edit_mark.setVisibility(View.GONE);
                holder.delete_button.setVisibility(View.VISIBLE);

                holder.delete_button.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // The adapter is fetched through the activity, so the context passed in
                        // must be a MainActivity that contains R.id.favorite_list.
                        ListView list_view = (ListView)((MainActivity)m_context).findViewById(R.id.favorite_list);
                        FavoriteListAdapter adapter = (FavoriteListAdapter)list_view.getAdapter();

                        // The entry is found by the id in the number view next to the button, not
                        // by the position the listener was created with; if several maps share
                        // that id, the last one wins.
                        View view = (View)v.getParent();
                        TextView number = (TextView)view.findViewById(R.id.number);
                        int id = Integer.parseInt(number.getText().toString());
                        HashMap target = null;
                        for(HashMap map : list_data){
                            // Comparing an Integer with an int unboxes it, so ids are compared by
                            // value.
                            if((Integer)map.get("id") == id) {
                                target = map;
                            }
                        }

                        int position = -1;
                        // getPosition returns -1 when the map is no longer in the adapter, and
                        // then nothing is deleted.
                        if( target != null ) position = adapter.getPosition(target);
                        if (position > -1) {
                            ((MainActivity) m_context).deleteFavoriteFrag(id);
                            // The mark is updated before remove() so later marks still point at
                            // the same entries once the rows below move up.
                            adapter.removeDeletePosition(position);
                            // ArrayAdapter.remove notifies the list by default, so the rows are
                            // redrawn without the deleted entry.
                            adapter.remove(target);
                        }
                    }
                });

                DisplayMetrics metrics = m_context.getResources().getDisplayMetrics();
                // 60 dp to the left: at density 3.0 that is -180 px.
                float move_width = 60.0f * metrics.density;
                holder.favolistContainer.setX(-move_width);
            }
        } else {
            if(!clearflag){
                holder.noLabel.setTextColor(Color.WHITE);
                holder.question_text.setTextColor(Color.WHITE);
                holder.title_icon.setImageResource(R.drawable.titleframe0);
                holder.status_icon.setVisibility(View.INVISIBLE);
            } else {
                holder.noLabel.setTextColor(Color.RED);
                holder.question_text.setTextColor(Color.RED);
                holder.title_icon.setImageResource(R.drawable.titleframe1);
                holder.status_icon.setVisibility(View.VISIBLE);
            }
            holder.edit_mark.setVisibility(View.GONE);
            holder.delete_button.setVisibility(View.GONE);
            // Rows leave edit mode with their offset reset, even when the view was recycled from a
            // shifted row.
            holder.favolistContainer.setX(0.0f);
        }
        return convertView;
    }

    /**
     * Only stores the flag; the caller must redraw, as the fragment does with invalidateViews.
     */
    public void setEditMode(boolean f) {
        edit_f = f;
    }

    /**
     * Adds pos only once; a position that is already marked is ignored.
     */
    public void addDeletePosision(int pos) {
        if (delete_position.indexOf(pos) == -1) {
            delete_position.add(pos);
        }
    }

    /**
     * indexOf returns an int, so remove(int) removes by index, not by value. With marks [1, 4],
     * removing pos 1 drops the 1 and shifts the 4 to 3, leaving [3].
     */
    public void removeDeletePosition(int pos) {
        if (delete_position.indexOf(pos) > -1) {
            delete_position.remove(delete_position.indexOf(pos));
        }
        // 削除した行より後ろの印を一つ前にずらす
        for (int i = 0; i < delete_position.size(); i++) {
            if (delete_position.get(i) > pos) delete_position.set(i, delete_position.get(i) - 1);
        }
    }

    /**
     * Toggles pos: with marks [0, 3], pos 3 gives [0] and pos 5 gives [0, 3, 5].
     */
    public void changeDeletePosition(int pos) {
        if (delete_position.indexOf(pos) == -1) {
            delete_position.add(pos);
        } else {
            delete_position.remove(delete_position.indexOf(pos));
        }
    }

    public void clearDeletePosition() {
        // Replaces the list with a new empty one instead of clearing the old one.
        delete_position = new ArrayList<Integer>();
    }

    /**
     * ViewHolder
     */
    static class ViewHolder {
        /** 質問 */
        TextView question_text;
        /** ナンバー */
        TextView number;
        /** ナンバー */
        TextView noLabel;
        /** お気に入りコンテナ */
        FrameLayout favolistContainer;
        /** 編集マーク */
        TextView edit_mark;
        /** 削除ボタン */
        TextView delete_button;
        /** タイトルアイコン */
        ImageView title_icon;
        /** ステータスアイコン */
        ImageView status_icon;
    }
}
