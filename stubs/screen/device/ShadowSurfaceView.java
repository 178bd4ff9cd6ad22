/*
 * Stand-in for the device screen under Robolectric, which has no display: a shadow of SurfaceView
 * whose holder calls surfaceCreated and surfaceChanged when the view is attached and
 * surfaceDestroyed when it is detached, as a device does. lockCanvas() hands out a Canvas over a
 * Bitmap of the screen's size while the surface exists (null once it is destroyed, as on a device),
 * and unlockCanvasAndPost() counts the frame, so the app's drawing threads run and a test or the
 * start can read what they drew. Named in robolectric.properties.
 */
package device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

@Implements(SurfaceView.class)
public class ShadowSurfaceView extends ShadowView {
	private final Screen holder = new Screen();

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Implementation
	protected void onAttachedToWindow() {
		DisplayMetrics metrics = realView.getResources().getDisplayMetrics();
		holder.bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		holder.valid = true;
		for (SurfaceHolder.Callback callback : holder.callbacks) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, metrics.widthPixels, metrics.heightPixels);
		}
	}

	@Implementation
	protected void onDetachedFromWindow() {
		holder.valid = false;
		for (SurfaceHolder.Callback callback : holder.callbacks) {
			callback.surfaceDestroyed(holder);
		}
	}

	/** What the screen shows now; read it while holding the holder's lock, as the app draws under it. */
	public Bitmap getScreen() {
		return holder.bitmap;
	}

	/** How many frames have been posted. */
	public int getFrames() {
		return holder.frames;
	}

	private static class Screen implements SurfaceHolder {
		final List<Callback> callbacks = new CopyOnWriteArrayList<>();
		volatile Bitmap bitmap;
		volatile int frames;
		volatile boolean valid;

		@Override
		public void addCallback(Callback callback) {
			callbacks.add(callback);
		}

		@Override
		public void removeCallback(Callback callback) {
			callbacks.remove(callback);
		}

		@Override
		public Canvas lockCanvas() {
			// Every lock gives a Canvas over the same bitmap, so a frame starts with the last
			// one's pixels, which a device need not keep; nor is a lock taken, as a device's
			// holder takes one.
			return valid ? new Canvas(bitmap) : null;
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// dirty is ignored and the whole screen is handed out, where a device clips drawing to
			// it.
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			frames++;
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}

		@Override
		public Surface getSurface() {
			// null here; a device's holder returns its Surface.
			return null;
		}
	}
}
