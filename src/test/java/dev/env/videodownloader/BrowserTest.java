/*
 * Checks the in-app browser under Robolectric. A video link passed to the WebView client must
 * start a "NewDownload" service intent named after the current date and time. The back, forward
 * and reload buttons must each call the WebView exactly once. A video link opened from another app
 * must end up saved to storage.
 */
package dev.env.videodownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import com.Dalvanix.Tech.EditVideoCutVideoDownload.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import dev.env.videotrim.HomeFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	@Before
	public void setUp() throws Exception {
		Host.standIns();
	}

	@Test
	public void browserButtonsDriveTheWebViewAndAVideoLinkStartsADownloadNamedByDate() {
		HomeFragmentActivity host = Robolectric.buildActivity(HomeFragmentActivity.class, new Intent().putExtra("tab", "2")).setup().get();
		WebView web = (WebView) host.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		String today = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH).format(new Date());
		// Calls the fragment's WebViewClient directly, as the WebView would for a navigation.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://vimeo.com/files/clip.mp4");
		assertEquals("http://vimeo.com/files/clip.mp4", shadow.getLastLoadedUrl());
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("NewDownload", download.getStringExtra("Action"));
		assertEquals("http://vimeo.com/files/clip.mp4", download.getStringExtra("downloadUrl"));
		// The title is today's date in ddMMyyyy form, then an underscore and six digits.
		assertTrue(download.getStringExtra("title").matches(today + "_\\d{6}"));
		// The target path is built from that title, under VideoDownloader on external storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "VideoDownloader/" + download.getStringExtra("title") + ".mp4").getPath(),
				download.getStringExtra("fileName"));

		// Two history entries give the view pages to move between before the buttons are clicked.
		shadow.pushEntryToHistory("http://portal.example/");
		shadow.pushEntryToHistory("http://vimeo.com/");
		host.findViewById(R.id.back).performClick();
		host.findViewById(R.id.forward).performClick();
		host.findViewById(R.id.reload).performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals(1, shadow.getGoForwardInvocations());
		assertEquals(1, shadow.getReloadInvocations());
	}

	@Test
	public void openWithSavesTheLinkedVideoOnAFreshPhone() throws Exception {
		// Waits until the latest dialog has closed before the second launch, which carries the
		// video link.
		Robolectric.buildActivity(BrowserActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/1"))).setup();
		Host.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		Robolectric.buildActivity(BrowserActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://vimeo.com/files/clip.mp4"))).setup();
		byte[] expected = Files.readAllBytes(new File(Host.media, "clip.mp4").toPath());
		File saved = new File(Environment.getExternalStorageDirectory(), "VideoDownloader/vs.mp4");
		// The download runs on another thread, so the test polls until the saved file reaches the
		// expected size before comparing bytes.
		Host.await(() -> saved.length() == expected.length);
		assertArrayEquals(expected, Files.readAllBytes(saved.toPath()));
	}
}
