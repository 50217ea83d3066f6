/*
 * Shows a story as a series of PNG images read from the app assets. The constructor looks up story
 * ids for the given playback id at sequence numbers 1 to 10. It loads story_<id>.png for each id
 * found, in sequence order, into imageArray. storyCount picks which image to draw, and drawing
 * happens when the surface reports its size. The nend ad callbacks are empty, and onTouch returns
 * false.
 */
package com.app.akaihuto;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

public class AnimationSurfaceView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener, NendAdListener {
	
	private ArrayList <Bitmap> imageArray;
	private int storyCount;
	
	public AnimationSurfaceView(Context context, String playbackid) {
		super(context);
		imageArray = new ArrayList <Bitmap> ();
		// The map is keyed by a two-element list of playbackid and the sequence number as a
		// string. List equality compares elements, so a freshly built key matches a stored one
		// with the same values.
		HashMap storyhash = StoryData.getIdWithPlaybackIdStoryId((Activity)context);
		ArrayList p_idArray = new ArrayList();
		// Missing sequence numbers are skipped. If only 1, 2 and 4 exist, p_idArray holds three
		// ids and the image for 4 lands at index 2.
		for( int i = 0; i < 10; ++i){
			ArrayList key = new ArrayList();
			key.add(playbackid);
			key.add(String.valueOf(i + 1));
			if( storyhash.containsKey(key)){
				p_idArray.add(storyhash.get(key));
			}
		}
		for( int i = 0; i < p_idArray.size(); ++i ){
			String filename = "story_" + p_idArray.get(i) + ".png";
	        AssetManager assets = context.getAssets();
			InputStream is = null;
			// A file that cannot be opened is left out of imageArray, so the indices count only
			// the files that opened.
			try {
				is = assets.open(filename);
				Bitmap image = BitmapFactory.decodeStream(is);
				is.close();
				imageArray.add(image);
			} catch (Exception e) {
				try {
					if( is != null) is.close();
				} catch (IOException e1) {
				}
			}finally{
				if( is != null){
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		}
		// storyCount is the index into imageArray that present draws. The buttons below move it by
		// one, and the change shows at the next draw.
		storyCount = 0;
		SurfaceHolder holder = getHolder();
    	Button finishStoryButton = new Button(context);
    	finishStoryButton.setText( "閉じる" );
    	finishStoryButton.setTextColor( Color.RED );
		finishStoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				++storyCount;
			}
		});
		Button backStoryButton = new Button(context);
		backStoryButton.setText("戻る");
		backStoryButton.setTextColor( Color.RED );
		backStoryButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				--storyCount;
			}
		});
		Button nextStoryButton = new Button(context);
		nextStoryButton.setText("次へ");
		nextStoryButton.setTextColor( Color.RED );
		nextStoryButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				++storyCount;
			}
		});
		holder.addCallback(this);
	}
	//描画
	public void present( SurfaceHolder holder, int format, int width, int height ) {
		float imageShow = 1;
		Canvas canvas = holder.lockCanvas();
		Matrix matrix = new Matrix();
		matrix.reset();
		matrix.postScale(2.f, 2.f);
		matrix.postTranslate((-imageArray.get(storyCount).getWidth() / 2) * imageShow , (-imageArray.get(storyCount).getHeight() / 2) * imageShow );
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(imageArray.get(storyCount), matrix, null);
		holder.unlockCanvasAndPost(canvas);
	}
	//サーフェイスが生成された時に呼ばれる
	@Override
	public void surfaceCreated(SurfaceHolder holder) {}
	//サーフェイスのサイズが変更された時に呼ばれる
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The framework calls this at least once after the surface is created, so the first image
		// appears even though surfaceCreated does nothing.
		present( holder, format, width, height );
	}
	//サーフェイスが破棄された時に呼ばれる
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {}
	//NendAdListener
	@Override
	public void onReceiveAd(NendAdView nendAdView) {
	}
	@Override
	public void onFailedToReceiveAd(NendAdView nendAdView) {
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	@Override
	public void onClick(NendAdView nendAdView) {
	}
	@Override
	public void onDismissScreen(NendAdView nendAdView) {
	}
}
