/*
 * Posts and updates one system notification per download for DownloadService, and writes the
 * Download back to Database each time it posts. ShowNotification creates the
 * NotificationCompat.Builder and stores it in the State. updateNotification reuses
 * state.notificationBuilder, so it must come after ShowNotification for the same State. The
 * notification ID is the download's NotifyID, so posting again replaces the same notification and
 * RemoveNotification cancels it.
 */
package dev.env.videodownloader;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dortero.android.ratemyapp.R;

import dev.env.videodownloader.download.Database;
import dev.env.videodownloader.download.DownloadService;

public class NotificationsManager {
    NotificationManager mNM;
    Context mCtx;
    Database database;
    
       
	/**
	 * Looks up a resource ID by name and type in the app's package; getIdentifier returns 0 when
	 * none exists.
	 */
	public int getResID(String name,String Type){    
		return mCtx.getResources().getIdentifier(name , Type , mCtx.getPackageName());
	}
	
    public NotificationsManager(Context ctx , Database database) {            
    	    
        mNM = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);  
        mCtx = ctx;
        this.database = database;
    }

    public DownloadService.State ShowNotification(DownloadService.State state){
    	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mCtx);
    	state.notificationBuilder = mBuilder;
         state.notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
         state.notificationBuilder.setContentTitle(state.download.Title);
         // Uses TStatus when it is non-empty, otherwise app_name from the imported R class; the
         // icons use the app's own R by full name.
         if (!state.download.TStatus.equals(""))
        	 state.notificationBuilder.setContentText(state.download.TStatus);
         else
         state.notificationBuilder.setContentText(mCtx.getText(R.string.app_name));
         
         
         state.notificationBuilder.setSmallIcon(com.Dalvanix.Tech.EditVideoCutVideoDownload.R.drawable.ic_download);


         // A non-negative Downloaded clears sound, vibration and light defaults; a negative one
         // skips this call.
         if (state.download.Downloaded >=0) {
             mBuilder.setDefaults(0);
         }
         
         Intent myIntent = new Intent(mCtx , DownloadManager.class);
         myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
         // Request code 0 and flags 0 give every download the same PendingIntent, with no NotifyID
         // extra.
         PendingIntent pendingIntent = PendingIntent.getActivity(mCtx, 0, myIntent,0);
         mBuilder.setContentIntent(pendingIntent);

         mNM.notify(state.download.NotifyID , state.notificationBuilder.build());
        
        database.UpdateDownload(state.download);
        
        return state;
    }

    public void updateNotification(DownloadService.State state){
    	updateNotification(state, 0);
    }
    
    /**
     * progress is used only when TStatus is non-empty. Otherwise TStatus is rebuilt from Percent,
     * sizes and speed, and the bar uses Percent. Because that branch writes TStatus, the next call
     * on the same State takes the first branch unless something clears TStatus.
     */
    public void updateNotification(DownloadService.State state , int progress){
    	
    	
    	if (!state.download.TStatus.equals("")){
    		state.notificationBuilder.setContentText(state.download.TStatus);    	
    		state.notificationBuilder.setProgress(100, progress, false);
    	}else{
    		Log.i("notifypercent", String.valueOf(state.download.Percent()));
        	state.download.TStatus=  state.download.Percent()+"% (" + Utils.ConvertByte(state.download.Downloaded) 
        			+ " / " + Utils.ConvertByte(state.download.TotalBytes) + ") - "+ Utils.ConvertByte(state.download.Speed)+"/s";
	    	state.notificationBuilder.setContentText(state.download.TStatus); 
	    	
			state.notificationBuilder.setProgress(100, state.download.Percent(), false);
    	}
    	// 0 = running, 5 = queued
    	if (state.download.Status==0 || state.download.Status== 5){
    		state.notificationBuilder.setDefaults(0);
    		
    	}else{
			// 1 = finished
			if (state.download.Status == 1){
				state.notificationBuilder.setSmallIcon(com.Dalvanix.Tech.EditVideoCutVideoDownload.R.drawable.ic_dled);
				
				// Zero max and progress remove the bar from a finished notification.
				state.notificationBuilder.setProgress(0, 0, false);
				state.notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				state.notificationBuilder.setLights(Color.BLUE, 500, 500);
			} else {
				// 2 = error
				if (state.download.Status == 2){
					state.notificationBuilder.setSmallIcon(com.Dalvanix.Tech.EditVideoCutVideoDownload.R.drawable.ic_error);
				} else {
					// 3 = stopped
					if (state.download.Status == 3){
						state.notificationBuilder.setSmallIcon(com.Dalvanix.Tech.EditVideoCutVideoDownload.R.drawable.ic_stopped);
					} else
						state.notificationBuilder.setSmallIcon(com.Dalvanix.Tech.EditVideoCutVideoDownload.R.drawable.ic_download);
				}
			}
			Intent myIntent = new Intent(mCtx , DownloadManager.class);
         	myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
         	myIntent.putExtra("NotifyID", state.download.NotifyID);
			// Using NotifyID as the request code with FLAG_UPDATE_CURRENT gives each download its
			// own PendingIntent whose NotifyID extra is refreshed. Extras do not count when
			// PendingIntents are matched, so a shared code would let one download's extra replace
			// another's.
			PendingIntent pendingIntent = PendingIntent.getActivity(mCtx, state.download.NotifyID, myIntent,PendingIntent.FLAG_UPDATE_CURRENT);			
			state.notificationBuilder.setContentIntent(pendingIntent);
    	}
    	// 4 = deleted
    	if (state.download.Status != 4){
    		database.UpdateDownload(state.download);
    		mNM.notify(state.download.NotifyID , state.notificationBuilder.build());
    	}
    }
    
    /**
     * Cancels by the same NotifyID used when posting.
     */
    public void RemoveNotification(int id){
    	mNM.cancel(id);
    }
}
