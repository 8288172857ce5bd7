/*
 * Searches online video catalogues for a typed query, lists the hits in a pull-to-refresh list,
 * and lets a row be played or handed to DownloadService. A new search clears six parallel row
 * lists and the page counters, then the aolvideo task fetches a page from the 5min API. An empty
 * page falls through to the vimeo task, and later pulls fetch further pages, alternating between
 * the two sources in "View & Download" mode. A row's tag picks how it is played: Vimeo rows are
 * resolved through VimeoDownloadLinkProvider, which calls back into onSuccess, YouTube rows open a
 * YouTube player, and others a plain player.
 */
package dev.env.videodownloader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.Dalvanix.Tech.EditVideoCutVideoDownload.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import dev.env.videodownloader.download.DownloadService;
import dev.env.videodownloader.download.VimeoDownloadLinkProvider;
import dev.env.videotrim.HomeFragmentActivity;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.VimeoApi;
import org.scribe.exceptions.OAuthException;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

/**
 * Activity for the search screen; it also receives resolved Vimeo links through
 * VimeoInterface.onSuccess.
 */
@SuppressLint("NewApi")
public class SearchFragment extends Activity implements VimeoDownloadLinkProvider.VimeoInterface {
	EditText et_search;
	PullToRefreshListView list;
	customAdapter adapter;
	/**
	 * The six lists are parallel: index i in each describes the same row, so getView and alert
	 * index them together, and the parsers append to all six per row. arr_tag holds the row
	 * source: "one" for 5min, "two" for YouTube, "three" for Vimeo.
	 */
	ArrayList<String> arr_title = new ArrayList<String>();
	ArrayList<String> arr_tag = new ArrayList<String>();
	ArrayList<String> arr_duration = new ArrayList<String>();
	ArrayList<String> arr_image = new ArrayList<String>();
	ArrayList<String> arr_videourl = new ArrayList<String>();
	ArrayList<String> arr_fileSize = new ArrayList<String>();
	DisplayImageOptions options;
	ImageLoader loader;
	/**
	 * page is the next 5min page, start_index the YouTube start index and vimeo_page the next
	 * Vimeo page; the search button resets all three to 1.
	 */
	int page = 1, start_index = 1, vimeo_page = 1;
	String search;
	DecimalFormat decimalFormat;
	VimeoDownloadLinkProvider provider;
	/**
	 * toggle is true in the "View" filter, where every pull loads 5min pages; otherwise
	 * toggle_download says whether the next pull loads Vimeo (true) or 5min (false).
	 */
	boolean toggle = false, viewtoggle = false, toggle_download = false;

	ToggleButton toggleButton;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The interstitial is requested at creation so it may already be loaded when alert_search
		// shows it.
		mInterstitial = new InterstitialAd(this);

