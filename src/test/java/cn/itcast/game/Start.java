/*
 * Waits for the menu's first posted frame, copies the screen under the holder's lock and writes it
 * as a PNG, where the quality of 100 has no effect because PNG is lossless.
 */
package cn.itcast.game;

import android.graphics.Bitmap;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;

/**
 * The start (not a test; run it with mvn test -Dtest=Start): Robolectric, the app's host here,
 * builds MainActivity, the launcher activity, on the 800x480 screen stand-in, lets its drawing
 * thread draw the menu and saves what the screen shows to target/screen.png.
 */
public class Start extends RobolectricHost {
	@Test
	public void start() throws Exception {
		MainActivity activity = start(MainActivity.class, null);
		await("the menu's frame", 5000, () -> screen(activity.mAnimView).getFrames() == 1);
		// FileOutputStream does not create the target folder, so it must already exist.
		try (OutputStream out = new FileOutputStream("target/screen.png")) {
			shot(activity.mAnimView).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The menu's screen is in target/screen.png");
	}
}
