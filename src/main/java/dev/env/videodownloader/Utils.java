/*
 * Formats a byte count as a short size string, and reports whether the device has an active
 * network that is connected.
 */
package dev.env.videodownloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.DecimalFormat;

public class Utils {

	/** A short human size, such as "1.5 MB". */
	public static String ConvertByte(long bytes) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double size = bytes;
		int unit = 0;
		// Divides by 1024 until the size is under 1024 or the unit is TB: 1536 gives 1.5 and unit
		// 1, so "1.5 KB", while 2^50 stops at TB as "1024 TB".
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return new DecimalFormat("#.#").format(size) + " " + units[unit];
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
