/*
 * Builds one list row per Download for DownloadManager, showing the file name, a 0–100 progress
 * bar, the speed and a status line. objects is public so DownloadManager.UpdateUI can swap in a
 * new array of the same length. getView and getItemAtPosition read that array directly. The row
 * and all its descendants are made non-clickable and non-focusable, so taps reach the ListView's
 * item click listener.
 */
package dev.env.videodownloader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Dalvanix.Tech.EditVideoCutVideoDownload.R;

import dev.env.videodownloader.download.Download;

import java.util.ArrayList;

public class DownloadsListAdapter extends ArrayAdapter<Download> {
    /**
     * Read by getView and getItemAtPosition instead of ArrayAdapter's internal list, so replacing
     * it changes the shown data while the count stays the same.
     */
    public Download[] objects;
    Download SelectedItem;
    
    ListView list;

    public DownloadsListAdapter(Context context, int resourceId,
            Download[] objects, ListView list) {
        super(context, resourceId, objects);
        this.objects = objects;
        this.list = list;
    }

    @SuppressLint("DefaultLocale")
	public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = ((Activity) getContext())
                .getLayoutInflater();
        Download dl =objects[position];
        View row = inflater.inflate(R.layout.custom_notification_layout,
                parent, false);
        row.setId(position);
        row.findViewById(R.id.imageView1).setVisibility(View.GONE);
        TextView FileName = (TextView) row.findViewById(R.id.txtName);
        TextView DownloadInfo = (TextView) row
                .findViewById(R.id.txtProgress);
        TextView DownloadSpeed = (TextView) row.findViewById(R.id.txtSpeed);
        ProgressBar pb = (ProgressBar) row.findViewById(R.id.pgDownload);

        // Fixes the bar's scale at 100 so Percent() can be set directly.
        if (pb.getMax() < 100) {
            pb.setMax(100);
        }
        ArrayList<View> childList = this.getAllChildren(row);
        for (View v : childList) {
            v.setClickable(false);
            v.setFocusable(false);
        }
        // Shows only the text after the last '/', e.g. "/sdcard/VideoDownloader/clip.mp4" gives
        // "clip.mp4". With no '/', lastIndexOf returns -1 and the whole name is shown.
        FileName.setText(dl.FileName.substring(
                (dl.FileName.lastIndexOf("/") + 1), dl.FileName.length()));
        if (pb.getProgress() != dl.Percent())
            pb.setProgress(dl.Percent());
        DownloadSpeed.setText(Utils.ConvertByte(dl.Speed) + "/s");
        // An empty TStatus shows percent plus downloaded and total sizes formatted by
        // Utils.ConvertByte; otherwise TStatus is shown as it is.
        if (dl.TStatus=="") {
        	Log.i("percenr",String.valueOf(dl.Percent()));
            DownloadInfo.setText(dl.Percent()
                    + "% (" + Utils.ConvertByte(dl.Downloaded)
                    + " / " + Utils.ConvertByte(dl.TotalBytes)
                    + ")");
        } else {
            DownloadInfo.setText(dl.TStatus);
        }
        // Status 1 hides the speed line.
        if (dl.Status == 1) {
            DownloadSpeed.setVisibility(View.GONE);
        }
        pb.setProgress(dl.Percent());
        return row;
    }


/**
 * Collects a view subtree by recursion: a leaf returns itself, and a group adds itself before each
 * child's own list, so a group appears once per child.
 */
private ArrayList<View> getAllChildren(View v) {
	 
	    if (!(v instanceof ViewGroup)) {
	        ArrayList<View> viewArrayList = new ArrayList<View>();
	        viewArrayList.add(v);
	        return viewArrayList;
	    }
	 
	    ArrayList<View> result = new ArrayList<View>();
	 
	    ViewGroup vg = (ViewGroup) v;
	    for (int i = 0; i < vg.getChildCount(); i++) {
	 
	        View child = vg.getChildAt(i);
	 
	        ArrayList<View> viewArrayList = new ArrayList<View>();
	        viewArrayList.add(v);
	        viewArrayList.addAll(getAllChildren(child));
	 
	        result.addAll(viewArrayList);
	    }
	    return result;
	}

/**
 * No bounds check; a pos outside objects throws ArrayIndexOutOfBoundsException.
 */
public Download getItemAtPosition(int pos){
	return objects[pos];
}


}
