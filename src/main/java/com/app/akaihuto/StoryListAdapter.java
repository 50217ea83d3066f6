/*
 * Feeds a list that mixes story rows with native ad rows. When "celladmode" is not "off",
 * "adenable" is "adon" and the activity is online, positions 2, 5 and 8 become ad rows; otherwise
 * every position is a story. Story rows pick the drawable "playback<n>", where n is the row's
 * number once the ads before it are left out. Ad rows are filled by the Nend native client, whose
 * listener caches each ad it receives. When the request limit is hit, the listener redraws a
 * random cached ad instead.
 */
package com.app.akaihuto;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

import net.nend.android.NendAdNative;
import net.nend.android.NendAdNativeClient;
import net.nend.android.NendAdNativeListListener;
import net.nend.android.NendAdNativeViewBinder;
import net.nend.android.NendAdNativeViewHolder;

public class StoryListAdapter extends ArrayAdapter<String> {
	private ArrayList<String> list_data;
	private LayoutInflater inflater;
	private Context m_context;
	private Typeface originFont;
	/**
	 * The list positions that show an ad instead of a story; empty when ads are off, so
	 * getItemViewType then always returns 0.
	 */
	private ArrayList<Integer> adArray;
	private SharedPreferences data_save;
	private int countAd;

	// Nend広告を一時保存するarray
	private ArrayList<NendAdNative> nendNativeArray;
	// Nend広告バインダーとクライアントのインスタンス
	private NendAdNativeClient nendClient;
	private NendAdNativeViewBinder nendBinder;

	// 「ViewHolder」による高速化
	static class ViewHolder {
		ImageView playbackimage;
		ImageView cellbg;
	}

	public StoryListAdapter(final Context context,
			final int textViewResourceId, final ArrayList<String> labelList,
			final Typeface customFont) {
		super(context, textViewResourceId, labelList);

		m_context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		list_data = labelList;
		originFont = customFont;

		// インスタンスに設定
		data_save = m_context.getSharedPreferences("DataSave",
				Context.MODE_PRIVATE);

		// 広告表示
		adArray = new ArrayList<Integer>();
		if (!data_save.getString("celladmode", "off").equals("off")) {
			// Because of short-circuit evaluation, the MainActivity cast is reached only when both
			// preference checks pass, so only then must the context be a MainActivity.
			if (data_save.getString("adenable", "adon").equals("adon")
					&& !((MainActivity) context).isOffline()) {
				adArray.add(2);
				adArray.add(5);
				adArray.add(8);

				nendNativeArray = new ArrayList<NendAdNative>();

				// Nativeセットアップ
				cellNendNativeSetup(context);
			}
		}
	}

