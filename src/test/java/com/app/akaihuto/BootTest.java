/*
 * Robolectric tests of the launch path, where Host.boot runs BootActivity against the local
 * GameServer until it starts the next screen. Each test then inspects the d_db rows through
 * Host.rows, the DataSave preferences and the files written. A test that needs a later launch
 * calls Host.boot again, so that pass runs the check and update branches on rows the first pass
 * wrote. The helpers open their own MySQLiteOpenHelper connections and close them, so the app's
 * next open sees their changes.
 */
package com.app.akaihuto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jp.co.CAReward_Ack.CARController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.GameServer;

/** The launches: the first launch, later launches with checkDb and checkUpdateFiles, the usage report. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

	@Test
	public void firstLaunchImportsSettingsAndLettersThenOpensTop() throws Exception {
		GameServer server = Host.server();
		// Cleared first, so the assertNull below shows that the boot itself set no key.
		CARController.appkey = null;
		Intent next = Host.boot();

		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("BootActivity", next.getStringExtra("fromView"));
		// The stored download base is https on the same server address.
		assertEquals("https://" + server.address() + "/dlc/", data().getString("dlcurl", ""));
		assertNull(CARController.appkey); // careword is off: no launch notice
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("hint1_lock", false));
		List<String> titles = csvTitles(app().getAssets().open("preindata.csv"));
		assertEquals(100, titles.size());
		titles.addAll(csvTitles(GameServer.class.getResourceAsStream("/standin/dlc/adddata1.csv")));
		// Ordered by id, the 100 bundled titles come first and the 3 downloaded ones follow, with
		// nothing else in between.
		assertEquals(titles, Host.rows("SELECT title FROM d_db ORDER BY id"));
		for (String image : Host.rows("SELECT image FROM d_db")) {
			// Every row's image name must exist as a PNG under files/akaihuto, downloaded images
			// included.
			assertTrue(image, new File(app().getFilesDir(), "akaihuto/" + image + ".png").isFile());
		}
		// each dialog advances once a row: 100 letters, then the 3 of adddata1.csv
		assertEquals(100, progressDialog("読み込み中…").getProgress());
		assertEquals(3, progressDialog("追加データを確認しています…").getProgress());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Host.idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("main_fragment") instanceof TopFragment);
		assertTrue(main.findViewById(R.id.start_button).isShown());
	}

	@Test
	public void laterLaunchKeepsRowsAndFetchesNoFileAgain() throws Exception {
		Host.server();
		Host.boot();
		ContentValues progress = new ContentValues();
		progress.put("read_flag", 1);
		progress.put("clear_flag", 1);
		progress.put("lock_flag", 0);
		// One bundled row (2) and one downloaded row (101) get progress, so the comparison below
		// shows that a later launch overwrites neither kind.
		update(progress, "id IN (?, ?)", "2", "101");
		List<String> before = Host.rows("SELECT id, title, read_flag, lock_flag, clear_flag FROM d_db ORDER BY id");
		assertEquals(103, before.size());

		// The splash's 5 s wait keeps off the main thread: no turn of its looper takes long.
		long start = System.currentTimeMillis();
		// longest starts as the setup time, then takes the slowest single idle turn while waiting
		// for the next activity; 2500 ms is half the splash wait, so a 5 s wait on the main thread
		// would exceed it.
		BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
		long longest = System.currentTimeMillis() - start;
		// The sleep is the loop step, polling every 20 ms for up to 60 s.
		for (long end = start + 60000; shadowOf(boot).peekNextStartedActivity() == null; Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			long turn = System.currentTimeMillis();
			Host.idle();
			longest = Math.max(longest, System.currentTimeMillis() - turn);
		}
		assertTrue("main thread held for " + longest + " ms", longest < 2500);
		assertEquals(before, Host.rows("SELECT id, title, read_flag, lock_flag, clear_flag FROM d_db ORDER BY id"));
		// update_num still at 1 means the extra file was not fetched a second time.
		assertEquals(1, data().getInt("update_num", 0));
	}

	@Test
	public void brokenTableIsRebuiltKeepingProgressByTitle() throws Exception {
		Host.server();
		Host.boot();
		ContentValues progress = new ContentValues();
		progress.put("read_flag", 1);
		progress.put("lock_flag", 0);
		update(progress, "id = ?", "2");
		SQLiteDatabase db = new MySQLiteOpenHelper(app()).getWritableDatabase();
		// Copies row 5 into a new row with the same title and image, the duplicate that the next
		// launch has to repair.
		db.execSQL("INSERT INTO d_db (title, image, hint1, hint2, answer, detail, lock_flag, dlimage)"
				+ " SELECT title, image, hint1, hint2, answer, detail, lock_flag, dlimage FROM d_db WHERE id = ?",
				new Object[] {5});
		db.close();

		Host.boot();
		// No title and image pair occurs twice after the repair.
		assertEquals(new ArrayList<String>(), Host.rows("SELECT title FROM d_db GROUP BY title, image HAVING COUNT(*) > 1"));
		List<String> titles = csvTitles(app().getAssets().open("preindata.csv"));
		assertEquals(titles, Host.rows("SELECT title FROM d_db WHERE id <= 100 ORDER BY id"));
		assertEquals("the extra letters are fetched again", "103", Host.rows("SELECT COUNT(*) FROM d_db").get(0));
		// titles.get(1) is the title of id 2, so its read 1 and lock 0 survived the rebuild by
		// title; Host.rows joins the columns with spaces.
		assertEquals("1 0", Host.rows("SELECT read_flag, lock_flag FROM d_db WHERE title = ?", titles.get(1)).get(0));
	}

	@Test
	public void tableEmptiedByAnUpgradeIsRefilledOnLaunch() throws Exception {
		Host.server();
		Host.boot();
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(app());
		SQLiteDatabase db = helper.getWritableDatabase();
		// onUpgrade is called directly on the open database, from the current version to the next.
		helper.onUpgrade(db, MySQLiteOpenHelper.DB_VERSION, MySQLiteOpenHelper.DB_VERSION + 1);
		db.close();

		Host.boot();
		assertEquals("103", Host.rows("SELECT COUNT(*) FROM d_db").get(0));
	}

	@Test
	public void extraFileCutShortIsFetchedWholeNextLaunch() throws Exception {
		GameServer server = Host.server();
		// One image of adddata1.csv goes missing for this boot only; finally restores it because
		// GameServer.shared serves later tests too.
		server.setMissing("dlc/akaihuto/add1_2.png", true);
		try {
			Host.boot();
		} finally {
			server.setMissing("dlc/akaihuto/add1_2.png", false);
		}
		// The failed download leaves only the 100 bundled rows and update_num at 0, so the next
		// boot fetches the whole file again.
		assertEquals("none of adddata1.csv stays", "100", Host.rows("SELECT COUNT(*) FROM d_db").get(0));
		assertEquals(0, data().getInt("update_num", 0));

		Host.boot();
		assertEquals("103", Host.rows("SELECT COUNT(*) FROM d_db").get(0));
		assertEquals(1, data().getInt("update_num", 0));
	}

	@Test
	public void stoppingMainSendsReadTotalAndClearedCounts() throws Exception {
		GameServer server = Host.server();
		ActivityController<MainActivity> controller = Host.launchController();
		controller.get().updateReadFlag(1);
		controller.get().updateReadFlag(2);
		controller.get().updateClearFlag(1);
		// Queries are counted before stop, so only a report sent afterwards ends the wait.
		int sent = server.countQueries().size();
		controller.pause().stop();

		Host.until("the usage report", 10000, () -> server.countQueries().size() > sent);
		String query = server.countQueries().get(server.countQueries().size() - 1);
		String counts = "&read_num=" + Host.rows("SELECT COUNT(*) FROM d_db WHERE read_flag = 1").get(0)
				+ "&max_num=" + Host.rows("SELECT COUNT(*) FROM d_db").get(0)
				+ "&clear_num=" + Host.rows("SELECT COUNT(*) FROM d_db WHERE clear_flag = 1").get(0);
		// Letters 1 and 2 are read, letter 1 is cleared, and there are 103 rows in all.
		assertEquals("&read_num=2&max_num=103&clear_num=1", counts);
		// The report begins with the os field and ends with the three counts in this order.
		assertTrue(query, query.startsWith("os=android&") && query.endsWith(counts));
	}

	@Test
	public void carewordOnSendsLaunchNoticeBeforeMainOpens() throws Exception {
		Host.server();
		CARController.appkey = null;
		CARController.cid = null;
		// The stand-in serves careword "off": turn it "on" as LoadXML stores it, before the boot reads it.
		SharedPreferences.OnSharedPreferenceChangeListener on = (prefs, key) -> {
			// Checking the stored value keeps the listener's own apply, which fires the listener
			// again, from looping.
			if ("careword".equals(key) && !"on".equals(prefs.getString(key, ""))) {
				prefs.edit().putString(key, "on").apply();
			}
		};
		// Registered only for the boot, so later writes in the test keep their values.
		data().registerOnSharedPreferenceChangeListener(on);
		Host.boot();
		data().unregisterOnSharedPreferenceChangeListener(on);

		// With careword on, the boot copied the app's CAReward key and CID strings into
		// CARController's static fields, and nor reads 1.
		assertEquals(app().getString(R.string.CARewardAppkey), CARController.appkey);
		assertEquals(app().getString(R.string.CARewardCID), CARController.cid);
		assertEquals(1, CARController.nor);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static SharedPreferences data() {
		return app().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
	}

	private static void update(ContentValues values, String where, String... args) {
		SQLiteDatabase db = new MySQLiteOpenHelper(app()).getWritableDatabase();
		db.update("d_db", values, where, args);
		db.close();
	}

	/** The titles (first column) of a letters CSV, without its header line. */
	private static List<String> csvTitles(InputStream in) throws Exception {
		List<String> titles = new ArrayList<String>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			// Skips the header line.
			reader.readLine();
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				// Columns are tab-separated, and the title is the first column.
				titles.add(line.split("\t")[0]);
			}
		}
		return titles;
	}

	private static ProgressDialog progressDialog(String message) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Dialogs are matched by message text; String.valueOf turns the CharSequence message
			// into a String, and a null message into "null".
			if (dialog instanceof ProgressDialog && message.equals(String.valueOf(shadowOf((ProgressDialog) dialog).getMessage()))) {
				return (ProgressDialog) dialog;
			}
		}
		throw new AssertionError("no progress dialog " + message);
	}
}
