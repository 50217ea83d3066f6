/*
 * An ImageView for use inside a LinearLayout. On its first draw it sets its own height so the
 * drawable keeps its aspect ratio at the current size, with the width set to MATCH_PARENT.
 */
package com.app.akaihuto;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class CustomLinearImageView extends ImageView {
	private boolean adjust_f = false;

	public CustomLinearImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomLinearImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomLinearImageView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Runs only once per view. The scale is the smaller of the two size ratios. For example, a
		// 400×300 view with 200×100 drawable bounds gives scaleX 2 and scaleY 3, so the scale is 2
		// and h is 200.
		if(!adjust_f){
			Rect rect = getDrawable().getBounds();
			float scaleX = (float)getWidth() / rect.width();
			float scaleY = (float)getHeight() / rect.height();
			float scale = Math.min(scaleX, scaleY);
			int h = (int) (rect.height() * scale);
			setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
			adjust_f = true;
		}
	}
}
