/*
 * Runs DownloadService end to end against SearchServer. Downloads start from the search screen,
 * later intents the app sends go to the same service controller, and results are read back from
 * the database, the notification manager and MediaStore. The tests cover a full fetch and
 * re-fetch, stop and resume of a throttled large file, a 404 answer, and a notification with empty
 * status text.
 */
package dev.env.videodownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.Dalvanix.Tech.EditVideoCutVideoDownload.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;

import dev.env.videodownloader.download.Database;
import dev.env.videodownloader.download.Download;
import dev.env.videodownloader.download.DownloadService;
import stubs.SearchServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	Context app = RuntimeEnvironment.getApplication();
	Database database = new Database(app);
	ServiceController<DownloadService> service;

	@Before
	public void setUp() throws Exception {
		Host.standIns();
	}

	@After
	public void tearDown() {
		// Puts bytesPerSecond back to 0, the value the other tests run with, so a slow setting
		// does not carry over.
		SearchServer.bytesPerSecond = 0;
	}

	/** Starts a download as the search screen does, and hands its intent to the service. */
	Download download(String file) throws Exception {
		SearchFragment search = Robolectric.setupActivity(SearchFragment.class);
		search.download("http://api.5min.com/files/" + file, file);
		// Only this first intent goes through buildService. Later intents go through deliver on
		// this same controller.
		service = Robolectric.buildService(DownloadService.class, shadowOf(search).getNextStartedService()).create().startCommand(0, 1);
		Download[] all = database.GetDownloads();
		// Rows are ordered by id, so the last one is the download just added.
		return all[all.length - 1];
	}

	/** Hands the next intent the app sent to the service. */
	void deliver() {
		// onStartCommand does not read startId, so any value works here.
		service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
	}

	void awaitStatus(int id, int status) throws Exception {
		// The fetch thread finishes on its own timing, so the row is polled.
		Host.await(() -> database.GetDownload(id).Status == status);
	}

	Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	void awaitIcon(int id, int icon) throws Exception {
		// The small icon is what tells the finished, stopped and error states apart.
		Host.await(() -> notification(id) != null && notification(id).getSmallIcon().getResId() == icon);
	}

	@Test
	public void downloadEndsFinishedScannedAndListedThenRedownloadsAndItsNotificationGoes() throws Exception {
		Download dl = download("clip.mp4");
		awaitStatus(dl.NotifyID, 1);
		byte[] expected = Files.readAllBytes(new File(Host.media, "clip.mp4").toPath());
		assertArrayEquals(expected, Files.readAllBytes(new File(dl.FileName).toPath()));
		awaitIcon(dl.NotifyID, R.drawable.ic_dled);
		Host.await(() -> {
			// A MediaStore row whose _data is the file path shows that the finished file was
			// scanned in.
			Cursor row = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "_data=?",
					new String[] { dl.FileName }, null);
			try {
				return row.getCount() == 1;
			} finally {
				row.close();
			}
		});

		DownloadManager manager = Robolectric.setupActivity(DownloadManager.class);
		ListView list = (ListView) manager.findViewById(R.id.lstDownloads);
		// A finished row shows a full progress bar.
		assertEquals(100, ((ProgressBar) list.getAdapter().getView(0, null, list).findViewById(R.id.pgDownload)).getProgress());

		manager.SelectedItem = database.GetDownload(dl.NotifyID);
		// The file is deleted first, so the re-download has to rebuild it from nothing.
		new File(dl.FileName).delete();
		// Menu item 7 makes the screen send an intent, which deliver then passes to the service.
		manager.onContextItemSelected(new RoboMenuItem(7));
		deliver();
		Host.await(() -> new File(dl.FileName).length() == expected.length && database.GetDownload(dl.NotifyID).Status == 1);
		assertArrayEquals(expected, Files.readAllBytes(new File(dl.FileName).toPath()));
		awaitIcon(dl.NotifyID, R.drawable.ic_dled);

		// Opening the list with a NotifyID extra makes it send an intent that removes that
		// notification.
		Robolectric.buildActivity(DownloadManager.class, new Intent(app, DownloadManager.class).putExtra("NotifyID", dl.NotifyID)).setup();
		deliver();
		assertNull(notification(dl.NotifyID));
	}

	@Test
	public void stopThenResumeOfALargeFileEndsWithTheWholeFile() throws Exception {
		// Throttling keeps the fetch running long enough to be stopped partway through.
		SearchServer.bytesPerSecond = 200000;
		Download dl = download("big.bin");
		Host.await(() -> notification(dl.NotifyID) != null && notification(dl.NotifyID).extras.getInt(Notification.EXTRA_PROGRESS) > 0);

		DownloadManager manager = Robolectric.setupActivity(DownloadManager.class);
		manager.SelectedItem = database.GetDownload(dl.NotifyID);
		manager.onContextItemSelected(new RoboMenuItem(6));
		deliver();
		awaitStatus(dl.NotifyID, 3);
		long partial = new File(dl.FileName).length();
		// 1 << 20 is 1 MiB, and the part on disk must be non-empty and smaller than that.
		assertTrue(partial > 0 && partial < 1 << 20);
		awaitIcon(dl.NotifyID, R.drawable.ic_stopped);

		SearchServer.bytesPerSecond = 0;
		manager.SelectedItem = database.GetDownload(dl.NotifyID);
		// The same item 6 now resumes, because the stopped download has left the running map.
		manager.onContextItemSelected(new RoboMenuItem(6));
		deliver();
		awaitStatus(dl.NotifyID, 1);
		// The whole file must match, which proves the resumed bytes were appended after the
		// partial ones.
		assertArrayEquals(Files.readAllBytes(new File(Host.media, "big.bin").toPath()), Files.readAllBytes(new File(dl.FileName).toPath()));
	}

	@Test
	public void anAddressThatAnswers404EndsAsAnErrorRow() throws Exception {
		// The server answers 404 here, so fetch throws IOException and sets status 2.
		Download dl = download("missing.mp4");
		awaitStatus(dl.NotifyID, 2);
		awaitIcon(dl.NotifyID, R.drawable.ic_error);
	}

	@Test
	public void aNotificationWithoutStatusTextFallsBackToTheAppName() {
		DownloadService.State state = new DownloadService.State();
		// A new Download has an empty TStatus.
		state.download = new Download();
		database.AddDownload(state.download);
		new NotificationsManager(app, database).ShowNotification(state);
		assertEquals("Video Downloader", notification(state.download.NotifyID).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
