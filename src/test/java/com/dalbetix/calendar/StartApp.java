/*
 * Walks the app screen by screen. Each pass builds the activity named by the current intent, runs
 * its queued main-thread work, records its texts and a PNG of its window, then polls for the next
 * activity the app started, which becomes the next pass's intent. The loop ends when no activity
 * starts within the polling window.
 */
package com.dalbetix.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbetix.calendar.constants.AppSettings;
import com.dalbetix.calendar.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host: starts the stand-in server, launches the activity
 * that the manifest names for MAIN/LAUNCHER and follows each screen that the app itself opens,
 * printing its texts and saving a picture of it under target/screens/. It taps nothing.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Port 0 lets the server take a free port; the static base URL points the app at it before
		// any activity starts.
		StandInServer server = StandInServer.start(new File("stubs/data"), 0);
		AppSettings.SERVER_BASE_URL = "http://localhost:" + server.getPort() + "/";
		Application app = RuntimeEnvironment.getApplication();
		File screens = new File("target/screens");
		screens.mkdirs();
		// Null when the package has no launcher activity, in which case the loop never runs.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		for (int screen = 1; intent != null; screen++) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup takes the activity through create, start and resume, so its window is laid out
			// before it is read.
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			// Runs the tasks the activity posted during startup before its views are read.
			shadowOf(Looper.getMainLooper()).idle();
			View root = activity.getWindow().getDecorView();
			System.out.println("== Screen " + screen + ": " + type.getName());
			printTexts(root);
			// Sized from the decor view's laid-out width and height; the class's native graphics
			// mode makes the drawing produce real pixels.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// e.g. the second screen, of class X, is saved as 2-X.png.
			File png = new File(screens, screen + "-" + type.getSimpleName() + ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("   picture: " + png.getAbsolutePath());
			// lets the screen's own work run; it opens the next screen or waits for the user
			intent = null;
			// Up to 100 polls of 50 ms, about 5 s; the real sleep lets background threads such as
			// server requests finish and post their results, which idle then runs.
			for (int i = 0; i < 100 && intent == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				intent = shadowOf(app).getNextStartedActivity();
			}
		}
		server.stop();
	}

	private static void printTexts(View pView) {
		// Shown, non-empty TextViews are printed, and buttons and edit fields count as TextViews;
		// other view groups are walked depth first in child order.
		if (pView instanceof TextView && pView.isShown() && ((TextView) pView).getText().length() > 0) {
			System.out.println("   " + ((TextView) pView).getText());
		} else if (pView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
				printTexts(((ViewGroup) pView).getChildAt(i));
			}
		}
	}
}
