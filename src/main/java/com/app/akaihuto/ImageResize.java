/*
 * Decodes a drawable resource, scales it to the display's pixel size and attaches the result to a
 * view. An ImageView gets the image fitted inside the screen, and a layout gets it stretched over
 * the whole screen as its background. Both public methods go through resize, which drops the
 * decoded original once a scaled copy exists.
 */
package com.app.akaihuto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * drawableの画像を画面サイズに合わせたBitmapにして貼り付けます。
 * 呼ぶたびに新しいBitmapを作るので、各画面のcleanupViewでrecycleしても他に影響しません。
 */
public class ImageResize
{
	// ********************************************************************************
	// ImageViewに画像を設定（縦横比を保ち、画面からはみ出さない大きさにする）
	public void setImage(Activity activity, ImageView view, int resId)
	{
		Bitmap src = BitmapFactory.decodeResource(activity.getResources(), resId);

		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// The fit scale is capped at 1, so images are never enlarged: a 2160x1920 bitmap on a
		// 1080x1920 screen gives min(1, min(0.5, 1.0)) = 0.5, so the result is 1080x960.
		float scale = Math.min(1.0f, Math.min((float) dm.widthPixels / src.getWidth(),
				(float) dm.heightPixels / src.getHeight()));
		Bitmap bmp = resize(src, Math.round(src.getWidth() * scale), Math.round(src.getHeight() * scale));
		view.setImageDrawable(new BitmapDrawable(activity.getResources(), bmp));
	}

	// ********************************************************************************
	// レイアウトの背景に設定（画面いっぱいに引き伸ばす）
	@SuppressWarnings("deprecation")
	public void setBackground(Activity activity, RelativeLayout layout, int resId)
	{
		Bitmap src = BitmapFactory.decodeResource(activity.getResources(), resId);

		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		Bitmap bmp = resize(src, dm.widthPixels, dm.heightPixels);
		BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bmp);
		//setBackgroundはAPI16から
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			layout.setBackgroundDrawable(drawable);
		} else {
			layout.setBackground(drawable);
		}
	}

	// 指定サイズのBitmapを作り、元のBitmapは不要なら解放する
	private Bitmap resize(Bitmap src, int width, int height)
	{
		Bitmap bmp = Bitmap.createScaledBitmap(src, width, height, true);
		// createScaledBitmap returns the source itself when the size already matches, so recycling
		// it then would free the very bitmap being returned.
		if (bmp != src) src.recycle();
		return bmp;
	}
}
