/*
 * Full-screen home menu whose four image buttons open search, the downloaded-video gallery, a
 * developer page from a string resource, or a share sheet. A rating-prompt helper is configured
 * and started on every onCreate. removeTitleBar runs before setContentView because window features
 * can only be requested before content is set.
 */
package dev.env.videodownloader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.Dalvanix.Tech.EditVideoCutVideoDownload.R;
import com.dortero.android.ratemyapp.RateMyApp;

public class HomeActivity extends Activity implements View.OnClickListener {
	ImageView search,findotherapp,videogallery,share;
	  private RateMyApp rate;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		removeTitleBar();
		setContentView(R.layout.activity_home);

		rate = new RateMyApp(this, "Our Application",0, 2);
		rate.setMessage("We need your support to maintain this app, would you kindly Rate and Review it? \nSupport with Review and STARS!");
		rate.setTextSize(16);
		rate.start();
		
		 search=(ImageView)findViewById(R.id.btnSearch);
		 findotherapp=(ImageView)findViewById(R.id.btnSearchotherapp);
		 videogallery=(ImageView)findViewById(R.id.videogallery);
		 share=(ImageView)findViewById(R.id.share);
		 search.setOnClickListener(this);
		 findotherapp.setOnClickListener(this);
		 share.setOnClickListener(this);
		 videogallery.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSearch:
			// Started with startActivity, so each target must be an Activity registered in the
			// manifest.
			startActivity(new Intent(this,SearchFragment.class));
			break;

		case R.id.videogallery:
			startActivity(new Intent(this, DownloadFragment.class));

			break;
		case R.id.btnSearchotherapp:
			// The Developer_Page string is parsed as a URI and opened with ACTION_VIEW; if no app
			// handles it, startActivity throws ActivityNotFoundException.
			Uri uri = Uri.parse(getResources().getString(R.string.Developer_Page));
			  Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			  startActivity(goToMarket);
			break;
		case R.id.share:
			Intent intent = new Intent(
					android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(
					android.content.Intent.EXTRA_SUBJECT,
					"Hey! I would like to share this awesome app with you");
			intent.putExtra(
					android.content.Intent.EXTRA_TEXT,
					"https://play.google.com/store/apps/details?id="
							+ getPackageName());
			startActivity(Intent.createChooser(intent, "Share with"));
			break;
		}

	}
	
	
	public void removeTitleBar() {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // FLAG_FULLSCREEN also hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

}
