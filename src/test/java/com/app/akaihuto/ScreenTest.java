package com.app.akaihuto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.app.akaihuto.Host.click;
import static com.app.akaihuto.Host.dialog;
import static com.app.akaihuto.Host.row;
import static com.app.akaihuto.Host.screen;
import static com.app.akaihuto.Host.tap;
import static com.app.akaihuto.Host.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The top screen, the letter list, a letter and its hints, driven through the screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ScreenTest {

	@Test
	public void topScreenAndTutorial() throws Exception {
		MainActivity main = Host.launch();
		Host.openList(main);
		assertTrue(screen(main) instanceof QuestionListFragment);
		click(main, R.id.back_button);
		assertTrue(screen(main) instanceof TopFragment);
		click(main, R.id.tutorial_button);
		assertTrue(screen(main) instanceof TutorialFragment);
		click(main, R.id.tutorial_back_button);
		assertTrue(screen(main) instanceof TopFragment);
	}

	@Test
	public void letterList() throws Exception {
		ActivityController<MainActivity> controller = Host.launchController();
		MainActivity main = controller.get();
		click(main, R.id.start_button);
		// No letter cleared: the first story plays by itself, then its finish panel leads to the list.
		assertTrue(screen(main) instanceof StoryPlayFragment);
		assertEquals(1, screen(main).getArguments().getInt("position"));
		click(main, R.id.finish);
		click(main, R.id.rightButton);
		ListView list = main.findViewById(R.id.question_list_view);
		assertEquals("0", ((TextView) main.findViewById(R.id.clear_num)).getText().toString());
		// Row 0 is the nend slot (list_num 1); letter 1 is open, letter 2 locked; all 103 letters (question_num).
		assertEquals(1, list.getAdapter().getItemViewType(0));
		assertRow(list, 1, "一枚目", "さかさま1", Color.WHITE, View.GONE);
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.listcelllayout).getVisibility());
		assertEquals(104, list.getCount());
		assertEquals("百三枚目", text(row(list, 103), R.id.number));
		tap(list, 2);
		assertEquals("全問クリアすると問題が解放されます！", message(main, "lock_dialog"));
		close(main, "lock_dialog");

		main.updateClearFlag(1);
		click(main, R.id.back_button);
		click(main, R.id.start_button);
		// One cleared: letters up to 14 are found, and story 2 (cleared count 1) plays once.
		assertEquals("新しい手紙を見つけました", message(main, "new_contents_dialog"));
		close(main, "new_contents_dialog");
		assertTrue(screen(main) instanceof StoryPlayFragment);
		assertEquals(2, screen(main).getArguments().getInt("position"));
		click(main, R.id.finish);
		click(main, R.id.rightButton);
		assertNull(main.getSupportFragmentManager().findFragmentByTag("new_contents_dialog"));
		list = main.findViewById(R.id.question_list_view);
		assertEquals("1", ((TextView) main.findViewById(R.id.clear_num)).getText().toString());
		assertRow(list, 1, "一枚目", "さかさま1", Color.RED, View.VISIBLE);
		assertRow(list, 2, "二枚目", "ぬきとり1", Color.WHITE, View.GONE);
		tap(list, 2);
		assertEquals(2, screen(main).getArguments().getInt("page_id"));
		click(main, R.id.back_button);
		assertTrue(screen(main) instanceof QuestionListFragment);

		click(main, R.id.favorite_button);
		assertTrue(screen(main) instanceof FavoriteFragment);
		click(main, R.id.back_button);
		click(main, R.id.setting_button);
		assertTrue(screen(main) instanceof SettingsFragment);
		click(main, R.id.back_button);
		click(main, R.id.playbackbutton);
		assertTrue(screen(main) instanceof StoryListFragment);
		click(main, R.id.back_button);
		click(main, R.id.back_button);
		assertTrue(screen(main) instanceof TopFragment);

		// Rebuilt by the system (a rotation, say) with the lock dialog open, the screen comes back
		// without it rather than with a blank dialog that cannot be closed.
		click(main, R.id.start_button);
		tap((ListView) main.findViewById(R.id.question_list_view), 20);
		assertEquals("全問クリアすると問題が解放されます！", message(main, "lock_dialog"));
		controller.recreate();
		Host.idle();
		assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("lock_dialog"));
	}

	@Test
	public void aLetter() throws Exception {
		MainActivity main = Host.launch();
		storiesSeen(main, 0, 1);
		click(main, R.id.start_button);
		tap((ListView) main.findViewById(R.id.question_list_view), 1);
		assertEquals("さかさま1", text(main, R.id.comment));
		assertNotNull(((android.widget.ImageView) main.findViewById(R.id.question_image)).getDrawable());

		click(main, R.id.answer_button);
		ViewGroup form = popup(main);
		clickIn(form, R.id.answer_button);
		assertEquals("解答が入力されていません。", message(main, "no_text_dialog"));
		close(main, "no_text_dialog");
		((EditText) form.findViewById(R.id.answer_text)).setText("ごんり");
		clickIn(form, R.id.answer_button);
		flash(main);
		assertTrue(popupText(main).contains("不正解"));
		clickIn(popup(main), R.id.result_button);
		assertTrue(popupText(main).contains("ヒントを見て再挑戦ができます。"));
		assertEquals(View.VISIBLE, popup(main).findViewById(R.id.look_hint).getVisibility());
		clickIn(popup(main), R.id.close_dialog);
		assertFalse(main.checkClear(1));

		answer(main, "リンゴ");
		assertTrue(main.checkClear(1));
		clickIn(popup(main), R.id.result_button);
		assertTrue(popupText(main).contains("No.1をクリアしました！"));
		clickIn(popup(main), R.id.close_dialog);
		assertEquals(View.GONE, main.findViewById(R.id.question_image).getVisibility());
		assertTrue(text(main, R.id.answer_text).startsWith("答え：りんご\n"));
		click(main, R.id.favorite_button);
		assertEquals("お気に入りに登録しました！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, main.getFavoriteListData().get(0).get("id"));

		// Letter 7 answers with an age; clearing letter 1 has unlocked it.
		click(main, R.id.back_button);
		close(main, "new_contents_dialog");
		tap((ListView) main.findViewById(R.id.question_list_view), 7);
		answer(main, "25");
		assertTrue(main.checkClear(7));

		// A letter whose row holds no title and no explanation shows the stand-in texts.
		SQLiteDatabase db = new MySQLiteOpenHelper(main).getWritableDatabase();
		db.execSQL("UPDATE d_db SET title = NULL, detail = NULL WHERE id = 8");
		db.close();
		click(main, R.id.back_button);
		tap((ListView) main.findViewById(R.id.question_list_view), 8);
		assertEquals("ノーコメント", text(main, R.id.comment));
		assertEquals("答えがありません。", text(main, R.id.answer_text));
	}

	@Test
	public void hints() throws Exception {
		MainActivity main = Host.launch();
		Host.openList(main);
		tap((ListView) main.findViewById(R.id.question_list_view), 1);
		click(main, R.id.hint_button);
		ViewGroup ask = popup(main);
		assertTrue(popupText(main).contains("ヒントを確認する？"));
		// Hint 1 is locked until a review: the prompt opens the review page and unlocks it.
		clickIn(ask, R.id.button_top);
		assertEquals("レビューを書くとヒント1が見られるようになります", message(main, "review_dialog"));
		close(main, "review_dialog");
		Intent review = shadowOf(main).getNextStartedActivity();
		assertTrue(review.getDataString().endsWith("/akaihuto/review.php"));
		clickIn(ask, R.id.button_top);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(990));
		assertTrue(popupText(main).contains("ヒントを確認する？"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertTrue(popupText(main).contains("＜ヒント１＞\n\n後ろから一文字ずつ読もう"));
		clickIn(popup(main), R.id.look_hint);
		assertTrue(popupText(main).contains("＜ヒント2＞\n\n最初の文字は「り」"));
		assertEquals(View.GONE, popup(main).findViewById(R.id.look_hint).getVisibility());
	}

	@Test
	public void questionNumAndAdRowsMapOneToOneToLetters() throws Exception {
		MainActivity main = Host.launch();
		unlockUpTo(main, 3);
		assertLettersOnce(listWith(main, "nend", "5"), 0, 5);
		unlockUpTo(main, 14);
		assertLettersOnce(listWith(main, "nend,nend", "3,7"), 2, 8);
		assertLettersOnce(listWith(main, "8crops", "3"), 0, 2);
	}

	/** Every letter of the server's 103 is drawn once, in order, besides `ads` ad rows; a tap on `tapAt` opens the letter drawn there. */
	private static void assertLettersOnce(ListView list, int ads, int tapAt) {
		MainActivity main = (MainActivity) list.getContext();
		List<String> drawn = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			TextView number = row(list, i).findViewById(R.id.number);
			if (number != null && number.getText().toString().endsWith("枚目")) drawn.add(number.getText().toString());
		}
		List<String> letters = new ArrayList<String>();
		for (int id = 1; id <= 103; id++) letters.add(StringNumChange.ArabicChangeJapanese(id) + "枚目");
		assertEquals(letters, drawn);
		assertEquals(103 + ads, list.getCount());
		String shown = text(row(list, tapAt), R.id.number);
		tap(list, tapAt);
		assertEquals(shown, StringNumChange.ArabicChangeJapanese(screen(main).getArguments().getInt("page_id")) + "枚目");
	}

	/** Opens the list on a MainActivity made after the server's prposition is set to these ad slots. */
	private static ListView listWith(MainActivity main, String adNames, String listNums) {
		// readunlockmode off lets a tap open a locked letter too, so any row's tap can be followed.
		main.getSharedPreferences("DataSave", 0).edit().putString("readunlockmode", "off").putString("prposition",
				"<item><ad_name>" + adNames + "</ad_name><list_num>" + listNums + "</list_num></item>").commit();
		MainActivity next = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
		Host.idle();
		Host.openList(next);
		return next.findViewById(R.id.question_list_view);
	}

	private static void unlockUpTo(MainActivity main, int lastId) {
		SQLiteDatabase db = new MySQLiteOpenHelper(main).getWritableDatabase();
		db.execSQL("UPDATE d_db SET lock_flag = CASE WHEN id <= ? THEN 0 ELSE 1 END", new Object[] {lastId});
		db.close();
	}

	/** Marks the stories of these cleared counts as played, as a returning player has them. */
	static void storiesSeen(MainActivity main, int... clearedCounts) {
		for (int count : clearedCounts) {
			main.getSharedPreferences("ClearStory", 0).edit().putString("ClearStoryPlay" + count, "YES").commit();
		}
	}

	/** Types the answer into the letter's answer form, sends it, and lets the flash and its fades end. */
	@Test
	public void popupShownAgainAtOnceStaysWithItsListeners() throws Exception {
		MainActivity main = Host.launch();
		CustomLayoutPopup popup = new CustomLayoutPopup(R.layout.hint_dialog_layout, main, 308, 300);
		View.OnFocusChangeListener focus = (view, hasFocus) -> { };
		View.OnTouchListener touch = (view, event) -> false;
		popup.setLayoutFocusChangeListener(R.id.button_top, focus);
		popup.setLayoutTouchListener(R.id.button_top, touch);
		popup.show();
		popup.dismiss();
		popup.show();
		Host.idle();
		View button = popup(main).findViewById(R.id.button_top);
		assertTrue(button.isShown());
		assertEquals(focus, button.getOnFocusChangeListener());
		assertEquals(touch, shadowOf(button).getOnTouchListener());
	}

	private static void answer(MainActivity main, String text) throws InterruptedException {
		click(main, R.id.answer_button);
		ViewGroup form = popup(main);
		((EditText) form.findViewById(R.id.answer_text)).setText(text);
		clickIn(form, R.id.answer_button);
		flash(main);
		assertTrue(popupText(main).contains("正解"));
		assertFalse(popupText(main).contains("不正解"));
	}

	/**
	 * Runs the answer flash to its end: the result shows after fade_in (0.5 s) on the looper's clock,
	 * while the fades (0.5 s each) step every 1 ms on the wall clock until the flash window is removed.
	 */
	static void flash(MainActivity main) throws InterruptedException {
		ShadowWindowManagerImpl windows = Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE));
		long end = System.currentTimeMillis() + 10000;
		boolean flashing = true;
		while (flashing && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
			Thread.sleep(1);
			flashing = false;
			for (View view : windows.getViews()) flashing |= view.getId() == R.id.flash_view;
		}
		assertFalse(flashing);
	}

	private static void assertRow(ListView list, int position, String number, String title, int color, int statusIcon) {
		View row = row(list, position);
		assertEquals(View.VISIBLE, row.findViewById(R.id.listcelllayout).getVisibility());
		assertEquals(number, text(row, R.id.number));
		assertEquals(title, text(row, R.id.question_text));
		assertEquals(color, ((TextView) row.findViewById(R.id.number)).getCurrentTextColor());
		assertEquals(statusIcon, row.findViewById(R.id.status_icon).getVisibility());
	}

	static void clickIn(View parent, int id) {
		parent.findViewById(id).performClick();
		Host.idle();
	}

	/** The CustomLayoutPopup on top: its dimmed background is added to main_relative after the activity's three views; a readied one waits below the screen. */
	static ViewGroup popup(MainActivity main) {
		ViewGroup root = main.findViewById(R.id.main_relative);
		for (int i = root.getChildCount() - 1; i >= 3; i--) {
			ViewGroup child = (ViewGroup) root.getChildAt(i);
			if (child.getY() == 0 && child.getChildCount() > 0) return child;
		}
		return null;
	}

	static String popupText(MainActivity main) {
		ViewGroup popup = popup(main);
		return popup == null ? "" : String.join("|", Host.texts(popup, new ArrayList<String>()));
	}

	static String message(MainActivity main, String tag) {
		return shadowOf(dialog(main, tag)).getMessage().toString();
	}

	static void close(MainActivity main, String tag) {
		Host.press(main, tag, AlertDialog.BUTTON_POSITIVE);
	}
}
