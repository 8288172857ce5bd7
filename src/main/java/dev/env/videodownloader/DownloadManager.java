/*
 * Lists the download records stored in Database and lets the user act on one through a context
 * menu opened by a plain tap. A tap stores the chosen Download and its row index.
 * onCreateContextMenu builds options from that record's Status and whether its file exists.
 * onContextItemSelected then plays the file, copies it for editing, deletes it, or sends
 * DownloadService an Action string with the NotifyID. An Updater TimerTask posts UpdateUI to the
 * main thread every two seconds, so progress stays current while the screen is open.
 */
package dev.env.videodownloader;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Dalvanix.Tech.EditVideoCutVideoDownload.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dev.env.videodownloader.download.Database;
import dev.env.videodownloader.download.Download;
import dev.env.videodownloader.download.DownloadService;
import dev.env.videotrim.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadManager extends Activity {
	Database database;
	Handler handler;
	ListView list;
	DownloadsListAdapter AList;
	/**
	 * The record chosen by the last tap; both context-menu callbacks read it, so it must be set
	 * before the menu opens.
	 */
	Download SelectedItem;
	TextView txtLoad;
	/**
	 * Row index of the last tap; cases 8 and 2 re-read the database and index it with this value,
	 * so they rely on the database returning records in the same order the list shows.
	 */
	int listposition;
	/**
	 * Created in onCreate and cancelled in onDestroy, so the updater stops posting once the
	 * activity is gone.
	 */
	Timer timer;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);		
		 // Window features must be requested before setContentView, otherwise Android throws.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_manager);
		AdView adView = (AdView) this.findViewById(R.id.adMob1);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
		database = new Database(getBaseContext());
		handler = new Handler();

		Intent intent = getIntent();
		// A notification tap (see NotificationsManager.updateNotification) carries the download's
		// NotifyID, which is passed on to DownloadService with Action "RN".
		if (intent.hasExtra("NotifyID")) {
			Log.i("OGMod", "Recive NotifyID");
			int ID = intent.getExtras().getInt("NotifyID");
			Intent serviceIntent = new Intent(getBaseContext() ,DownloadService.class );
			serviceIntent.putExtra("Action", "RN");
			serviceIntent.putExtra("NotifyID", ID);

			getBaseContext().startService(serviceIntent );
		}
		list = (ListView) findViewById(R.id.lstDownloads);
		
		txtLoad = (TextView) findViewById(R.id.txtLoad);
		// The loading text stays up and the list stays hidden until a read shows there is at least
		// one record.
		txtLoad.setVisibility(View.VISIBLE);
		list.setVisibility(View.GONE);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The menu is registered only for the tapped row and unregistered right after
				// opening, so it shows on a tap and the callbacks see this tap's SelectedItem and
				// listposition.
				SelectedItem = AList.getItemAtPosition(position);
				listposition=position;
				registerForContextMenu(view);			    
				openContextMenu(view);
				unregisterForContextMenu(view);
			    

			}
			
		});
		
		Download[] Downloads = database.GetDownloads();
		AList = new DownloadsListAdapter(DownloadManager.this,
						R.layout.custom_notification_layout,
						Downloads, list);
		list.setAdapter(AList);
		
		// With no records the list stays hidden and txtLoad switches to the no-download message.
		if (Downloads.length > 0){
			txtLoad.setText(getString(R.string.loading));
			txtLoad.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
		}
		else{
			txtLoad.setText(getString(R.string.NoDownload));
		}
		TimerTask task = new Updater();
		timer = new Timer();
		// First run after 1 ms, then every 2000 ms.
		timer.schedule(task, 1, 2 * 1000);
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration aConfig) {
		super.onConfigurationChanged(aConfig);
	}

	/**
	 * Timer callbacks run off the UI thread, so run only posts UpdateUI to handler, which was
	 * created on the main thread in onCreate.
	 */
	class Updater extends TimerTask {
		public void run() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					UpdateUI();
				}
			});
		}
	}

	public void UpdateUI() {
		try {
			Download[] Downloads = database.GetDownloads();
			// ArrayAdapter takes its count from the array given to its constructor, so only an
			// equal-length array can be swapped in through objects; any other length (a record
			// added or removed) needs a new adapter.
			if (Downloads.length == AList.objects.length) {
				AList.objects = Downloads;
				AList.notifyDataSetChanged();
			} else {
				AList = new DownloadsListAdapter(DownloadManager.this,
						R.layout.custom_notification_layout, Downloads, list);
				list.setAdapter(AList);
			}
		} catch (Exception ex) {

		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		}
		return false;
	}
	 public void onCreateContextMenu(ContextMenu menu, View v,
	         ContextMenu.ContextMenuInfo menuInfo) {
		 // Example: a record with status 3 whose file is gone gets Delete, Resume and Redownload;
		 // status 1 with the file present gets Open, Edit, Delete and DeleteFL. Stop and Resume
		 // share ID 6, so both reach the same handler.
		 File video = new File(SelectedItem.FileName);
		 if ((SelectedItem.Status == 1) && (video.exists())) {
			 menu.add(0, 8, 0, getString(R.string.Open_Playlist));				
			 menu.add(0, 2, 0, "Edit");	
		 }
		 menu.add(0, 4, 0,getString(R.string.Delete));
		 if(SelectedItem.Status == 1){
			 menu.add(0, 5, 0,getString(R.string.DeleteFL));
		 }
		 if(SelectedItem.Status == 0){
			 menu.add(0, 6, 0,getString(R.string.Stop));
		 }
		 if ((SelectedItem.Status == 2) || (SelectedItem.Status == 3) || (SelectedItem.Status == -1)) {
			 menu.add(0, 6, 0,getString(R.string.Resume));
			}
		 if (SelectedItem.Status != 0) {
			 if (!video.exists()) {
				 menu.add(0, 7, 0,getString(R.string.Redownload));				
			 }
		 }
		
	 }

	 @Override
	 public boolean onContextItemSelected(MenuItem item) {
	     switch (item.getItemId()) {	
	    
	    	case 8:
	    		try {
	   		Utils.isOnline(this);
			Log.i("pos", String.valueOf(listposition));
			// Plays the path from a fresh database read at listposition, not from SelectedItem.
			Download[] Downloads = database.GetDownloads();
			Download dl = Downloads[listposition];
			Log.i("filename", dl.FileName);
			
			Intent play = new Intent(DownloadManager.this,
					VideoplayerActivity.class);
			play.putExtra("video", dl.FileName);
			startActivity(play);  
	    		}catch (Exception e) {
	    			
	    		}
		break;
	    	case 2:
	    		
	    		// Copies the chosen file to the fixed name Video.mp4 in a videokit folder on
	    		// external storage, replacing any earlier copy. That path is then passed as a
	    		// one-element "list" extra to the trim MainActivity.
	    		File vidDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/videokit");
	    		  if (!vidDir.exists()) {
	    		    vidDir.mkdirs();
	    		  }
	    		  String videoName = "Video.mp4";
	    		  File fileVideo = new File(vidDir.getAbsolutePath(), videoName);
	    		  try {
	    			  Download[] Downloads = database.GetDownloads();
					   Download dl = Downloads[listposition];
					   Log.i("filename", dl.FileName);
	    			InputStream in = new FileInputStream(new File(dl.FileName));
	    			OutputStream out = new FileOutputStream(fileVideo);
	    			byte[] buf = new byte[1024];
	    			int len;
	    			// read returns -1 at end of stream, which ends the 1024-byte copy loop.
	    			while ((len = in.read(buf)) > 0) {
	    			    out.write(buf, 0, len);
	    			}
	    			in.close();
	    			out.close();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getBaseContext(), "Failed to copy video, Try Again", Toast.LENGTH_SHORT).show();
					// Leaves the switch here, so the editor is not started after a failed copy.
					break;
				}
	    		  
	    		String fname = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/videokit/" + videoName);
	    		ArrayList<String> alist=new ArrayList<String>();
	    		alist.add(fname);
	    		Intent intent=new Intent(this,MainActivity.class);
	    		intent.putStringArrayListExtra("list",alist);
	    	    startActivity(intent);
	    		break;
			case 4:
				
				// Removes the database record, the MediaStore row whose DATA column equals the
				// path, and the file itself. The adapter is then rebuilt from a fresh read.
				txtLoad.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
				database.DeleteDownload(SelectedItem.NotifyID);
				Log.i("","file delted"+String.valueOf(SelectedItem.FileName));
				getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Video.Media.DATA
								+ "=?", new String[]{SelectedItem.FileName});
				new File(SelectedItem.FileName).delete();
				
				Toast.makeText(getBaseContext(), getString(R.string.FileDeleted), Toast.LENGTH_SHORT).show();
				Download[] Dls = database.GetDownloads();
				AList = new DownloadsListAdapter(DownloadManager.this,
						R.layout.custom_notification_layout, Dls, list);
				list.setAdapter(AList);
				if (Dls.length>0){
					txtLoad.setText(getString(R.string.loading));
					txtLoad.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
				}else{
					txtLoad.setText(R.string.NoDownload);
				}				
				break;
			// Removes only the database record; the file and its MediaStore entry are kept.
			case 5:			
				txtLoad.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
				database.DeleteDownload(SelectedItem.NotifyID);
				Download[] Dls1 = database.GetDownloads();
				AList = new DownloadsListAdapter(DownloadManager.this,
						R.layout.custom_notification_layout, Dls1, list);
				list.setAdapter(AList);
				if (Dls1.length>0){
					txtLoad.setText(getString(R.string.loading));
					txtLoad.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
				}else{
					txtLoad.setText(getString(R.string.NoDownload));
				}				
				break;
			case 6:		
				// Serves both Stop and Resume; the service gets "SR" and the NotifyID.
				Intent serviceIntent = new Intent(getBaseContext(),	DownloadService.class);
				serviceIntent.putExtra("Action", "SR");
				serviceIntent.putExtra("NotifyID", SelectedItem.NotifyID);
				getBaseContext().startService(serviceIntent);				
			break;
			case 7:				
				// Deletes whatever is at FileName before asking the service to download again with
				// "Redl".
				new File(SelectedItem.FileName).delete();
				serviceIntent = new Intent(getBaseContext(),DownloadService.class);
				serviceIntent.putExtra("Action", "Redl");
				serviceIntent.putExtra("NotifyID", SelectedItem.NotifyID);
				getBaseContext().startService(serviceIntent);				
			break;
	    }
	   // Returns true for every item ID, marking the selection handled.
	   return true;
	 }
}
