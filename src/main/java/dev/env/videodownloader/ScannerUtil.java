/*
 * Asks the media scanner to index one file. The constructor connects, onMediaScannerConnected
 * starts a scan of the file's absolute path, and onScanCompleted disconnects. An exception from
 * connect is swallowed, and then no scan happens.
 */
package dev.env.videodownloader;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class ScannerUtil implements MediaScannerConnection.MediaScannerConnectionClient {
    private final File mFile;
    private final MediaScannerConnection mMediaScanner;

	public ScannerUtil(Context context, File file) {
        mFile = file;
        mMediaScanner = new MediaScannerConnection(context, this);
        try{
        	mMediaScanner.connect();
        }catch(Exception e){}
        

    }

    @Override
    public void onMediaScannerConnected() {
    	
        Log.i("", "started"+mFile.getAbsolutePath());
        // A null MIME type leaves the scanner to infer the type from the file extension.
        mMediaScanner.scanFile(mFile.getAbsolutePath(), null);
        
    }


	@Override
	public void onScanCompleted(String path, Uri uri) {
		Log.i("", "finished");
		mMediaScanner.disconnect();
	}

}
