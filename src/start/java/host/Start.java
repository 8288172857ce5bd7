/*
 * Runs as a JUnit test under Robolectric. Before any activity is built, it starts SearchServer on
 * the catalogue file and the media folder and registers MediaStoreProvider. The launcher class is
 * then looked up by name from the package manager's launch intent.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.MediaStoreProvider;
import stubs.SearchServer;

/**
 * The start: Robolectric is the app's host. Registers the stand-ins, starts the launcher activity
 * as the launcher intent would, and writes its screen to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		SearchServer.start(new File("stubs/catalogue.tsv"), new File("stubs/media"));
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
		// Runs the pending main-thread work, so the screen is laid out and filled before it is
		// drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = home.getWindow().getDecorView();
		// The NATIVE graphics mode on the class makes this draw real pixels into the bitmap.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File out = new File("target/home.png");
		FileOutputStream stream = new FileOutputStream(out);
		picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("Home screen written to " + out.getAbsolutePath());
	}
}
