/*
 * Drives the app from its launcher intent through as many as five started activities. It then
 * draws the window of the last one into a PNG file and prints that activity's class name.
 */
package com.bravilin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the launcher activity, follows the activities it starts,
 * saves the screen it reaches as target/start-screen.png and prints that activity's name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

	@Test
	public void start() throws Exception {
		Activity activity = launch(new Intent(Intent.ACTION_MAIN));
		// Each hop waits up to three seconds for a newly started activity. The first hop with none
		// stops the chain, and the five-hop limit ends a chain of screens that keep starting
		// others.
		for (int hop = 0; hop < 5; hop++) {
			long end = System.currentTimeMillis() + 3000;
			while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
				waitUntil("the main looper", () -> true);
				Thread.sleep(100);
			}
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next == null) {
				break;
			}
			activity = start(next);
		}
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size after layout; drawing the view into a Canvas over
		// it renders the screen under the native graphics mode set on the class.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Started: " + activity.getClass().getName() + ", screen saved in " + png.getPath());
	}
}
