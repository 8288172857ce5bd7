/*
 * Adds the browser fragment only on a fresh start. On recreation the fragment manager restores the
 * one already added, so no duplicate appears.
 */
package dev.env.videotrim;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import dev.env.videodownloader.GoogleSearchFragment;

/**
 * Hosts the in-app browser, GoogleSearchFragment.
 */
public class HomeFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GoogleSearchFragment()).commit();
	}
}
