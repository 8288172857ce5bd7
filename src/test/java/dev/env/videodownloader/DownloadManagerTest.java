/*
 * Drives the downloads list screen against real database rows. Each test seeds finished downloads
 * backed by copies of the clip in stubs/media, then checks the list contents, its periodic
 * refresh, and what each context menu item does to files, rows and started activities.
 */
package dev.env.videodownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.Dalvanix.Tech.EditVideoCutVideoDownload.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;

import dev.env.videodownloader.download.Database;
import dev.env.videodownloader.download.Download;
import dev.env.videotrim.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	/**
	 * Opens the same database file that the screen reads.
	 */
	Database database = new Database(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() throws Exception {
		Host.standIns();
	}

	/** A finished download of a copy of the stubs' clip. */
	Download finished(String name) throws Exception {
		Download dl = new Download();
		File file = new File(Environment.getExternalStorageDirectory(), "VideoDownloader/" + name);
		file.getParentFile().mkdirs();
		Files.copy(new File("stubs/media/clip.mp4").toPath(), file.toPath());
		dl.FileName = file.getPath();
		dl.Status = 1;
		// Downloaded equals TotalBytes, so the row counts as complete.
		dl.Downloaded = dl.TotalBytes = file.length();
		// Also fills in dl.NotifyID from the inserted row.
		database.AddDownload(dl);
		return dl;
	}

	ListView list(DownloadManager manager) {
		return (ListView) manager.findViewById(R.id.lstDownloads);
	}

	/** Picks the row as a tap does, then the context menu's item. */
	void choose(DownloadManager manager, int row, int item) {
		// Sets the fields a long press would set, then calls the handler directly with a menu item
		// of the given id.
		manager.SelectedItem = manager.AList.getItemAtPosition(row);
		manager.listposition = row;
		manager.onContextItemSelected(new RoboMenuItem(item));
	}

	@Test
	public void listsDownloadsAndRefreshesEveryTwoSecondsUntilClosed() throws Exception {
		ActivityController<DownloadManager> controller = Robolectric.buildActivity(DownloadManager.class).setup();
		DownloadManager manager = controller.get();
		// With no rows, the loading text shows the NoDownload string.
		assertEquals(manager.getString(R.string.NoDownload), ((TextView) manager.findViewById(R.id.txtLoad)).getText().toString());
		finished("a.mp4");
		Host.await(() -> list(manager).getAdapter().getCount() == 1);
		TextView name = (TextView) list(manager).getAdapter().getView(0, null, list(manager)).findViewById(R.id.txtName);
		assertEquals("a.mp4", name.getText().toString());
		controller.destroy();
		finished("b.mp4");
		// After destroy, adding a row and waiting 2.5 s still leaves one item, which shows that
		// refreshing has stopped.
		Thread.sleep(2500);
		Host.await(() -> list(manager).getAdapter().getCount() == 1);
	}

	@Test
	public void openEditDeleteAndDeleteFromList() throws Exception {
		Download a = finished("a.mp4"), b = finished("b.mp4");
		DownloadManager manager = Robolectric.setupActivity(DownloadManager.class);

		// Rows come back ordered by id, so row 0 is a and row 1 is b. Item 8 plays b.
		choose(manager, 1, 8);
		Intent play = shadowOf(manager).getNextStartedActivity();
		assertEquals(VideoplayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(b.FileName, play.getStringExtra("video"));

		// Item 2 copies the file to videokit/Video.mp4 and hands that path to the trimming screen.
		choose(manager, 0, 2);
		Intent edit = shadowOf(manager).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), edit.getComponent().getClassName());
		File copy = new File(edit.getStringArrayListExtra("list").get(0));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "videokit/Video.mp4"), copy);
		assertArrayEquals(Files.readAllBytes(new File(a.FileName).toPath()), Files.readAllBytes(copy.toPath()));

		// Item 4 deletes both the file and the row.
		choose(manager, 0, 4);
		assertFalse(new File(a.FileName).exists());
		assertEquals(1, database.GetDownloads().length);

		// Item 5 then removes only the row, leaving b's file on disk.
		choose(manager, 0, 5);
		assertTrue(new File(b.FileName).exists());
		assertEquals(0, database.GetDownloads().length);
	}
}
