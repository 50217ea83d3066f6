/*
 * Checks StoryData's story tables and LoadXML's fallbacks to defaults. The first test clears
 * StoryData's static caches, then compares the story count before and after setStoryData and looks
 * stories up by playback id, story id and row id. The second test points Constraint.domain at
 * Host's GameServer, first at a CSV path and then at the server root, and reads XPath values with
 * defaults. The domain is put back in finally.
 */
package com.app.akaihuto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.GameServer;

/** The rules the stories rest on (StoryData's rows, maps and count) and LoadXML's defaults. */
@RunWith(RobolectricTestRunner.class)
public class StoryRuleTest {

	@Test
	public void storyMapsAndCount() {
		// A plain Activity is enough as the context for StoryData.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The maps are cached in statics; drop any an earlier test built.
		for (String cache : new String[]{"rowByPlaybackId", "rowIdByPlaybackIdStrId", "storyTextByRowId", "storyIdByPlaybackId"}) {
			ReflectionHelpers.setStaticField(StoryData.class, cache, null);
		}
		// Zero before setStoryData and 12 after show that the count reflects only what
		// setStoryData has stored.
		assertEquals(0, StoryData.countStory(activity));
		StoryData.setStoryData(activity);
		assertEquals(12, StoryData.countStory(activity));
		// The key is a two-item list of playback id and strId; playback 2 with strId 3 maps to row
		// id "7".
		assertEquals("7", StoryData.getIdWithPlaybackIdStoryId(activity).get(Arrays.asList("2", "3")));
		assertEquals("35", StoryData.getIdWithPlaybackIdStoryId(activity).get(Arrays.asList("12", "9")));
		// Playback 3 maps to story id 14 and playback 12 to story id 100.
		assertEquals(14, StoryData.getStoryIdWithPlaybackId(activity, 3));
		assertEquals(100, StoryData.getStoryIdWithPlaybackId(activity, 12));
		assertTrue(StoryData.getStoryStringData(activity).get("1").startsWith("俺は、独身で"));
		assertEquals("3", StoryData.findDataWithstoryId(2, activity).get("2").get("strId"));
		assertEquals("", StoryData.getStoryData(activity, 36).get("storyData"));
	}

	@Test
	public void loadXmlFallsBackToDefaults() throws Exception {
		GameServer server = Host.server();
		try {
			// Not XML: the address answers with the letters' CSV.
			Constraint.domain = server.address() + "/dlc/adddata1.csv?";
			LoadXML bad = new LoadXML();
			// doInBackground is called directly, so the download and parse finish on the test
			// thread before the getters run.
			bad.doInBackground();
			// When the response is not XML, each getter returns the default it was given.
			assertEquals("dflt", bad.getString("/settings/adenable/text()", "dflt"));
			assertEquals(7, bad.getInt("/settings/question_num/text()", 7));
			assertEquals(0.25f, bad.getFloat("/settings/fade_in/text()", 0.25f), 0f);

			// The settings document: nodes present are read, missing numbers fall back.
			Constraint.domain = server.address();
			LoadXML good = new LoadXML();
			good.doInBackground();
			assertEquals("adon", good.getString("/settings/adenable/text()", "dflt"));
			assertEquals(103, good.getInt("/settings/question_num/text()", 7));
			assertEquals(7, good.getInt("/settings/none/text()", 7));
			assertEquals(0.25f, good.getFloat("/settings/none/text()", 0.25f), 0f);
		} finally {
			// Restoring the address in finally keeps the CSV address from leaking into later tests
			// when an assertion fails.
			Constraint.domain = server.address();
		}
	}
}
