/*
 * Starts each player activity with the extras it is handed and checks what it loads.
 * VideoplayerActivity must give the "video" path to its VideoView and show "title" as the activity
 * title. YoutubeVideoplayerActivity must load, in its WebView, the embed address built from the
 * id, with autoplay switched on.
 */
package dev.env.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

	@Test
	public void videoPlayerPlaysThePathUnderItsTitle() {
		VideoplayerActivity player = Robolectric.buildActivity(VideoplayerActivity.class,
				new Intent().putExtra("video", "/sdcard/VideoDownloader/a.mp4").putExtra("title", "A video")).setup().get();
		assertEquals("/sdcard/VideoDownloader/a.mp4", shadowOf(player.videoView).getVideoPath());
		assertEquals("A video", player.getTitle().toString());
	}

	@Test
	public void youtubePlayerLoadsTheIdsEmbedAddress() {
		YoutubeVideoplayerActivity player = Robolectric.buildActivity(YoutubeVideoplayerActivity.class,
				new Intent().putExtra("video", "abc123")).setup().get();
		assertEquals("https://www.youtube.com/embed/abc123?autoplay=1", shadowOf(player.web).getLastLoadedUrl());
	}
}
