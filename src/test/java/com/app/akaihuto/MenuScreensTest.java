/*
 * Robolectric tests that reach the favourites, settings, story, company wall, sound and analytics
 * screens by clicking and tapping views. They then check the shown views, the fragment under
 * main_fragment with its arguments, the preferences and d_db. Each test sets main through launch
 * or Host.launchController first, and the helpers read from it or from ShadowLog. Story progress
 * lives in the ClearStory preferences, so launch decides whether pressing start plays the first
 * story.
 */
package com.app.akaihuto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.SoundPool;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Favourites, settings, stories, the company ad wall, sound and analytics, driven through the views. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MenuScreensTest {
	private MainActivity main;

	/** Launches and, unless the first story should play, marks it played so the letter list stays. */
	private void launch(boolean firstStory) throws Exception {
		main = Host.launch();
		if (!firstStory) {
			// ClearStoryPlay0 set to YES counts the first story as seen, so the start button opens
			// the letter list instead of playing it.
			main.getSharedPreferences("ClearStory", 0).edit().putString("ClearStoryPlay0", "YES").commit();
		}
	}

	/** The letter ids of the favourite rows and, in marks, the rows whose delete button shows. */
	private List<Integer> favouriteRows(List<Integer> marks) {
		ListView list = (ListView) main.findViewById(R.id.favorite_list);
		List<Integer> ids = new ArrayList<Integer>();
		// Walks the list's child views, so only rows currently laid out are read, and parses each
		// row's number text as the letter id.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			ids.add(Integer.valueOf(((TextView) row.findViewById(R.id.number)).getText().toString()));
			// Positions, not ids, go into marks, and callers clear marks before reusing it.
			if (row.findViewById(R.id.delete_button).getVisibility() == View.VISIBLE) marks.add(i);
		}
		return ids;
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(main);
	}

	@Test
	public void favouritesListEditDeleteOpenAndEmpty() throws Exception {
		launch(false);
		Host.click(main, R.id.start_button);
		Host.click(main, R.id.favorite_button);
		assertTrue(Host.screen(main) instanceof FavoriteFragment);
		// With no favourites, the placeholder image shows and the list is gone.
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_data_image).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.favorite_list).getVisibility());

		Host.click(main, R.id.back_button);
		// Letters 1 to 5 are flagged from outside the screen, and reopening favourites loads them
		// in id order.
		for (int id = 1; id <= 5; id++) main.updateFavoriteFlag(id);
		Host.click(main, R.id.favorite_button);
		List<Integer> marks = new ArrayList<Integer>();
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), favouriteRows(marks));
		assertEquals(View.GONE, main.findViewById(R.id.no_data_image).getVisibility());

		// Edit mode: mark B and D, delete B; the mark on D moves up with it.
		Host.click(main, R.id.edit_button);
		// In edit mode a tap marks a row rather than opening it; positions 1 and 3 are letters 2
		// and 4.
		Host.tap((ListView) main.findViewById(R.id.favorite_list), 1);
		Host.tap((ListView) main.findViewById(R.id.favorite_list), 3);
		favouriteRows(marks);
		assertEquals(Arrays.asList(1, 3), marks);
		ListView list = (ListView) main.findViewById(R.id.favorite_list);
		// Deleting letter 2 shifts letter 4 from position 3 to 2, and its mark moves with it.
		list.getChildAt(1).findViewById(R.id.delete_button).performClick();
		Host.idle();
		marks.clear();
		assertEquals(Arrays.asList(1, 3, 4, 5), favouriteRows(marks));
		assertEquals(Arrays.asList(2), marks);
		// Row 2 is now letter 4, so the list becomes 1, 3, 5.
		list.getChildAt(2).findViewById(R.id.delete_button).performClick();
		Host.idle();
		marks.clear();
		assertEquals(Arrays.asList(1, 3, 5), favouriteRows(marks));
		List<Integer> stored = new ArrayList<Integer>();
		// The activity's stored favourites match the rows shown.
		for (HashMap row : main.getFavoriteListData()) stored.add((Integer) row.get("id"));
		assertEquals(Arrays.asList(1, 3, 5), stored);

		// Leaving edit mode drops the marks; a tap then opens the letter.
		Host.click(main, R.id.edit_button);
		marks.clear();
		favouriteRows(marks);
		assertTrue(marks.isEmpty());
		// Position 1 is now letter 3, which the opened QuestionFragment receives as page_id.
		Host.tap((ListView) main.findViewById(R.id.favorite_list), 1);
		assertTrue(Host.screen(main) instanceof QuestionFragment);
		assertEquals(3, Host.screen(main).getArguments().getInt("page_id"));
		assertEquals(6, Host.screen(main).getArguments().getInt("before_fragment"));
	}

	@Test
	public void settingsSwitchesBrightnessStoreButtonsAndBack() throws Exception {
		launch(false);
		SQLiteDatabase db = new MySQLiteOpenHelper(main).getWritableDatabase();
		ContentValues values = new ContentValues();
		// Row 90 gets lock_flag review, and pressing the review button later empties it.
		values.put("lock_flag", "review");
		db.update("d_db", values, "id=?", new String[]{"90"});
		db.close();
		Host.click(main, R.id.start_button);
		Host.click(main, R.id.setting_button);
		assertTrue(Host.screen(main) instanceof SettingsFragment);

		// The background music player is static on AlermFragmentActivity and is playing from
		// launch; the toggle stops and restarts it and stores bgm_flag.
		assertTrue(AlermFragmentActivity.mp.isPlaying());
		Host.click(main, R.id.bgm_toggle);
		assertFalse(prefs().getBoolean("bgm_flag", true));
		assertFalse(AlermFragmentActivity.mp.isPlaying());
		Host.click(main, R.id.bgm_toggle);
		assertTrue(prefs().getBoolean("bgm_flag", false));
		assertTrue(AlermFragmentActivity.mp.isPlaying());
		Host.click(main, R.id.se_toggle);
		assertFalse(prefs().getBoolean("se_flag", true));

		SeekBar seek = (SeekBar) main.findViewById(R.id.brightness_seek);
		// A request for 3 comes back as 10, and the window brightness becomes 0.1.
		seek.setProgress(3);
		assertEquals(10, seek.getProgress());
		assertEquals(0.1f, main.getWindow().getAttributes().screenBrightness, 0.0001f);

		SharedPreferences data = main.getSharedPreferences("DataSave", 0);
		Host.click(main, R.id.review_button);
		// getNextStartedActivity removes the intent it returns, so the next check reads the other
		// button's intent.
		Intent review = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, review.getAction());
		assertEquals(data.getString("reviewurl", null), review.getDataString());
		assertTrue(review.getDataString().endsWith("/akaihuto/review.php"));
		// After the review button, row 90's lock_flag reads back as an empty string.
		assertEquals("", Host.rows("SELECT lock_flag FROM d_db WHERE id = 90").get(0));

		Host.click(main, R.id.other_app_button);
		Intent other = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, other.getAction());
		assertTrue(other.getDataString().endsWith("/akaihuto/developer.php"));

		Host.click(main, R.id.back_button);
		// Back from settings returns to the letter list, not to the top.
		assertTrue(Host.screen(main) instanceof QuestionListFragment);
	}

	@Test
	public void storiesPlayByThemselvesPageFinishAndList() throws Exception {
		launch(true);
		// No letter cleared: the first story plays by itself when the list opens.
		Host.click(main, R.id.start_button);
		assertTrue(Host.screen(main) instanceof StoryPlayFragment);
		assertTrue(Host.text(main, R.id.storyText).startsWith("俺は、独身で"));
		Host.click(main, R.id.next);
		assertTrue(Host.text(main, R.id.storyText).startsWith("その時、普通に"));
		Host.click(main, R.id.back);
		assertTrue(Host.text(main, R.id.storyText).startsWith("俺は、独身で"));
		// On the first page the back button is invisible.
		Host.click(main, R.id.back);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.back).getVisibility());
		Host.click(main, R.id.finish);
		assertEquals(View.VISIBLE, main.findViewById(R.id.finishViewHolder).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.storyImage).getVisibility());
		// The finish view replaces the story image, its left button returns to the top, and the
		// chapter is recorded in ClearStory.
		Host.click(main, R.id.leftButton);
		assertTrue(Host.screen(main) instanceof TopFragment);
		SharedPreferences clear = main.getSharedPreferences("ClearStory", 0);
		assertEquals("YES", clear.getString("ClearStoryPlay0", "NO"));
		assertEquals("1", clear.getString("No.1", "0"));

		// One letter cleared: the second story plays, and its right button leads to the letters.
		main.updateClearFlag(1);
		Host.click(main, R.id.start_button);
		assertEquals(2, Host.screen(main).getArguments().getInt("position"));
		Host.click(main, R.id.finish);
		Host.click(main, R.id.rightButton);
		assertTrue(Host.screen(main) instanceof QuestionListFragment);
		assertEquals("YES", clear.getString("ClearStoryPlay1", "NO"));
		assertEquals("1", clear.getString("No.2", "0"));

		// The story list holds the two chapters reached; from there finish returns to the list.
		Host.click(main, R.id.playbackbutton);
		// The story list shows only the two chapters played so far, and its row 1 plays position 2
		// again.
		assertEquals(2, ((ListView) main.findViewById(R.id.story_list_view)).getCount());
		Host.tap((ListView) main.findViewById(R.id.story_list_view), 1);
		assertEquals(2, Host.screen(main).getArguments().getInt("position"));
		Host.click(main, R.id.finish);
		// Finish during a replay lands on the story list.
		assertTrue(Host.screen(main) instanceof StoryListFragment);
	}

	/** A tap on the slide button where it shows, handed on by the window as a finger's is. */
	private void slide() {
		// Touches 5 px inside the button's top-left corner in window coordinates, through the
		// activity's dispatchTouchEvent so the window's touch handling sees it. Down and up 50 ms
		// apart at the same point make a tap.
		int[] at = new int[2];
		main.findViewById(R.id.my_company_button).getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
		Host.idle();
	}

	@Test
	public void companyWallOpensAndClosesBackToTheLetter() throws Exception {
		launch(false);
		Host.click(main, R.id.start_button);
		// Row 0 is the cell ad (prposition list_num 1); row 1 is the first letter.
		Host.tap((ListView) main.findViewById(R.id.question_list_view), 1);
		assertTrue(Host.screen(main) instanceof QuestionFragment);
		// The first slide opens the wall for the current letter with page_id 1, and the second
		// returns to that letter.
		slide();
		assertTrue(Host.screen(main) instanceof MyCompanyAdWallFragment);
		assertEquals(1, Host.screen(main).getArguments().getInt("page_id"));
		WebView wall = (WebView) main.findViewById(R.id.ad_wall_webview);
		assertTrue(shadowOf(wall).getLastLoadedUrl().contains("/akaihuto/actwall.php?"));
		slide();
		assertTrue(Host.screen(main) instanceof QuestionFragment);
		assertEquals(1, Host.screen(main).getArguments().getInt("page_id"));
	}

	@Test
	public void musicLoopsPlaysAndPausesAndTapsSound() throws Exception {
		ActivityController<MainActivity> controller = Host.launchController();
		main = controller.get();
		assertTrue(AlermFragmentActivity.mp.isLooping());
		assertTrue(AlermFragmentActivity.mp.isPlaying());
		// The sound pool is read by reflection to check that the tutorial button played the tap
		// sound.
		SoundPool pool = ReflectionHelpers.getField(main, "m_sound_pool");
		Host.click(main, R.id.tutorial_button);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.sound));
		controller.pause().stop();
		// Stopping the activity pauses the music, and with bgm_flag false, restarting it leaves
		// the music off.
		assertFalse(AlermFragmentActivity.mp.isPlaying());
		prefs().edit().putBoolean("bgm_flag", false).commit();
		controller.restart();
		assertFalse(AlermFragmentActivity.mp.isPlaying());
	}

	private boolean logged(String part) {
		// Substring match on Tracker log lines, which print each hit's fields as key=value pairs.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
			if (item.msg.contains(part)) return true;
		}
		return false;
	}

	@Test
	public void analyticsHitsReachTheTracker() throws Exception {
		ActivityController<MainActivity> controller = Host.launchController();
		main = controller.get();
		assertTrue(logged("type=screenview, screen=MainActivity"));
		assertTrue(logged("type=screenview, screen=トップ画面"));
		controller.pause().stop();
		// Stopping on the top screen sends an app-exit event.
		assertTrue(logged("type=event, category=アプリ終了:トップ, action=トップ画面でアプリを終了"));
	}
}
