/*
 * Drives the SearchFragment activity against the local search server and MediaStore provider that
 * Host.standIns brings up. A typed query and a filter picked in a dialog fill the fragment's
 * parallel row lists (arr_title, arr_duration, arr_tag and others). The fetch finishes off the
 * main thread, so Host.await polls the list sizes, and Host.pull asks for the next page the way a
 * finger's release would. Tapped rows are checked through the activities and services they start.
 * One test feeds the aolvideo task hand-written JSON to reach parse and failure cases without the
 * server.
 */
package dev.env.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.Dalvanix.Tech.EditVideoCutVideoDownload.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
	SearchFragment search;

	@Before
	public void setUp() throws Exception {
		// The server and the provider must be up before the activity starts.
		Host.standIns();
		search = Robolectric.setupActivity(SearchFragment.class);
	}

	/** Types the query, presses Search and picks the given filter. */
	void query(String text, int filter) {
		((EditText) search.findViewById(R.id.et_search)).setText(text);
		search.findViewById(R.id.btn_search).performClick();
		// A negative filter means no filter dialog is expected, as with the empty query, which
		// only toasts.
		if (filter >= 0)
			shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(filter);
	}

	/** Taps the row and picks the action: 0 Play, 1 Download Video. */
	void action(int row, int which) {
		// Clicks use the data row plus one, so row 0 is clicked at list position 1.
		search.list.getRefreshableView().performItemClick(null, row + 1, 0);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	@Test
	public void emptyQueryAsksForSomething() {
		query("", -1);
		assertEquals("Please Search Something.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void viewListsFiveMinRowsThenPullsNextPageThenVimeo() throws Exception {
		// The German default locale is set before a fresh activity, so the size must still come
		// out as "6.97KB" with a dot, not a comma.
		Locale.setDefault(Locale.GERMANY);
		search = Robolectric.setupActivity(SearchFragment.class);
		query("cat", 0);
		// Filter 0 takes 5min pages first: the first pull adds its second page (10 to 12 rows),
		// and once 5min has no more, the next pull takes a vimeo page (12 to 13).
		Host.await(() -> search.arr_title.size() == 10);
		android.view.View row = search.adapter.getView(0, null, null);
		assertEquals("Funny cat 1", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("1:05", ((TextView) row.findViewById(R.id.duration)).getText().toString());
		// The size is bytes over 1024 to two places, e.g. 7134 / 1024 = 6.966, shown as 6.97KB; 65
		// seconds is shown as 1:05.
		assertEquals("6.97KB", ((TextView) row.findViewById(R.id.length)).getText().toString());
		Host.pull(search.list);
		Host.await(() -> search.arr_title.size() == 12);
		Host.pull(search.list);
		Host.await(() -> search.arr_title.size() == 13);
		assertEquals("Cat on a skateboard", search.arr_title.get(12));
		assertEquals("0:04", search.arr_duration.get(12));
		assertEquals("three", search.arr_tag.get(12));
	}

	@Test
	public void viewAndDownloadPullsTakeVimeoAndFiveMinInTurn() throws Exception {
		// Filter 1 alternates sources: the first pull brings vimeo (10 to 11, tag "three") and the
		// next brings the second 5min page (11 to 13).
		query("cat", 1);
		Host.await(() -> search.arr_title.size() == 10);
		Host.pull(search.list);
		Host.await(() -> search.arr_title.size() == 11);
		assertEquals("three", search.arr_tag.get(10));
		Host.pull(search.list);
		Host.await(() -> search.arr_title.size() == 13);
		assertEquals("one", search.arr_tag.get(12));
	}

	@Test
	public void noFiveMinMatchFallsThroughToVimeo() throws Exception {
		// "ocean" matches no 5min title, so the first page already comes from vimeo; 125 seconds
		// is shown as 2:05.
		query("ocean", 0);
		Host.await(() -> search.arr_title.size() == 2);
		assertEquals("Ocean waves at dawn", search.arr_title.get(0));
		assertEquals("2:05", search.arr_duration.get(0));
	}

	@Test
	public void fiveMinItemsWithoutNumbersAreSkippedAndAFailedPullStillEnds() {
		String good = "{duration:65,renditionDetails:[{typeName:LDBASELINE,fileSize:7134}]}";
		SearchFragment.aolvideo task = search.new aolvideo();
		// onPreExecute runs first, as the framework would run it before onPostExecute.
		task.onPreExecute();
		// In each call the second item lacks a file size or a duration and must be dropped whole,
		// so only one row is added per call and the lists stay the same length.
		task.onPostExecute("{items:[" + good + ",{duration:65,renditionDetails:[{typeName:LDBASELINE}]}]}");
		task.onPostExecute("{items:[" + good + ",{renditionDetails:[]}]}");
		assertEquals(2, search.arr_title.size());
		assertEquals(2, search.arr_fileSize.size());
		search.list.setRefreshing(false);
		// A null result stands for a failed fetch, and it must still end the refresh that was set
		// just before.
		task.onPostExecute(null);
		assertFalse(search.list.isRefreshing());
	}

	@Test
	public void vimeoPlayOpensThePlayerOnTheResolvedAddressOrSaysItFailed() throws Exception {
		query("ocean", 0);
		Host.await(() -> search.arr_title.size() == 2);
		// Playing a vimeo row first fetches its player config, so the player intent arrives later
		// and is awaited.
		action(1, 0);
		Intent[] started = new Intent[1];
		Host.await(() -> (started[0] = shadowOf(search).getNextStartedActivity()) != null);
		assertEquals(VideoplayerActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals("http://player.vimeo.com/files/clip.mp4", started[0].getStringExtra("video"));
		assertEquals("Ocean birds", started[0].getStringExtra("title"));

		// With a row address the server does not know, the lookup fails and a toast must say so.
		search.arr_videourl.set(0, "404");
		action(0, 0);
		Host.await(() -> "Failed to load video, Try Again".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void fiveMinRowPlaysAndDownloadsInsideTheFolderAndATitleThatLeavesItIsRefused() throws Exception {
		query("funny cat", 0);
		Host.await(() -> search.arr_title.size() == 10);
		// A 5min row already carries its file address, so the player starts at once with no wait.
		action(0, 0);
		Intent play = shadowOf(search).getNextStartedActivity();
		assertEquals(VideoplayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://api.5min.com/files/clip.mp4", play.getStringExtra("video"));
		assertEquals("Funny cat 1", play.getStringExtra("title"));
		action(2, 1);
		Intent service = shadowOf(search).getNextStartedService();
		assertEquals("NewDownload", service.getStringExtra("Action"));
		assertEquals("http://api.5min.com/files/clip.mp4", service.getStringExtra("downloadUrl"));
		// The target file is the row's title plus ".mp4" inside the VideoDownloader folder on
		// external storage.
		assertEquals(Environment.getExternalStorageDirectory() + "/VideoDownloader/Funny cat 3.mp4", service.getStringExtra("fileName"));

		// A title containing "../" would place the file outside the folder, so no download service
		// may start and a failure toast is expected.
		search.download("http://api.5min.com/files/clip.mp4", "../../escape");
		assertEquals(null, shadowOf(search).getNextStartedService());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to download"));
	}
}
