/*
 * An ImageView placed in a RelativeLayout. It sizes its height once, on first draw, to the
 * drawable's aspect ratio, with RelativeLayout params and width MATCH_PARENT.
 */
package com.app.akaihuto;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class CustomRelativeImageView extends ImageView {
	private boolean adjust_f = false;

	public CustomRelativeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomRelativeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomRelativeImageView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Runs only once per view. The smaller ratio wins so the image fits both ways. For
		// example, 500×200 px with 250×250 bounds gives 2 and 0.8, so the scale is 0.8 and h is
		// 200.
		if(!adjust_f){
			Rect rect = getDrawable().getBounds();
			float scaleX = (float)getWidth() / rect.width();
			float scaleY = (float)getHeight() / rect.height();
			float scale = Math.min(scaleX, scaleY);
			int h = (int) (rect.height() * scale);
			setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h));
            adjust_f = true;
		}
	}
}
