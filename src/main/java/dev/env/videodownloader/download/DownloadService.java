/*
 * Runs each download on its own thread and tracks the live ones in the static running map, keyed
 * by NotifyID. onStartCommand turns an action into a new row, a stop flag, a resume or a restart.
 * start registers a State and spawns the thread. fetch streams the body into the file, changing
 * the Download in place and refreshing the notification about once a second.
 */
package dev.env.videodownloader.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import dev.env.videodownloader.NotificationsManager;
import dev.env.videodownloader.ScannerUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fetches files over HTTP on worker threads. Actions: "NewDownload", "SR" (stop a running
 * download, resume a stopped or failed one), "Redl" (fetch again from zero) and "RN" (remove
 * the notification).
 */
public class DownloadService extends Service {

	/** A download being worked on, with its notification. */
	public static class State {
		public Download download;
		public NotificationCompat.Builder notificationBuilder;
		/**
		 * Volatile because the service thread sets it while the worker thread reads it between
		 * buffer reads.
		 */
		volatile boolean stop;
	}

	/**
	 * Shared across service instances. An entry lives from start until fetch ends, and that is how
	 * "SR" tells a running download from an idle one.
	 */
	static final Map<Integer, State> running = new ConcurrentHashMap<Integer, State>();
	Database database;
	NotificationsManager notifications;

	@Override
	public void onCreate() {
		super.onCreate();
		database = new Database(this);
		notifications = new NotificationsManager(this, database);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getStringExtra("Action");
		// A missing intent or action leaves id 0 and matches no branch.
		int id = action == null ? 0 : intent.getIntExtra("NotifyID", 0);
		if ("NewDownload".equals(action)) {
			Download dl = new Download();
			dl.Url = intent.getStringExtra("downloadUrl");
			dl.FileName = intent.getStringExtra("fileName");
			dl.Title = intent.getStringExtra("title");
			database.AddDownload(dl);
			start(dl, false);
		} else if ("SR".equals(action)) {
			State state = running.get(id);
			if (state != null)
				state.stop = true;
			else
				start(database.GetDownload(id), true);
		} else if ("Redl".equals(action)) {
			start(database.GetDownload(id), false);
		} else if ("RN".equals(action)) {
			notifications.RemoveNotification(id);
		}
		return START_NOT_STICKY;
	}

	void start(Download dl, final boolean resume) {
		if (dl == null)
			return;
		final State state = new State();
		state.download = dl;
		// Registered before the thread starts, so an "SR" that arrives right after already finds
		// the entry.
		running.put(dl.NotifyID, state);
		new Thread() {
			@Override
			public void run() {
				fetch(state, resume);
			}
		}.start();
	}

	/** Resumes from the bytes on disk with a Range request, or starts over when the server sends all. */
	void fetch(State state, boolean resume) {
		Download dl = state.download;
		File file = new File(dl.FileName);
		// A resume keeps the bytes already on disk, so a 4000-byte file sends the header Range:
		// bytes=4000-.
		long from = resume ? file.length() : 0;
		dl.Status = 0;
		dl.TStatus = "";
		dl.Downloaded = from;
		dl.Speed = 0;
		notifications.ShowNotification(state);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(dl.Url).openConnection();
			if (from > 0)
				connection.setRequestProperty("Range", "bytes=" + from + "-");
			int code = connection.getResponseCode();
			if (code >= 400)
				throw new IOException("HTTP " + code);
			// A 200 answer to a Range request carries the whole body. The offset therefore drops
			// to 0, and the file is overwritten instead of appended to.
			if (code != HttpURLConnection.HTTP_PARTIAL)
				from = 0;
			dl.Downloaded = from;
			// The content length counts only the bytes still to come. On a fresh fetch with an
			// unknown length it is -1, so TotalBytes is -1 and Percent gives 0.
			dl.TotalBytes = from + connection.getContentLengthLong();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file, from > 0);
			try {
				byte[] buffer = new byte[8192];
				long mark = System.currentTimeMillis(), markBytes = from;
				int n;
				while (!state.stop && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					dl.Downloaded += n;
					long now = System.currentTimeMillis();
					if (now - mark >= 1000) {
						// Bytes per second over the last window: 300000 bytes in 1500 ms give
						// 200000.
						dl.Speed = (dl.Downloaded - markBytes) * 1000 / (now - mark);
						mark = now;
						markBytes = dl.Downloaded;
						dl.TStatus = "";
						notifications.updateNotification(state);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (state.stop) {
				dl.Status = 3;
				dl.TStatus = "Stopped";
			} else {
				dl.Status = 1;
				// A completed fetch takes the bytes actually received as the total.
				dl.TotalBytes = dl.Downloaded;
				dl.TStatus = "Download finished";
				new ScannerUtil(getApplicationContext(), file);
			}
		} catch (IOException e) {
			dl.Status = 2;
			dl.TStatus = "Download failed";
		}
		// Removed before the last notification update, so an "SR" from this point on resumes
		// instead of setting the flag.
		running.remove(dl.NotifyID);
		notifications.updateNotification(state, dl.Percent());
	}
}