		mInterstitial.setAdUnitId(getString(R.string.InterstitialUnitId));
		AdRequest adRequestnInterstitial = new AdRequest.Builder().build();
		mInterstitial.loadAd(adRequestnInterstitial);
		mInterstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {
				super.onAdLoaded();

			}
		});
		setContentView(R.layout.fragment_search);
		AdView	adView = (AdView) findViewById(R.id.adMob1);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest); 
		
		toggle = false;
		viewtoggle = false;
		toggle_download = false;
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		loader = ImageLoader.getInstance();
		// The loader must be initialised before the adapter's getView calls displayImage.
		loader.init(ImageLoaderConfiguration.createDefault(this));
		// Rows show a stub image while loading; images are cached in memory and on disk and
		// decoded as RGB_565, which uses half the memory of ARGB_8888.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.loading).cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		// The US locale fixes the decimal separator as a dot; the sizes formatted with it are
		// parsed back by Double.valueOf, which would reject a comma such as "1,5".
		decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
			
		et_search = (EditText) findViewById(R.id.et_search);
		adapter = new customAdapter();
		list = (PullToRefreshListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		// Only pulling up from the end of the list triggers onRefresh, which loads the next page.
		list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// list positions are offset by the pull-to-refresh header
				alert(position-1, arr_tag.get(position-1));
			}

		});		
		Button btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.isOnline(SearchFragment.this);
				search = et_search.getText().toString();
				if (!search.equals("")) {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
					// A new search clears every row and resets all page counters so each source
					// starts again at page 1; the filter dialog then starts the first fetch.
					if (checkConnection()) {
						arr_duration.clear();
						arr_fileSize.clear();
						arr_image.clear();
						arr_title.clear();
						arr_tag.clear();
						arr_videourl.clear();
						page = 1;
						start_index = 1;
						vimeo_page = 1;
						alert_search();
					} else
						Toast.makeText(SearchFragment.this, "Please Check Your Internet Connection.", Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(SearchFragment.this, "Please Search Something.", Toast.LENGTH_SHORT).show();
			}
		});
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Before any search there is nothing to page, so the pull is ended at once.
				if (search != null) {
					if (checkConnection()) {
						// Example in View & Download mode: the filter sets toggle_download true
						// and loads 5min page 1; the next pull sees true, loads Vimeo and clears
						// it; the pull after that loads 5min and sets it again.
						if (toggle) {
							new aolvideo().execute(search);
						}else{
							if(toggle_download){
								new vimeo().execute(search);
								toggle_download = false;
							}else{
								new aolvideo().execute(search);
								toggle_download = true;
							}
						}
					} else {
						Toast.makeText(SearchFragment.this, "Please Check Your Internet Connection.", Toast.LENGTH_SHORT).show();
					}
				} else {
					list.onRefreshComplete();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.video_downloader, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Settings opens the download manager screen; the edit item opens HomeFragmentActivity
		// with the "tab" extra set to "2".
		if (item.getItemId() == R.id.action_settings) {
			startActivity(new Intent(SearchFragment.this, DownloadManager.class));
		}
		if(item.getItemId() == R.id.action_edit){
			startActivity(new Intent(SearchFragment.this, HomeFragmentActivity.class).putExtra("tab", "2"));
		}
		return true;
	}

	/**
	 * Asks for the filter mode, then starts the first 5min fetch for the current query and shows
	 * the interstitial.
	 */
	public void alert_search() {
		AlertDialog.Builder alert = new AlertDialog.Builder(SearchFragment.this);
		alert.setTitle("Filter By");
		CharSequence items[] = new CharSequence[] { "View", "View & Download" };
		alert.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 ("View") pins every later pull to 5min; item 1 turns on alternation, so
				// the next pull loads Vimeo.
				if(which==0){
					Log.i("Search", "view");
					toggle = true;
					new aolvideo().execute(search);
					mInterstitial.show();
				}else{
					Log.i("Search", "view & Download");
					toggle = false;
					toggle_download = true;
					new aolvideo().execute(search);
					mInterstitial.show();
				}
			}
		});
		
		alert.create().show();
	}

	/**
	 * pos indexes the parallel lists and tag is that row's source; together they decide which
	 * choices are offered and how Play and Download are carried out.
	 */
	public void alert(final int pos, final String tag) {
		AlertDialog.Builder alert = new AlertDialog.Builder(SearchFragment.this);
		alert.setTitle("Settings");
		CharSequence items[] = new CharSequence[] { "Play", "Download Video" };
		CharSequence itemstwo[] = new CharSequence[] { "Play" };
		// YouTube rows are only offered Play.
		if (tag.equals("two"))
			items = itemstwo;

		alert.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (which == 0) {
					if (checkConnection()) {
						// Vimeo rows store only a video id, so a playable URL is resolved through
						// the provider and delivered to onSuccess with type "play".
						if (tag.equals("three")) { //vimeo
							provider = new VimeoDownloadLinkProvider(arr_videourl.get(pos), arr_title.get(pos), SearchFragment.this, "play");
							provider.setVimeoInterface(SearchFragment.this);
							provider.generateDownloadLink();
						} else if (tag.equals("two")) { //youtube
							Utils.isOnline(SearchFragment.this);
							startActivity(new Intent(SearchFragment.this, YoutubeVideoplayerActivity.class).putExtra("video", arr_videourl.get(pos)));
						} else {
							Utils.isOnline(SearchFragment.this);
							startActivity(new Intent(SearchFragment.this, VideoplayerActivity.class).putExtra("title", arr_title.get(pos)).putExtra("video", arr_videourl.get(pos)));
						}
					} else {
						Toast.makeText(SearchFragment.this, "Please Check Your Internet Connection.", Toast.LENGTH_SHORT).show();
					}
				} else {
					Utils.isOnline(SearchFragment.this);
					// Only "one" and "three" rows reach here, because "two" rows have no Download
					// item; Vimeo ids need resolving first, while 5min rows already hold a file
					// URL.
					if (tag.equals("three")) {

						provider = new VimeoDownloadLinkProvider(arr_videourl.get(pos), arr_title.get(pos), SearchFragment.this, "download");
						provider.setVimeoInterface(SearchFragment.this);
						provider.generateDownloadLink();
					} else {
						download(arr_videourl.get(pos), arr_title.get(pos));
					}
				}
			}
		});
		alert.create().show();
	}

	@Override
	public void onSuccess(String result, String title, String type) {
		if (result != null) {
			if (type.equals("play")) {
				startActivity(new Intent(this, VideoplayerActivity.class).putExtra("title", title).putExtra("video", result));
			} else {
				download(result, title);
			}
		} else {
			Toast.makeText(this, "Failed to load video, Try Again", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Backs the list with the parallel lists; the row count follows arr_title.
	 */
	public class customAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return arr_title.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A new row view is inflated on every call; the recycled view passed in is not reused.
			View v = getLayoutInflater().inflate(R.layout.customlist, null);
			TextView title = (TextView) v.findViewById(R.id.title);
			TextView duration = (TextView) v.findViewById(R.id.duration);
			TextView size = (TextView) v.findViewById(R.id.length);
			ImageView thumbnail = (ImageView) v.findViewById(R.id.thumb_image);
			// If another list is shorter than arr_title, the exception is swallowed and the row
			// keeps whichever fields were set before it.
			try {
				title.setText(arr_title.get(position));
				duration.setText(arr_duration.get(position));
				loader.displayImage(arr_image.get(position), thumbnail, options);
				size.setText(arr_fileSize.get(position));
			} catch (Exception e) {
				e.getMessage();
			}
			return v;
		}
	}

	/**
	 * Queues a download of url with DownloadService, saving it as title.mp4 under VideoDownloader
	 * on external storage; the folder is created first if absent.
	 */
	public void download(String url, String title) {
		Intent i = new Intent(this, DownloadService.class);
		i.putExtra("Action", "NewDownload");
		String sdcard = Environment.getExternalStorageDirectory() + "/VideoDownloader" + "/";
		File folder = new File(sdcard);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File folder_check = new File(sdcard, "/" + title + ".mp4");
		// The title becomes part of the path, so a title with ".." segments could point elsewhere;
		// e.g. "../x" resolves to x.mp4 beside the folder, fails this check and only shows a
		// toast.
		if (!isInsideFolder(folder, folder_check)) {
			Toast.makeText(this, "Failed to download video, Try Again", Toast.LENGTH_SHORT).show();
			return;
		}
		i.putExtra("downloadUrl", url);
		i.putExtra("fileName", folder_check.toString());
		// The service also receives fixed quality and videoID extras alongside the URL, target
		// file and title.
		i.putExtra("quality", "64");
		i.putExtra("title", title);
		i.putExtra("videoID", "1");
		startService(i);
	}

	/**
	 * Compares canonical paths, which resolve ".." segments and symbolic links; an IOException
	 * while resolving counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			// The trailing separator stops a sibling such as "VideoDownloader2/x.mp4" from passing
			// the prefix test.
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Fetches one page of Vimeo search results, ten per page, and appends them as rows tagged
	 * "three".
	 */
	public class vimeo extends AsyncTask<String, Void, String> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			OAuthService service = new ServiceBuilder().provider(VimeoApi.class).apiKey("VIMEO_API_KEY").apiSecret("VIMEO_API_SECRET_KEY").build();
			OAuthRequest myrequest = new OAuthRequest(Verb.GET, "http://vimeo.com/api/rest/v2?method=vimeo.videos.search&query=" + Uri.encode(params[0]) + "&format=json&page=" + vimeo_page + "&per_page=10&full_response=true");
			Token mytoken = new Token("", "");

			// The scribe service adds an OAuth signature to the request before it is sent.
			service.signRequest(mytoken, myrequest);
			Response response;
			try {
				response = myrequest.send();
			} catch (OAuthException e) {
				// A failed request adds nothing; onPostExecute still ends the pull.
				return null;
			}
			// The page advances only after a response arrives, so a failed request asks for the
			// same page on the next pull.
			vimeo_page++;
			return response.getBody();
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonobject = new JSONObject(result);

				JSONObject obj = jsonobject.getJSONObject("videos");
				JSONArray jsonArray = obj.getJSONArray("video");
				Log.i("", "jsonarray" + jsonArray.length());
				// Each video becomes one row; its video URL slot holds the Vimeo id, which alert
				// later resolves.
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// Durations arrive in seconds; e.g. 125 gives 2 minutes and 5 seconds, shown
					// as "2:05".
					int duration = Integer.parseInt(jsonObject.getString("duration"));
					int seconds = (duration % 60);
					// Only the first thumbnail is used. If a video has no thumbnail, the rest of
					// the batch is skipped before this video's lists grow.
					String image = jsonObject.getJSONObject("thumbnails").getJSONArray("thumbnail").getJSONObject(0).getString("_content");
					String id = jsonObject.getString("id");
					arr_title.add(jsonObject.getString("title"));
					arr_duration.add(String.valueOf((duration / 60)) + ":" + (seconds >= 10 ? seconds : ("0" + seconds)));
					arr_image.add(image);
					arr_videourl.add(id);
					arr_fileSize.add("");
					arr_tag.add("three");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A null or unparsable body is caught above and adds no rows; the list is still
			// refreshed and the pull ended.
			if (vimeo_page == 1) {
				list.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			list.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Fetches one page of 5min search results, ten per page with rendition details, and appends a
	 * row for each matching rendition.
	 */
	public class aolvideo extends AsyncTask<String, Void, String> {
		ProgressDialog dialog;
		String result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(SearchFragment.this);
			dialog.setTitle("Searching Videos");
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("Please wait...");
			dialog.setCancelable(false);
			// The spinner is shown only for the first page of a search; later pages rely on the
			// pull-to-refresh indicator.
			if (page == 1)
				dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost("http://api.5min.com/search/" + Uri.encode(params[0]) + "/videos.Json?num_of_videos=10&page=" + page + "&show_renditions=true");

			try {
				HttpResponse response = client.execute(post);
				HttpEntity entity = response.getEntity();
				result = EntityUtils.toString(entity);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			client.getConnectionManager().shutdown();
			// Null here means the request failed. onPostExecute then adds nothing, leaves the
			// list as it was and ends the pull.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			dialog.dismiss();
			// page advances before parsing, even when the request failed or the batch turns out to
			// be empty.
			page++;
			if (result != null) {

				try {
					JSONObject object = new JSONObject(result);
					// If "items" is missing, optString gives an empty string, which the JSONArray
					// constructor rejects, so the catch ends parsing.
					String data = object.optString("items");
					JSONArray array = new JSONArray(data);
					// An empty 5min page hands the query to the Vimeo task instead.
					if (array.length() > 0) {

						for (int i = 0; i < array.length(); i++) {
							JSONArray jarray = new JSONArray(array.getJSONObject(i).optString("renditionDetails"));
							// The duration is parsed here only as a check; a non-numeric value
							// abandons the rest of the batch before any row is added for this
							// video.
							Integer.parseInt(array.getJSONObject(i).optString("duration"));
							for (int j = 0; j < jarray.length(); j++) {
								// Only LDBASELINE renditions make rows: a video with none adds no
								// row, and one with several adds several.
								if (jarray.getJSONObject(j).optString("typeName").equals("LDBASELINE")) {
									// A size that is not a number abandons the batch before this
									// row's lists grow, so the six lists stay aligned.
									long lg_size = Long.parseLong(jarray.getJSONObject(j).optString("fileSize"));
									arr_title.add(array.getJSONObject(i).optString("title"));
									arr_tag.add("one");
									arr_image.add(array.getJSONObject(i).optString("image"));
									int duration = Integer.parseInt(array.getJSONObject(i).optString("duration"));
									int seconds = (duration % 60);
									arr_duration.add(String.valueOf((duration / 60)) + ":" + (seconds >= 10 ? seconds : ("0" + seconds)));
									arr_videourl.add(jarray.getJSONObject(j).optString("url"));

									// Sizes are bytes shown in the largest unit below 1024; e.g.
									// 5242880 gives 5120 KB, which is not below 1024, so it is
									// divided by 1048576 to 5.0 and shown as "5.0MB", while 1536
									// gives "1.5KB".
									if (((lg_size / 1024)) < 1024) {
										double crt_size = lg_size / 1024.0;
										arr_fileSize.add(Double.valueOf(decimalFormat.format(crt_size)) + "KB");
									} else if ((((lg_size / 1024) / 1024)) < 1024) {
										double crt_size = lg_size / (1024.0 * 1024);
										arr_fileSize.add(Double.valueOf(decimalFormat.format(crt_size)) + "MB");
									} else {
										double crt_size = lg_size / (1024.0 * 1024 * 1024);
										arr_fileSize.add(Double.valueOf(decimalFormat.format(crt_size)) + "GB");
									}
								}
							}
						}
					} else {
						Log.i("", " else vimeo ");
						new vimeo().execute(search);
					}

				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
				if (page == 1)
					list.setAdapter(adapter);
				else
					adapter.notifyDataSetChanged();
			}
			list.onRefreshComplete();
		}
	}

	/**
	 * Queries the YouTube data feed for ten results from start_index and appends them as rows
	 * tagged "two"; the HTTP call runs on the calling thread and blocks until it returns.
	 */
	public void getData(String... params) {
		HttpClient httpclient = new DefaultHttpClient();
		// set the protocol version
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		String videourl = "https://gdata.youtube.com/feeds/api/videos?q=" + Uri.encode(params[0]) + "&max-results=10&start-index=" + start_index + "&v=2&alt=jsonc&format=6";
		HttpGet request = new HttpGet(videourl);
		try {
			HttpResponse response = httpclient.execute(request);
			HttpEntity resEntity = response.getEntity();
			String _response = EntityUtils.toString(resEntity);
			JSONObject json = new JSONObject(_response);

			JSONObject responseObject = json.getJSONObject("data");
			JSONArray jsonArray = responseObject.getJSONArray("items");
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// An item missing its id, thumbnail or duration is skipped before any list grows
				// for it.
				try {
					String srtsp_url = jsonObject.getString("id");
					JSONObject thumbnail = jsonObject.getJSONObject("thumbnail");
					String sthumb = thumbnail.getString("sqDefault");
					int duration = jsonObject.getInt("duration");
					// Seconds are not zero-padded here, so 65 seconds shows as "1:5".
					arr_duration.add(String.valueOf((duration / 60)) + ":" + String.valueOf((duration % 60)));
					arr_image.add(sthumb);
					arr_videourl.add(srtsp_url);
					String stitle = jsonObject.getString("title");
					arr_title.add(stitle);
					arr_tag.add("two");
					arr_fileSize.add(" ");
				} catch (JSONException e) {
				}
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Shutting down the connection manager releases the client's connections.
		httpclient.getConnectionManager().shutdown();
	}

	/**
	 * True only when there is an active network that reports itself both available and connected.
	 */
	public boolean checkConnection() {

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Requesting a window feature must happen before setContentView.
	 */
	public void removeTitleBar() {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Loaded in onCreate and shown each time a filter is picked in alert_search.
	 */
	private InterstitialAd mInterstitial;

}
