/*
 * Exercises the video gallery and its per-video popup through MediaStore. setUp writes twelve
 * copies of the clip from stubs/media with rising modification times and scans them in. The tests
 * then check newest-first paging, the menu targets, and the popup's play, edit, rename and delete
 * actions, including the reload after a pause and resume.
 */
package dev.env.videodownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.Dalvanix.Tech.EditVideoCutVideoDownload.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import dev.env.videotrim.HomeFragmentActivity;
import dev.env.videotrim.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	/**
	 * The VideoDownloader folder on external storage that setUp fills.
	 */
	File folder;

	/** Twelve videos, v1 the oldest and v12 the newest, scanned in as a finished download is. */
	@Before
	public void setUp() throws Exception {
		Host.standIns();
		folder = new File(Environment.getExternalStorageDirectory(), "VideoDownloader");
		folder.mkdirs();
		for (int i = 1; i <= 12; i++) {
			File video = new File(folder, "v" + i + ".mp4");
			Files.copy(new File("stubs/media/clip.mp4").toPath(), video.toPath());
			// A fixed base plus i minutes, so each file is one minute newer than the one before.
			video.setLastModified(1700000000000L + i * 60000L);
			new ScannerUtil(RuntimeEnvironment.getApplication(), video);
		}
		// Waits until all twelve scans have reached MediaStore before any test starts.
		Host.await(() -> rows() == 12);
	}

	int rows() {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
				.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/** Opens the gallery, waits for its first page, and taps the given row. */
	Intent tap(ActivityController<DownloadFragment> controller, int row) throws Exception {
		DownloadFragment gallery = controller.get();
		// The first page holds ten rows.
		Host.await(() -> gallery.arr_title.size() == 10);
		// performItemClick gets row + 1 as the position and row as the id.
		gallery.lv.getRefreshableView().performItemClick(gallery.adapter.getView(row, null, null), row + 1, row);
		return shadowOf(gallery).getNextStartedActivity();
	}

	@Test
	public void showsTheNewestTenThenAPullAddsTheRestMenuAndATapOpenTheirScreens() throws Exception {
		// The size text is still expected with a dot, even under a German default locale.
		Locale.setDefault(Locale.GERMANY);
		DownloadFragment gallery = Robolectric.setupActivity(DownloadFragment.class);
		Host.await(() -> gallery.arr_title.size() == 10);
		// Newest first: v12 opens the first page of ten and v3 closes it.
		assertEquals("v12", gallery.arr_title.get(0));
		assertEquals("v3", gallery.arr_title.get(9));
		assertEquals("6.97KB", gallery.arr_size.get(0));
		// A pull loads the remaining two, with the oldest last.
		Host.pull(gallery.lv);
		Host.await(() -> gallery.arr_title.size() == 12);
		assertEquals("v1", gallery.arr_title.get(11));
		// action_settings opens the downloads list, and action_edit opens the browser host.
		shadowOf(gallery).clickMenuItem(R.id.action_settings);
		assertEquals(DownloadManager.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
		shadowOf(gallery).clickMenuItem(R.id.action_edit);
		assertEquals(HomeFragmentActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());

		// A new gallery is opened for the tap, and its row 1 is v11.
		Intent popup = tap(Robolectric.buildActivity(DownloadFragment.class).setup(), 1);
		assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals(new File(folder, "v11.mp4").getPath(), popup.getStringExtra("video"));
		assertEquals("v11", popup.getStringExtra("title"));
		assertEquals("6.97KB", popup.getStringExtra("size"));
	}

	@Test
	public void popupRenamesThenDeletesAndTheGalleryReloads() throws Exception {
		ActivityController<DownloadFragment> controller = Robolectric.buildActivity(DownloadFragment.class).setup();
		Intent open = tap(controller, 0);
		// Row 0 is the newest file, v12, which the popup opens.
		PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, open).setup().get();
		popup.findViewById(R.id.rename).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("renamed.mp4");
		// Confirming the dialog renames v12 in place. The looper is then idled so posted work runs
		// before the file checks.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(folder, "v12.mp4").exists());
		assertTrue(new File(folder, "renamed.mp4").exists());
		// Pausing and then resuming makes the gallery load its list again.
		controller.pause().resume();
		ListView shown = controller.get().lv.getRefreshableView();
		shown.layout(0, 1, shown.getWidth(), shown.getHeight() + 1);
		// The renamed file keeps v12's place at the top.
		Host.await(() -> controller.get().arr_title.size() == 10 && controller.get().arr_title.get(0).equals("renamed.mp4"));

		open = tap(controller, 0);
		popup = Robolectric.buildActivity(PopupActivity.class, open).setup().get();
		popup.findViewById(R.id.delete).performClick();
		assertFalse(new File(folder, "renamed.mp4").exists());
		// Delete removes both the file and its MediaStore row, leaving eleven rows.
		assertEquals(11, rows());
		controller.pause().resume();
		// After the reload, v11 is the newest and comes first.
		Host.await(() -> controller.get().arr_title.size() == 10 && controller.get().arr_title.get(0).equals("v11"));
	}

	@Test
	public void popupPlaysAndEditsTheVideo() throws Exception {
		Intent open = tap(Robolectric.buildActivity(DownloadFragment.class).setup(), 0);
		PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, open).setup().get();
		// Play passes the file path to the video player.
		popup.findViewById(R.id.play).performClick();
		Intent play = shadowOf(popup).getNextStartedActivity();
		assertEquals(VideoplayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(new File(folder, "v12.mp4").getPath(), play.getStringExtra("video"));

		// A fresh popup is built for the edit click.
		popup = Robolectric.buildActivity(PopupActivity.class, open).setup().get();
		popup.findViewById(R.id.edit).performClick();
		Intent edit = shadowOf(popup).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), edit.getComponent().getClassName());
		// Edit copies the video to videokit/Video.mp4 and passes that copy to the trimming screen.
		File copy = new File(Environment.getExternalStorageDirectory(), "videokit/Video.mp4");
		assertEquals(copy.getPath(), edit.getStringArrayListExtra("list").get(0));
		assertArrayEquals(Files.readAllBytes(new File(folder, "v12.mp4").toPath()), Files.readAllBytes(copy.toPath()));
	}
}
