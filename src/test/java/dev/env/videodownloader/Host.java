package dev.env.videodownloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Random;
import java.util.concurrent.Callable;

import stubs.MediaStoreProvider;
import stubs.SearchServer;

/** The host's part for the tests: the stand-ins, and waiting for work off the main thread. */
public class Host {
	public static File media;

	/** Starts the search servers (serving stubs/media and a 1 MB big.bin) and registers MediaStore. */
	public static void standIns() throws IOException {
		// The media files are made once per process and reused by later tests. The server and
		// provider are still started on every call, because Robolectric resets the provider
		// registry between tests.
		if (media == null) {
			media = Files.createTempDirectory("media").toFile();
			for (String name : new String[] { "clip.mp4", "thumb.png" })
				Files.copy(new File("stubs/media", name).toPath(), new File(media, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
			byte[] big = new byte[1 << 20];
			// The fixed seed gives the same 1 << 20 = 1,048,576 bytes on every run.
			new Random(1).nextBytes(big);
			Files.write(new File(media, "big.bin").toPath(), big);
		}
		SearchServer.start(new File("stubs/catalogue.tsv"), media);
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	/** Pulls the list from its end, as a finger's release does: refreshing, then its listener. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void pull(PullToRefreshBase list) throws Exception {
		// The listener field is private, so it is read by reflection.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		list.setRefreshing(false);
		((PullToRefreshBase.OnRefreshListener) listener.get(list)).onRefresh(list);
	}

	/** Runs the main looper until done holds, for at most 20 seconds. */
	public static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			// done is checked before the deadline, so a condition that comes true on the last pass
			// still passes.
			if (done.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The pause lets the background threads and the server make progress between idles.
			Thread.sleep(20);
		}
	}
}
