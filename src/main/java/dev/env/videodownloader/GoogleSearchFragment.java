/*
 * Hosts an in-app browser with stop, reload, back and forward buttons, and turns any URL
 * containing .3gp, .mp4 or .mkv into a download request. CustomWebViewClient handles every
 * navigation in this WebView. For video URLs it calls download with a timestamp title. download
 * builds a "NewDownload" Intent with the target file path and starts DownloadService. Views are
 * looked up in onActivityCreated, after onCreateView has inflated the layout.
 */
package dev.env.videodownloader;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.Dalvanix.Tech.EditVideoCutVideoDownload.R;

import dev.env.videodownloader.download.DownloadService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class GoogleSearchFragment extends Fragment implements View.OnClickListener{
	
	WebView web;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.googlesearchfragment, container, false);
	}
	
	public class CustomWebViewClient extends WebViewClient {
		
		/**
		 * Returning true after the explicit loadUrl keeps every link inside this WebView. The
		 * check is a plain substring test, so a path such as clip.mp4?s=1 also matches.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
			 super.shouldOverrideUrlLoading(view, url);
			    view.loadUrl(url);
			    if (url.contains(".3gp") || url.contains(".mp4") || url.contains(".mkv")) {
			    Log.i("downloadurl", url);
			    Calendar calc = Calendar.getInstance();
			    // Locale.ENGLISH keeps the digits ASCII whatever the device locale. Two matches in
			    // the same second produce the same title, and so the same file path.
			    SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmmss",
			    Locale.ENGLISH);
			    Log.i("df", sdf.format(calc.getTime()));
			    download(url,sdf.format(calc.getTime()));
			    }
			    return true;
			}
	}
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// permitAll lifts StrictMode's thread checks for the main thread, so disk and network work
		// there is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
	                .permitAll().build();
	        StrictMode.setThreadPolicy(policy);
		web=(WebView)getView().findViewById(R.id.webview);
		Button btn_stop=(Button) getView().findViewById(R.id.stop);
		Button btn_reload=(Button) getView().findViewById(R.id.reload);
		Button btn_next=(Button) getView().findViewById(R.id.forward);
		Button btn_back=(Button) getView().findViewById(R.id.back);

		web.loadUrl("http://portal.example/admin/chat/testing.php");
		web.getSettings().setBuiltInZoomControls(true);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new CustomWebViewClient());
		web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		btn_stop.setOnClickListener(this);
		btn_reload.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	
		
	}
	

	

	/**
	 * Every file is named title plus ".mp4" in a VideoDownloader folder on external storage,
	 * whatever the URL's extension; the folder is created if missing. quality "64" and videoID "1"
	 * are fixed values sent with every request.
	 */
	public void download(String url, String title) {
		
		Log.i("url", url+" "+title);

		Intent serviceIntent = new Intent(getActivity(),
				DownloadService.class);
		serviceIntent.putExtra("Action", "NewDownload");
		 
		String	sdcard=Environment.getExternalStorageDirectory()+"/VideoDownloader/";
	    File f = new File(sdcard);
	    if(!f.exists())
	     f.mkdirs();
	    File file = new File(sdcard,title+".mp4");

	    Log.i("path", sdcard+title+".mp4");
			serviceIntent.putExtra("downloadUrl", url);
			Log.i("folder", file.toString());
			serviceIntent.putExtra("fileName", file.toString());
			serviceIntent.putExtra("quality", "64");
			serviceIntent.putExtra("title", title);
			serviceIntent.putExtra("videoID", "1");
			
			// getActivity() is null once the fragment is detached, so this must run while it is
			// attached.
			getActivity().startService(serviceIntent);
	
	}
	@Override
	public void onClick(View v) {
		// Each button ID maps to one WebView navigation call.
		switch (v.getId()) {
		case R.id.stop:
		web.stopLoading();
		break;
		case R.id.reload:
		web.reload();
		break;
		case R.id.back:
		web.goBack();
		break;
		case R.id.forward:
		web.goForward();
		break;
		}
		
	}
}
