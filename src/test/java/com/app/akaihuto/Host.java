package com.app.akaihuto;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.GameServer;

/**
 * The host's part, which Robolectric leaves to its caller: the stand-in server that the app's
 * addresses point at, the background music the media player knows, and following the activity that
 * an activity starts; and the few steps every test takes through the screens.
 */
public class Host {

	/**
	 * Starts (once) the stand-in server, has the host trust its certificate as a device trusts its
	 * CA, and points the app's domains and twitter4j at it.
	 */
	public static GameServer server() throws IOException {
		GameServer server = GameServer.shared();
		GameServer.trust();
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

	/** Runs the main looper until the condition holds, for work that worker threads do. */
	public static void until(String what, long timeoutMillis, BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + timeoutMillis; !condition.getAsBoolean(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			idle();
		}
	}

	/** Runs the main looper until the activity has started another one, and returns its intent. */
	public static Intent waitForNext(Activity activity, long timeoutMillis) throws InterruptedException {
		until("an activity started by " + activity.getClass().getSimpleName(), timeoutMillis,
				() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Launches the app as its launcher does and returns the intent of the screen the boot opens. */
	public static Intent boot() throws InterruptedException {
		BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
		return waitForNext(boot, 120000);
	}

	/** Launches the app and opens the MainActivity that the boot starts. */
	public static ActivityController<MainActivity> launchController() throws Exception {
		server();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, boot()).setup();
		idle();
		return main;
	}

	public static MainActivity launch() throws Exception {
		return launchController().get();
	}

	/** From the top screen, opens the letter list (the story of 0 cleared letters counted as seen). */
	public static void openList(MainActivity main) {
		main.getSharedPreferences("ClearStory", 0).edit().putString("ClearStoryPlay0", "YES").commit();
		click(main, R.id.start_button);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	public static void tap(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
		idle();
	}

	/** The screen fragment that MainActivity shows. */
	public static Fragment screen(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentByTag("main_fragment");
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The AlertDialog of the dialog fragment shown under the tag. */
	public static AlertDialog dialog(MainActivity main, String tag) {
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull("no " + tag, dialog);
		return (AlertDialog) dialog.getDialog();
	}

	public static void press(MainActivity main, String tag, int button) {
		dialog(main, tag).getButton(button).performClick();
		idle();
	}

	/** The rows of a query on d_db's database, each with its columns joined by spaces. */
	public static List<String> rows(String sql, String... args) {
		List<String> rows = new ArrayList<String>();
		SQLiteDatabase db = new MySQLiteOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		try (Cursor cursor = db.rawQuery(sql, args)) {
			while (cursor.moveToNext()) {
				StringBuilder row = new StringBuilder(String.valueOf(cursor.getString(0)));
				for (int i = 1; i < cursor.getColumnCount(); i++) {
					row.append(' ').append(cursor.getString(i));
				}
				rows.add(row.toString());
			}
		} finally {
			db.close();
		}
		return rows;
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
