/*
 * Base activity that shares one looping background-music player and the audio service with all
 * subclasses through static fields. The first onCreate builds them and later ones reuse them.
 * mpDestroy releases the player, so the next onCreate rebuilds it. The volume methods work on the
 * music stream and need onCreate to have run first.
 */
package com.app.akaihuto;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class AlermFragmentActivity extends FragmentActivity {
	protected static MediaPlayer mp = null;
	protected static AudioManager am = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if( mp == null ){
			Uri uri = Uri.parse("android.resource://" + getPackageName() + "/2131165184");
			mp = MediaPlayer.create(this, uri);
			mp.setLooping(true);
		}
		if( am == null ){
			am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		}
	}
	protected void mpStart() {
		if( mp != null && !mp.isPlaying()){
			mp.start();
		}
	}
	protected void mpStop() {
		if( mp != null && mp.isPlaying()){
			// It uses pause rather than stop, so mpStart resumes from the same position without
			// preparing the player again.
			mp.pause();
		}
	}
	protected void mpDestroy() {
		if( mp != null){
			mp.stop();
			mp.release();
			mp = null;
		}
	}
	protected int getMaxVolume() {
		return am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
	protected int getNowVolume() {
		return am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	protected void setVolume(int vol) {
		am.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
	}
	protected boolean mpPlayingSound(){
		return mp.isPlaying();
	}
}
