/*
 * An ImageView for use as a list row. On its first draw it sets its height to fit its drawable's
 * proportions, using AbsListView params with width MATCH_PARENT.
 */
package com.app.akaihuto;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ImageView;

public class CustomListViewImageView extends ImageView {
	private boolean adjust_f = false;

	public CustomListViewImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomListViewImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomListViewImageView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Runs only once per view. The scale is min(width ratio, height ratio). For example,
		// 300×600 px against 150×100 bounds gives 2 and 6, so h is 100×2 = 200.
		if(!adjust_f){
			Rect rect = getDrawable().getBounds();
			float scaleX = (float)getWidth() / rect.width();
			float scaleY = (float)getHeight() / rect.height();
			float scale = Math.min(scaleX, scaleY);
			int h = (int) (rect.height() * scale);
			setLayoutParams(new android.widget.AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, h));
			adjust_f = true;
		}
	}
}
