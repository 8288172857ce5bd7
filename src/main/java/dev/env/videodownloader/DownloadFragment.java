/*
 * Lists the device's videos from the MediaStore ten at a time, newest first, in a pull-to-refresh
 * list with thumbnails and readable sizes, and opens PopupActivity for a tapped video. Four
 * parallel lists hold title, formatted size, MediaStore id and file path, one entry per video at
 * the same index. getSdcardVideos calls videogrip, which appends the page at offset; the task then
 * binds or refreshes the adapter and moves offset forward by ten. Pulling from the end loads the
 * next page, and a reset through setUserVisibleHint clears the lists and starts again from offset
 * zero.
 */
package dev.env.videodownloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Dalvanix.Tech.EditVideoCutVideoDownload.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import dev.env.videotrim.HomeFragmentActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class DownloadFragment extends Activity {

        Handler handler;

        /**
         * The four lists stay index-aligned: entry i of each describes the same video, and
         * getCount uses only arr_title's size.
         */
        ArrayList<String> arr_title  = new ArrayList<String>();
        ArrayList<String> arr_size   = new ArrayList<String>();
        /**
         * Holds each video's MediaStore _ID as a string; getView parses it back to fetch the
         * thumbnail.
         */
        ArrayList<String> arr_image  = new ArrayList<String>();
        ArrayList<String> arr_path  = new ArrayList<String>();

        int video_column_index;
        int count;

        PullToRefreshListView lv;
        videoadapter adapter;

        String path;

        Cursor videocursor;
        DecimalFormat decimalFormat;
        /**
         * Static, so it is shared by every instance and any other class can set it; onResume
         * reloads the list when it is true.
         */
        public static boolean popup = false;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
               super.onCreate(savedInstanceState);
               setContentView(R.layout.fragment_download);

               AdView adView = (AdView) this.findViewById(R.id.adMob1);
               AdRequest adRequest = new AdRequest.Builder().build();
               adView.loadAd(adRequest);     

               offset = 0;
               // Sends a media scan request before querying: on API 19 and above a single-file
               // scan intent, on older versions a mounted-storage broadcast built from path.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                      Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                      File file = new File("file://" + path);  
                      Uri contentUri = Uri.fromFile(file);
                      mediaScanIntent.setData(contentUri);
                      sendBroadcast(mediaScanIntent);
               } else {
                      sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + path)));
               }

               // Fixing the US locale makes the formatter use a dot as the decimal separator,
               // which Double.valueOf in videogrip needs; a comma would make it throw
               // NumberFormatException.
               decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
               arr_image.clear();
               arr_size.clear();
               arr_title.clear();
               arr_path.clear();

               Log.i("","oncreate fragment");

               adapter = new videoadapter();

               lv = (PullToRefreshListView) findViewById(R.id.list);
               // Only pulling up at the bottom of the list triggers onRefresh, which loads the
               // next page.
               lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
               lv.setAdapter(adapter);

               new getSdcardVideos().execute();

               lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                      @Override
                      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            // the pull-to-refresh list shifts item positions by one
                            int i = position - 1;
                            try {
                                   String tv_name = ((TextView)v.findViewById(R.id.tv_name)).getText().toString();
                                   String tv_size = ((TextView)v.findViewById(R.id.tv_size)).getText().toString();

                                   Log.i("title", arr_path.get(i)+" "+i);
                                   // CLEAR_TOP finishes any activities above an existing
                                   // PopupActivity in the task instead of stacking another; the
                                   // name and size are read from the tapped row's views, the path
                                   // and id from the lists.
                                   startActivity(new Intent(DownloadFragment.this, PopupActivity.class).putExtra("video",arr_path.get(i)).putExtra("title", tv_name).putExtra("size", tv_size).putExtra("image", arr_image.get(i)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                            } catch (Exception e) {}
                      }
               });

               lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                      @Override
                      public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                            new getSdcardVideos().execute();
                      }
               });
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
               getMenuInflater().inflate(R.menu.video_downloader, menu);
               return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
               super.onOptionsItemSelected(item);
               if (item.getItemId()==R.id.action_settings) {
                      // DownloadManager here is the class by that name in this package, not the
                      // Android system service.
                      startActivity(new Intent(DownloadFragment.this,DownloadManager.class));
               }
               if (item.getItemId()==R.id.action_edit) {
                      startActivity(new Intent(DownloadFragment.this,HomeFragmentActivity.class).putExtra("tab", "2"));
               }
               return true;
        }

        @Override
        public void onResume() {
               super.onResume();
               Log.i("","onresume");
               // Clearing the flag after the reload keeps further resumes from reloading again
               // until something sets it once more.
               if (popup) {
                      setUserVisibleHint(true);
                      popup = false;
               }
        }

        /**
         * Not a framework callback in an Activity; it is called directly and, when given true,
         * rebuilds the list from the first page.
         */
        public void setUserVisibleHint(boolean isVisibleToUser) {
               if (isVisibleToUser) {
                      Log.i("","videogrip start");
                      offset=0;
                      arr_image.clear();
                      arr_size.clear();
                      arr_title.clear();   
                      arr_path.clear();
                      // Notifying after clearing shows an empty list until the reload's
                      // onPostExecute fills it again.
                      adapter.notifyDataSetChanged();
                      new getSdcardVideos().execute();
               }
        }

        /**
         * Number of rows already loaded; it grows by ten after every load, whether or not the page
         * was full.
         */
        int offset=0;

        public void videogrip() {

               // Only the _ID, DATA, SIZE and TITLE columns are read below; DATE_TAKEN is also
               // used for sorting.
               String[] proj = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,MediaStore.Video.Media.DISPLAY_NAME,MediaStore.Video.Media.SIZE,MediaStore.Video.Media.DATE_TAKEN,MediaStore.Video.Media.TITLE};

               // loads the next page of 10 videos, newest first
               videocursor = this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null,MediaStore.Video.Media.DATE_TAKEN+" "+"DESC LIMIT 10 OFFSET "+offset);

               try {
                      count = videocursor.getCount();
                      Log.i("count",""+count);

                      // moveToFirst is false for an empty page, so nothing is appended and the
                      // lists keep their earlier entries.
                      if (videocursor.moveToFirst()) {
                            do {
                                  String title = videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                                  String size = videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                                  int id= videocursor.getInt(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                                  String path = videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                  arr_path.add(path);
                                  arr_title.add(title);
                                  Log.i("title",""+title);

                                  double crt_size;
                                  long lg_size = Long.parseLong(size);
                                  // Integer division picks the unit: 1536 bytes gives 1536/1024 =
                                  // 1, below 1024, so KB with 1.5, shown as 1.5KB; 5242880 bytes
                                  // gives 5120 KB, so MB with 5.0, shown as 5.0MB.
                                  if ((lg_size/1024)<1024) {
                                         crt_size =((double) lg_size/1024);
                                         // Formatting then passing the result through
                                         // Double.valueOf rounds to at most two decimals and
                                         // always shows at least one, so 2.0 stays 2.0 and not 2.
                                         arr_size.add(Double.valueOf(decimalFormat.format(crt_size))+"KB");
                                   }    
                                  else if ((lg_size/1048576)<1024){
                                         crt_size =((double) lg_size/1048576);
                                         arr_size.add(Double.valueOf(decimalFormat.format(crt_size))+"MB");
                                   }
                                  else {
                                         crt_size =((double) lg_size/1073741824);
                                         arr_size.add(Double.valueOf(decimalFormat.format(crt_size))+"GB");
                                   }
                                  arr_image.add(""+id);

                            } while(videocursor.moveToNext());
                      }    
               }
               catch (NullPointerException e) {    
                      Log.e("Error", "");
               }

               finally {
                      // Runs for both a filled and a failed query, and the null check covers the
                      // case where no cursor came back.
                      if (videocursor != null) {
                            videocursor.close();
                      }
               }

        }

        public class getSdcardVideos extends AsyncTask<String, Void, Void> {

               ProgressDialog dialog;
               String result;

               @Override
               protected void onPreExecute() {
                      super.onPreExecute();
                      dialog = new ProgressDialog(DownloadFragment.this);
                      dialog.setTitle("Loading Videos");
                      dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                      dialog.setMessage("Please wait...");
                      dialog.setCancelable(false);
                      dialog.show();

               }

               @Override
               protected Void doInBackground(String... params) {
                      // No work is done off the main thread; the task only shows the dialog and
                      // then runs videogrip in onPostExecute.
                      return null;
               }

               @Override
               protected void onPostExecute(Void result) {
                      // The lists feed the shown list, so they grow on the main thread only.
                      videogrip();
                      dialog.dismiss();

                      // For the first page the adapter is bound again; later pages append to the
                      // lists, so a data change notice is enough.
                      if (offset==0) {
                            Log.i("","if adapter");
                            lv.setAdapter(adapter);
                      } else {
                            Log.i("","else adapter");
                            adapter.notifyDataSetChanged();
                      }

                      offset=offset+10;

                      // Ends the pull-to-refresh state so the list accepts the next pull.
                      lv.onRefreshComplete();
                      Log.i("","refresh complete");
                      super.onPostExecute(result);
               }

        }

        public class videoadapter extends BaseAdapter {

               @Override
               public int getCount() {
                      return arr_title.size();
               }

               /**
                * Returns the position itself, not the video's data; callers read the parallel
                * lists directly.
                */
               @Override
               public Object getItem(int position) {
                      return position;
               }

               @Override
               public long getItemId(int position) {
                      return position;
               }

               @Override
               public View getView(int position, View convertView, ViewGroup parent) {
                      // A new row view is inflated on each call and convertView is not reused.
                      View v = getLayoutInflater().inflate(R.layout.customdllist, null);

                      TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
                      TextView tv_size = (TextView) v.findViewById(R.id.tv_size);
                      ImageView iv_image = (ImageView) v.findViewById(R.id.image);

                      // A null thumbnail or a bad id throws inside getResizedBitmap or parseInt;
                      // the catch leaves the row with its text but no image.
                      try {
                            tv_name.setText(arr_title.get(position));
                            tv_size .setText(arr_size.get(position));
                            int int_id = Integer.parseInt(arr_image.get(position));

                            Bitmap bm  = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), int_id, MediaStore.Video.Thumbnails.MINI_KIND, null);
                            iv_image.setImageBitmap(getResizedBitmap(bm, 150, 150));
                      } catch (Exception e) {
                            e.getMessage();
                      }
                      return v;
               }    
        }

        /**
         * Scales each axis on its own, so the aspect ratio is not kept: a 300 by 200 bitmap gets
         * factors 0.5 and 0.75 and becomes 150 by 150.
         */
        public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
               int width = bm.getWidth();
               int height = bm.getHeight();
               float scaleWidth = ((float) newWidth) / width;
               float scaleHeight = ((float) newHeight) / height;
               Matrix matrix = new Matrix();
               matrix.postScale(scaleWidth, scaleHeight);
               Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
               return resizedBitmap;
        }

        ArrayList<String> toBeScanned = new ArrayList<String>();  

        /**
         * requestFeature throws if called after the content view is set, so this must run before
         * setContentView.
         */
        public void removeTitleBar() {
               getWindow().requestFeature(Window.FEATURE_NO_TITLE);
               getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }    
 }