	/**
	 * getViewのViewTypeを使う場合に実装が必要
	 */
	@Override
	public int getItemViewType(final int position) {

		// Type 1 marks an ad row and type 0 a story row; getView picks its layout and holder by
		// this.
		if (adArray.contains(position)) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * getViewのViewTypeを使う場合に実装が必要
	 */
	@Override
	public int getViewTypeCount() {
		// With two view types, the list recycles a view only into a row of the same type, so the
		// holder casts in getView always match.
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		int viewType = getItemViewType(position);

		if (viewType == 0) {
			// Story用

			// ---ビューを指定する---
			// 広告分を除去するため、positionから広告カウントを引く

			int count = 0;
			// Counts the ad positions before this row. At position 6, ads 2 and 5 are before it,
			// so count is 2 and newposition is 6+1-2 = 5, giving "playback5"; position 0 gives
			// "playback1".
			for (int i = 0; i < adArray.size() ; i++) {
				int adnum = adArray.get(i);
				if (position > adnum) {
					count++;
				}
			}

			if (convertView == null) {
				// -- ListViewの各行のViewを生成（story_list_content.xmlを読み込む） --
				convertView = inflater.inflate(R.layout.story_list_content, null);

				// ---初めですし、ViewHolderを生成します---
				ViewHolder holder = new ViewHolder();

				// ---ListViewの各行のViewからImageViewを取得する---
				holder.playbackimage = (ImageView) convertView
						.findViewById(R.id.playbackimage);
				holder.cellbg = (ImageView) convertView
						.findViewById(R.id.cellbg);

				// --- ここまで ---

				// ---格納したホルダーをコンバートビューにくっつけれました---
				convertView.setTag(holder);
			}

			// ---コンバートビューが存在している時、直接ホルダーを取り出します---
			ViewHolder holder2 = (ViewHolder) convertView.getTag();

			// positionから広告分カウントを引いたので+1します。

			int newposition = position + 1 - count;

			// ---画像名から取得したdrawableをImageViewに指定する---
			int imageId = m_context.getResources().getIdentifier(
					"playback" + newposition, "drawable", m_context.getPackageName());
			holder2.playbackimage.setImageResource(imageId);
			// --- ここまで ---

		} else {
			// 広告用View

			// ---ビューを指定する---
			// -- ListViewの各行のViewを生成（story_list_nend_content.xmlを読み込む） --
			if (convertView == null) {
				// The text size and font are set only when a view is inflated; recycled ad views
				// keep them.
				convertView = inflater.inflate(R.layout.story_list_nend_content, null);

				// テキストポインタ設定
				TextView pr_title = (TextView) convertView.findViewById(R.id.pr_text);
				TextView pr_text  = (TextView) convertView.findViewById(R.id.question_text);

				// テキストサイズ設定
				pr_text.setTextSize(13);

				// フォント設定
				pr_title.setTypeface(originFont);
				pr_text.setTypeface(originFont);

				// Nend広告のViewHolderを生成します
				NendAdNativeViewHolder adHolder = nendBinder.createViewHolder(convertView);

				// 生成されたViewにViewHolderを格納します
				convertView.setTag(adHolder);
			}

			// 生成したViewが存在している場合、直接ViewHolderを取り出します
			NendAdNativeViewHolder holder = (NendAdNativeViewHolder) convertView.getTag();

			// Nend広告を表示します
			nendClient.loadAd(holder, position);
		}

		return convertView;
	}

	private void cellNendNativeSetup(final Context context) {
		// バインダーは広告のレイアウトxmlに対するViewの紐づけのためのクラスです
		nendBinder = new NendAdNativeViewBinder.Builder()
				.adImageId(R.id.nendImage)
				.titleId(R.id.question_text)
				.prId(R.id.pr_text, NendAdNative.AdvertisingExplicitly.PR)
				.build();
		// 広告クライアントの生成
		nendClient = new NendAdNativeClient(context,
				context.getResources().getInteger(R.integer.nativeImageSquareIdCell),
				context.getResources().getString(R.string.nativeImageSquareKeyCell));

		// Errors other than too many calls, or too many calls with nothing cached, are only
		// logged, and the row is left as it is.
		nendClient.setListener(new NendAdNativeListListener() {
									// 広告取得結果を通知します
									@Override
									public void onReceiveAd(final NendAdNative nendAdNative,
															final int position, final View adView,
															final NendAdNativeClient.NendError nendError)
									{
										// Each ad received is kept so it can be shown again once
										// requests are refused.
										if (nendError == null) {
											// 広告の取得に成功した場合、リストに読み込み済みの広告を追加します。
											Log.i(getClass().getSimpleName(), "広告取得成功");
											// リストに広告を追加します。
											nendNativeArray.add(nendAdNative);
										} else {
											Log.i(getClass().getSimpleName(),
													"広告取得失敗 " + nendError.getMessage());

											if (nendError == NendAdNativeClient.NendError.EXCESSIVE_AD_CALLS
													&& !nendNativeArray.isEmpty()) {
												// リクエスト制限数を超えた場合は読み込み済みの広告から選んで表示します
												Random rand = new Random() ;
												// Picks any cached ad with equal chance and draws it
												// into the view from the failed request.
												int adRand = rand.nextInt(nendNativeArray.size());

												// 指定したviewとViewBinderを元に、広告を表示します
												NendAdNative ad = nendNativeArray.get(adRand);

												ad.intoView(adView, nendBinder);
												return;
											}
										}
									}

									// 広告をタップした際の動作を定義します
									@Override
									public void onClick(final NendAdNative nendAdNative) {
										Log.i(getClass().getSimpleName(), "クリック");
									}

									// 広告の表示結果を通知します
									@Override
									public void onDisplayAd(final Boolean result, final View adView)
									{
										Log.i(getClass().getSimpleName(), "広告表示 = " + result);
									}
								});
	}
}
