/*
 * Downloads the file at the URI this activity was opened with and saves it to external storage
 * while showing a banner ad. onCreate loads the ad, then starts the download_video task with the
 * intent's data URI as a string. The task shows a non-cancelable progress dialog, streams the HTTP
 * GET response to a file in the background, and dismisses the dialog when it finishes.
 */
package dev.env.videodownloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;

import com.Dalvanix.Tech.EditVideoCutVideoDownload.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BrowserActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
               super.onCreate(savedInstanceState);
               setContentView(R.layout.fragment_download);

               AdView adView = (AdView) this.findViewById(R.id.adMob1);
               AdRequest adRequest = new AdRequest.Builder().build();
               adView.loadAd(adRequest);     

               // The intent's data URI is the download address; the task gets it as a string and
               // parses it again into a URL.
               Uri uri = getIntent().getData();
               new download_video().execute(uri.toString());
        }

        /**
         * Runs one HTTP GET on a background thread and writes the body to disk; the dialog field
         * is created in onPreExecute and dismissed in onPostExecute, both on the main thread.
         */
        public class download_video extends AsyncTask<String, Void, Void>{

               ProgressDialog dialog;

               @Override
               protected void onPreExecute() {
                      super.onPreExecute();

                      dialog = new ProgressDialog(BrowserActivity.this);
                      dialog.setMessage("Loading video");
                      dialog.setCancelable(false);
                      dialog.show();
               }

               @Override
               protected Void doInBackground(String... params) {

                      URL url = null;
                      try {
                            url = new URL(params[0]);
                     } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                            // Returning early still leads to onPostExecute, so the dialog is
                            // dismissed even when the address cannot be parsed.
                            return null;
                     }

                      try {

                            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                            urlConnection.setRequestMethod("GET");
                            urlConnection.setDoOutput(false);
                            urlConnection.connect();

                            String PATH = Environment.getExternalStorageDirectory() + "/VideoDownloader/";
                            // The file name is fixed and FileOutputStream truncates, so each
                            // download replaces the previous vs.mp4.
                            File file = new File(PATH, "vs.mp4");
                            // Creates the VideoDownloader folder first, because opening the output
                            // stream fails if the folder is missing.
                            file.getParentFile().mkdirs();

                            FileOutputStream fileOutput = new FileOutputStream(file);
                            InputStream inputStream = urlConnection.getInputStream();

                            byte[] buffer = new byte[1024];
                            int bufferLength = 0;

                            // read returns -1 only at end of stream; each pass copies at most 1024
                            // bytes, so a 2500-byte body takes three writes of 1024, 1024 and 452
                            // bytes.
                            while ( (bufferLength = inputStream.read(buffer)) != -1 ) {
                                  if (bufferLength != 0) {
                                         fileOutput.write(buffer, 0, bufferLength);
                                   }
                            }

                            fileOutput.close();
                            inputStream.close();
                            urlConnection.disconnect();

                     } catch (MalformedURLException e) {
                            e.printStackTrace();
                     } catch (IOException e) {
                            // Read or write errors are only logged; any bytes already written stay
                            // in the file.
                            e.printStackTrace();
                     }

                      return null;
               }

               @Override
               protected void onPostExecute(Void result) {
                      super.onPostExecute(result);
                      dialog.dismiss();
               }    
        }
}
