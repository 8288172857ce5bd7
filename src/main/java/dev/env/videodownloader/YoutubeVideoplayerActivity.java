package dev.env.videodownloader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Plays the YouTube video whose id is the "video" extra, from its embed address.
 */
public class YoutubeVideoplayerActivity extends Activity {
	WebView web;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		web = new WebView(this);
		setContentView(web);
		// The embed player needs JavaScript to run.
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebChromeClient(new WebChromeClient());
		// The id goes into the address as given; autoplay=1 asks the player to start at once.
		web.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("video") + "?autoplay=1");
	}
}
