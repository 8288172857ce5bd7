/*
 * Runs the videotrim MainActivity on a real 4-second MP4, copied to videokit/Video.mp4 and passed
 * in the "list" extra. The cut test enters seconds 1 and 3 and waits for "Saved to <path>". It
 * then parses the output with mp4parser and adds up the first track's sample durations to check
 * the length. It also waits for MediaStore to list the file by its _data path. The second test
 * checks that a reversed range only toasts and writes nothing.
 */
package dev.env.videotrim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TrimmerTest {
	File folder = new File(Environment.getExternalStorageDirectory(), "videokit");
	MainActivity trimmer;

	/** The 4 s clip copied to videokit/Video.mp4 and handed in as the popup's Edit does. */
	@Before
	public void setUp() throws Exception {
		dev.env.videodownloader.Host.standIns();
		folder.mkdirs();
		File video = new File(folder, "Video.mp4");
		Files.copy(new File("stubs/media/clip.mp4").toPath(), video.toPath());
		Intent intent = new Intent().putStringArrayListExtra("list", new ArrayList<String>(Arrays.asList(video.getPath())));
		trimmer = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	@Test
	public void cutsOneToThreeIntoATwoSecondFileThatTheGalleryLists() throws Exception {
		trimmer.start.setText("1");
		trimmer.end.setText("3");
		trimmer.cut.performClick();
		dev.env.videodownloader.Host.await(() -> trimmer.result.getText().toString().startsWith("Saved to "));
		File out = new File(trimmer.result.getText().toString().substring("Saved to ".length()));
		Movie movie = MovieCreator.build(out.getPath());
		double seconds = 0;
		// Each sample duration is in track timescale units, so dividing by the timescale turns the
		// sum into seconds.
		for (long delta : movie.getTracks().get(0).getSampleDurations())
			seconds += (double) delta / movie.getTracks().get(0).getTrackMetaData().getTimescale();
		// The 0.15-second slack allows for the cut landing on sample boundaries rather than on
		// exact seconds.
		assertEquals(2.0, seconds, 0.15);
		// The MediaStore row may appear after the result text, so it is awaited separately.
		dev.env.videodownloader.Host.await(() -> {
			Cursor row = trimmer.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "_data=?",
					new String[] { out.getPath() }, null);
			try {
				return row.getCount() == 1;
			} finally {
				row.close();
			}
		});
	}

	@Test
	public void anEndNotAfterTheStartGivesAToastAndNoFile() {
		trimmer.start.setText("3");
		trimmer.end.setText("1");
		trimmer.cut.performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The end must come after"));
		// Only the copied source clip may be in the folder.
		assertEquals(1, folder.list().length);
	}
}
