package cn.itcast.game;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import device.ShadowSurfaceView;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start (not a test; run it with mvn test -Dtest=Start): Robolectric, the app's host here,
 * builds MainActivity, the launcher activity, on the 800x480 screen stand-in, lets its drawing
 * thread draw the menu and saves what the screen shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// The host's part: the media that the app plays are known to Robolectric's MediaPlayer.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ShadowSurfaceView screen = Shadow.extract(activity.mAnimView);
		SurfaceHolder holder = activity.mAnimView.getHolder();
		for (int i = 0; i < 100 && screen.getFrames() == 0; i++) {
			Thread.sleep(20);
		}
		synchronized (holder) {
			try (OutputStream out = new FileOutputStream("target/screen.png")) {
				screen.getScreen().compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		System.out.println("The menu's screen is in target/screen.png");
	}
}
