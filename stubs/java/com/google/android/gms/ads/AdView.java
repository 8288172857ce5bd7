// Stand-in for the ad library's banner view: it loads no ad and draws a plain placeholder strip.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
		setMinimumHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}

	/**
	 * Unlike the library, loads nothing.
	 */
	public void loadAd(AdRequest request) {
	}
}
