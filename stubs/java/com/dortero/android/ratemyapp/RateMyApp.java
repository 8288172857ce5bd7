// Stand-in for the RateMyApp library, written from its callers: counts launches and days since the
// first one and, once both are reached, asks for a rating until "do not show" is ticked.
package com.dortero.android.ratemyapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public class RateMyApp {
	private final Activity activity;
	private final String appName;
	private final int days, launches;
	private String message;
	private float textSize;

	public RateMyApp(Activity activity, String appName, int days, int launches) {
		this.activity = activity;
		this.appName = appName;
		this.days = days;
		this.launches = launches;
		this.message = activity.getString(R.string.dialog_message);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void start() {
		SharedPreferences prefs = activity.getSharedPreferences("ratemyapp", 0);
		if (prefs.getBoolean("do_not_show", false))
			return;
		long now = System.currentTimeMillis();
		long first = prefs.getLong("first_launch", now);
		int count = prefs.getInt("launches", 0) + 1;
		prefs.edit().putLong("first_launch", first).putInt("launches", count).apply();
		if (count >= launches && now - first >= days * 24L * 60 * 60 * 1000)
			show(prefs);
	}

	private void show(final SharedPreferences prefs) {
		View view = activity.getLayoutInflater().inflate(R.layout.dialog, null);
		TextView text = (TextView) view.findViewById(R.id.message);
		text.setText(message);
		if (textSize > 0)
			text.setTextSize(textSize);
		final CheckBox doNotShow = (CheckBox) view.findViewById(R.id.do_not_show);
		new AlertDialog.Builder(activity).setTitle("Rate " + appName).setIcon(R.drawable.ic_launcher).setView(view)
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + activity.getPackageName())));
					}
				}).setNegativeButton("Later", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (doNotShow.isChecked())
							prefs.edit().putBoolean("do_not_show", true).apply();
					}
				}).show();
	}
}
