/*
 * Provides an ImageView that follows the finger and reports the gesture through three listener
 * classes whose methods are empty until overridden. On a press it records its own position and the
 * raw screen point. Each move shifts it by the finger's step, and on release it calls the slide-up
 * listener if the finger ever got more than 50 pixels from the press point, otherwise the click
 * listener.
 */
package com.app.akaihuto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class SlideImageView extends ImageView {
	static String TAG = "SlideImageView";

	//タッチの初期四点情報
	float targetLocalX;
	/**
	 * The view's current position, moved by each finger step.
	 */
	float targetLocalY;
	float screenX;
	/**
	 * The raw screen point from the previous event, used to compute the next step.
	 */
	float screenY;

	//ムーブを検知する動き用の変数
	float lastX;
	/**
	 * The raw point of the press, which the drag threshold is measured from.
	 */
	float lastY;

	//ムーブの際の一時停止対策（Up処理が動くため対策しないとムーブ中でもTouchUpが起こってしまう）
	boolean isMoved;

	//他のクラスから呼び出すリスナー
	public OnSlideDownListener OnSlideDownListenerObj;
	public OnSlideUpListener OnSlideUpListenerObj;
	public OnSlideClickListener OnSlideClickListenerObj;

	//リスナークラス
	public static class OnSlideDownListener{
		public void onSlideDown(float x, float y){
		}
	}

	public static class OnSlideUpListener{
		public void onSlideUp(float x, float y){
		}
	}

	public static class OnSlideClickListener{
		public void onSlideClick(){
		}
	}

	//セッター
	public void setOnSlideDownListener(OnSlideDownListener l){
		this.OnSlideDownListenerObj = l;
	}

	public void setOnSlideUpListenerObj(OnSlideUpListener l){
		this.OnSlideUpListenerObj = l;
	}

	public void setOnSlideClickListenerObj(OnSlideClickListener l){
		this.OnSlideClickListenerObj = l;
	}

	//強制的に親コンストラクタ呼ばせるコンストラクタ群
	public SlideImageView(Context context) {
		super(context);
	}
	public SlideImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SlideImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	//タッチイベント
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Raw screen coordinates are used because the view moves under the finger, and coordinates
		// local to the view would shift with it.
		float x = event.getRawX();
		float y = event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//逐次処理用
			isMoved = false;

			//ムーブ処理用
			targetLocalX = getX();
			targetLocalY = getY();
			screenX = x;
			lastX = x;
			screenY = y;
			lastY = y;

			//通常処理呼び出し用
			if( this.OnSlideDownListenerObj != null)this.OnSlideDownListenerObj.onSlideDown(x, y);
			break;
		case MotionEvent.ACTION_UP:
			if(isMoved){
				//ムーブ後の離し
				if( this.OnSlideUpListenerObj != null)this.OnSlideUpListenerObj.onSlideUp(x, y);
			}else{
				//単一クリック時
				if( this.OnSlideClickListenerObj != null)this.OnSlideClickListenerObj.onSlideClick();
			}
			isMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:

			// The view moves by the finger's step since the last event. If the last point was
			// x=100 and the new one is x=130, diffX is -30, so the view moves 30 pixels right.
			float diffX = screenX - x;
			float diffY = screenY - y;
			targetLocalX -= diffX ;
			targetLocalY -= diffY ;
			// 画像を移動させる
			this.setX(targetLocalX);
			this.setY(targetLocalY);
			screenX = x;
			screenY = y;

			// Once any axis is more than 50 pixels from the press, the flag stays set until
			// release, even if the finger comes back. A 60 pixel drag and return is therefore a
			// slide, not a click.
			if(isMoved == false && (Math.abs(lastX - screenX) > 50 || Math.abs(lastY - screenY) > 50)){
				isMoved = true;
			}
			break;
		default:
		}

		super.onTouchEvent(event);
		// The whole gesture is taken, so the moves and the release after a press reach this view
		// even when it is not marked clickable.
		return true;
	}

}
