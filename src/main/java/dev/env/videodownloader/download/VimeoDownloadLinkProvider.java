/*
 * Runs the lookup on an AsyncTask thread. It reads request.files.progressive[0].url from the
 * config JSON and hands it, together with the constructor's title and type, to the listener on the
 * main thread.
 */
package dev.env.videodownloader.download;

import android.app.Activity;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Resolves a Vimeo id to a playable address: reads the player configuration and takes its first
 * progressive file. The callback gets null when no address could be had.
 */
public class VimeoDownloadLinkProvider {

	public interface VimeoInterface {
		void onSuccess(String result, String title, String type);
	}

	String id, title, type;
	Activity activity;
	VimeoInterface vimeoInterface;

	public VimeoDownloadLinkProvider(String id, String title, Activity activity, String type) {
		this.id = id;
		this.title = title;
		this.activity = activity;
		this.type = type;
	}

	public void setVimeoInterface(VimeoInterface vimeoInterface) {
		this.vimeoInterface = vimeoInterface;
	}

	public void generateDownloadLink() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					InputStream in = new URL("http://player.vimeo.com/video/" + id + "/config").openStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1;)
						body.write(buffer, 0, n);
					in.close();
					JSONObject config = new JSONObject(body.toString("UTF-8"));
					return config.getJSONObject("request").getJSONObject("files").getJSONArray("progressive")
							.getJSONObject(0).getString("url");
				} catch (Exception e) {
					// Any failure ends here as null, whether it comes from the network, a missing
					// key or an empty progressive array.
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				// Checked only when the task ends, so a listener set after generateDownloadLink
				// but before the answer still gets the result. With no listener the result is
				// dropped.
				if (vimeoInterface != null)
					vimeoInterface.onSuccess(result, title, type);
			}
		}.execute();
	}
}
