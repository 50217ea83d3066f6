package com.app.akaihuto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.GameServer;

/**
 * The host's part, which Robolectric leaves to its caller: the stand-in server that the app's
 * addresses point at, the background music the media player knows, and following the activity that
 * an activity starts.
 */
public class Host {

	/** Starts (once) the stand-in server and points the app's domains and twitter4j at it. */
	public static GameServer server() throws IOException {
		GameServer server = GameServer.shared();
		Constraint.domain = server.address();
		Constraint.domain2 = server.address();
		server.pointTwitter4j();
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource("android.resource://com.app.akaihuto/2131165184"),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
		return server;
	}

	/** Runs what the main looper holds now. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the activity has started another one, and returns its intent. */
	public static Intent waitForNext(Activity activity, long timeoutMillis) throws InterruptedException {
		long end = System.nanoTime() + timeoutMillis * 1000000L;
		while (System.nanoTime() < end) {
			idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) return next;
			Thread.sleep(20);
		}
		throw new AssertionError("no activity started by " + activity.getClass().getSimpleName());
	}

	/** Launches the app as its launcher does and returns the intent of the screen the boot opens. */
	public static Intent boot() throws InterruptedException {
		BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
		return waitForNext(boot, 120000);
	}

	/** Launches the app and opens the MainActivity that the boot starts. */
	public static MainActivity launch() throws Exception {
		server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, boot()).setup().get();
		idle();
		return main;
	}

	/** Adds the text of every shown TextView under the view to the list. */
	public static List<String> texts(View view, List<String> out) {
		if (!view.isShown()) return out;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}
}
