/*
 * Checks the rules the letters rest on, one test each: kanji rendering of numbers, which letter is
 * the last unlocked for a given cleared count, answer matching for two letters, and parsing of ad
 * slot settings. The unlock and answer tests launch MainActivity through Host and idle the main
 * looper after each step so that dialogs and fragment commits have landed before the asserts. The
 * other tests call the code directly.
 */
package com.app.akaihuto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;


import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules the letters rest on: kanji numbers, unlock steps, answer checks, ad slot settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RuleTest {

	@Test
	public void kanjiNumbers() {
		// The cases cover zero, ten and hundred written without a leading 一, skipped zero digits
		// (103 gives 百三, 20010 gives 二万十), and the 万 and 億 boundaries, where 一 is kept (一万, 一億).
		int[] numbers = {0, 1, 10, 14, 21, 100, 103, 1200, 10000, 20010, 100000000};
		String[] kanji = {"零", "一", "十", "十四", "二十一", "百", "百三", "千二百", "一万", "二万十", "一億"};
		for (int i = 0; i < numbers.length; i++) {
			assertEquals(kanji[i], StringNumChange.ArabicChangeJapanese(numbers[i]));
		}
	}

	@Test
	public void fittingImageViewsSetTheirHeightOnce() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		Context context = RuntimeEnvironment.getApplication();
		for (ImageView view : new ImageView[] {new CustomLinearImageView(context), new CustomListViewImageView(context)}) {
			// The bitmap is wider than it is tall, so the views have a non-square image to fit
			// against.
			view.setImageBitmap(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888));
			view.draw(canvas);
			ViewGroup.LayoutParams fitted = view.getLayoutParams();
			view.draw(canvas);
			// The second draw must leave the very same LayoutParams object in place; a view that
			// made new params on every draw would fail assertSame here.
			assertSame(fitted, view.getLayoutParams());
		}
	}

	@Test
	public void unlockSteps() throws Exception {
		MainActivity main = Host.launch();
		// cleared count -> the last letter unlocked
		int[][] steps = {{0, 1}, {1, 14}, {13, 14}, {14, 24}, {23, 24}, {24, 34}, {44, 54}, {84, 94}, {93, 94}, {94, 100}, {100, 100}};
		// Each step rewrites the table from scratch, with every row locked and rows up to the
		// cleared count cleared, so no step depends on what the previous one unlocked.
		for (int[] step : steps) {
			SQLiteDatabase db = new MySQLiteOpenHelper(main).getWritableDatabase();
			// The cleared count is bound as the only placeholder. For step {13, 14}, rows 1 to 13
			// are cleared and the expected last unlocked id is still 14.
			db.execSQL("UPDATE d_db SET lock_flag = 1, clear_flag = CASE WHEN id <= ? THEN 1 ELSE 0 END", new Object[] {step[0]});
			db.close();
			main.checkUnlock();
			Host.idle();
			// Moving from 13 to 14 cleared raises the last unlocked id from 14 to 24. From 94
			// cleared on it stays at 100.
			assertEquals(step[1], main.getUnlockLastId());
			// The new-letters dialog has to be closed here, or the null check below would find
			// this step's dialog rather than test the repeat.
			Host.press(main, "new_contents_dialog", DialogInterface.BUTTON_POSITIVE);
			// The same step again finds nothing new.
			main.checkUnlock();
			Host.idle();
			assertNull(main.getSupportFragmentManager().findFragmentByTag("new_contents_dialog"));
		}
	}

	@Test
	public void answerChecks() throws Exception {
		MainActivity main = Host.launch();
		// Letter 1 takes the same word in hiragana, katakana or kanji. An empty string, a prefix,
		// an extra character, two forms joined by a bar and the reversed word all fail.
		QuestionFragment letter = letter(main, 1);
		for (String right : new String[] {"りんご", "リンゴ", "林檎"}) assertTrue(right, letter.checkAnswerCorrect(right));
		for (String wrong : new String[] {"", "りん", "りんごご", "りんご|リンゴ", "ごんり"}) assertFalse(wrong, letter.checkAnswerCorrect(wrong));
		letter = letter(main, 7);
		// Letter 7 takes a two-digit number from 10 to 99. A single digit, a three-digit number,
		// zero, an empty string and a kanji numeral all fail.
		for (String age : new String[] {"10", "25", "99"}) assertTrue(age, letter.checkAnswerCorrect(age));
		for (String age : new String[] {"9", "100", "0", "", "二十"}) assertFalse(age, letter.checkAnswerCorrect(age));
	}

	@Test
	public void adSlotSettings() {
		// A bare instance is enough here, because parsing needs no launched activity.
		MainActivity main = new MainActivity();
		// Comma-separated values come back split into arrays under the keys ad_names and
		// list_nums, with their order kept.
		HashMap<String, String[]> map = main.parsePrpositionXmlToMap(
				"<item><ad_name>nend,8crops</ad_name><list_num>3,7</list_num></item>");
		assertArrayEquals(new String[] {"nend", "8crops"}, map.get("ad_names"));
		assertArrayEquals(new String[] {"3", "7"}, map.get("list_nums"));
		// An empty list_num, a missing list_num, an empty ad_name and unclosed XML each make the
		// parser return null rather than a partial map.
		assertNull(main.parsePrpositionXmlToMap("<item><ad_name>nend</ad_name><list_num></list_num></item>"));
		assertNull(main.parsePrpositionXmlToMap("<item><ad_name>nend</ad_name></item>"));
		assertNull(main.parsePrpositionXmlToMap("<item><ad_name></ad_name><list_num>1</list_num></item>"));
		assertNull(main.parsePrpositionXmlToMap("<item><ad_name>nend</ad_name><list_num>1"));
	}

	/** Opens the letter as the list does. */
	private static QuestionFragment letter(MainActivity main, int id) {
		Bundle arguments = new Bundle();
		arguments.putInt("page_id", id);
		QuestionFragment letter = new QuestionFragment();
		letter.setArguments(arguments);
		// A commit is asynchronous, so Host.idle must run before the caller uses the fragment; the
		// tag is the one that screen lookups use.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.main_place, letter, "main_fragment").commit();
		Host.idle();
		return letter;
	}
}
