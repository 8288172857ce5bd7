/*
 * Builds the whole screen as one VideoView with a MediaController attached, sets the path and
 * starts playback, all in onCreate. Without a "title" extra the activity keeps its default title.
 */
package dev.env.videodownloader;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the "video" extra, a path or an address, under its "title".
 */
public class VideoplayerActivity extends Activity {
	VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		if (title != null)
			setTitle(title);
		videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(getIntent().getStringExtra("video"));
		videoView.start();
	}
}
