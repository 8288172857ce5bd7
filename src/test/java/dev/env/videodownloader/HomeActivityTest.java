/*
 * Drives HomeActivity under Robolectric and checks what its controls start. The first test clicks
 * four buttons in turn and reads the resulting intents back in the same order. The second test
 * relaunches the activity several times to follow the rate dialog. RateMyApp keeps its launch
 * count and its "do not show" flag in shared preferences, and these carry over between the setups
 * within one test. So the first launch shows nothing, the second and third launches ask for a
 * rating, and the fourth shows nothing once the box was ticked.
 */
package dev.env.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.Dalvanix.Tech.EditVideoCutVideoDownload.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void buttonsOpenSearchGalleryOtherAppsAndShare() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		// The shadow queues started intents in order, and each getNextStartedActivity call takes
		// the oldest one, so every check must come right after its own click.
		ShadowActivity shadow = shadowOf(home);
		home.findViewById(R.id.btnSearch).performClick();
		assertEquals(SearchFragment.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.videogallery).performClick();
		assertEquals(DownloadFragment.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.btnSearchotherapp).performClick();
		Intent market = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The expected address is read from the same string resource, so the test does not depend
		// on its value.
		assertEquals(home.getString(R.string.Developer_Page), market.getDataString());
		home.findViewById(R.id.share).performClick();
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Share is wrapped in a chooser, so the real share intent is read from the chooser's
		// EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(home.getPackageName()));
	}

	@Test
	public void rateDialogFromTheSecondLaunchUntilDoNotShowIsTicked() {
		Robolectric.setupActivity(HomeActivity.class);
		// One launch is below the count RateMyApp waits for, so no dialog may exist yet.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		HomeActivity second = Robolectric.setupActivity(HomeActivity.class);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) dialog.findViewById(com.dortero.android.ratemyapp.R.id.message)).getText().toString()
				.startsWith("We need your support"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Dialog button clicks reach their listeners through a message on the main looper, so the
		// looper is idled before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=" + second.getPackageName(), shadowOf(second).getNextStartedActivity().getDataString());

		// Clearing the latest dialog makes the next lookup see only the third launch's dialog, not
		// the second one's.
		ShadowAlertDialog.reset();
		Robolectric.setupActivity(HomeActivity.class);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) dialog.findViewById(com.dortero.android.ratemyapp.R.id.do_not_show)).setChecked(true);
		// Later has no listener of its own, but dismissing the dialog runs its dismiss listener,
		// and that listener stores the ticked box.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ShadowAlertDialog.reset();
		Robolectric.setupActivity(HomeActivity.class);
		// The stored flag makes start return early, so the fourth launch shows no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
