/*
 * Base of the app's tests: before each test it gives every media source a 60 s length, records
 * each player created, collects exceptions from every thread, spends the stub SDK's points down to
 * 0 and empties the score table; after it, every activity it started is paused, stopped and
 * destroyed, and the test fails if any thread threw. The helpers start activities, tap, poll
 * conditions while running the main looper, and read frames from ShadowSurfaceView, holding the
 * holder's lock while they copy the screen or keep a drawing thread back.
 */
package cn.itcast.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;
import com.uucun.adsdk.UUAppConnect;
import com.uucun.adsdk.UpdatePointListener;
import device.ShadowSurfaceView;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app as its host does, on the 800x480 screen stand-in, and reads what it shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class RobolectricHost {
	/**
	 * Players in creation order; copy-on-write, so tests can read it while players are added.
	 */
	final List<MediaPlayer> players = new CopyOnWriteArrayList<>();
	private final List<Throwable> crashes = new CopyOnWriteArrayList<>();
	private final List<ActivityController<?>> controllers = new ArrayList<>();
	SQLiteDatabase db;

	@Before
	public void startHost() {
		// Every source lasts 60,000 ms and prepares with no delay, so the shadow accepts any track
		// the app sets.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		// The stub SDK is one instance for the whole run, so its total is spent down to 0 for each
		// test.
		UUAppConnect.getInstance(null).spendPoints(points(), new Points());
		db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// The helper is shared across tests too, so the table is emptied here.
		db.delete("sql", null, null);
	}

	@After
	public void stopHost() {
		for (ActivityController<?> controller : controllers) {
			controller.pause().stop().destroy();
		}
		// Checked after teardown, so exceptions thrown while activities stop also fail the test.
		assertEquals("exceptions on the app's threads", List.of(), crashes);
	}

	<T extends Activity> T start(Class<T> type, Intent intent) {
		// setup creates, starts and resumes the activity and makes it visible.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.add(controller);
		return controller.get();
	}

	static int points() {
		Points points = new Points();
		// The stub answers at once on the calling thread, so total is set before it is read.
		UUAppConnect.getInstance(null).getPoints(points);
		return points.total;
	}

	private static class Points implements UpdatePointListener {
		int total;

		public void onSuccess(String unit, int total) {
			this.total = total;
		}

		public void onError(String msg) {
		}
	}

	static void touch(Activity activity, int x, int y) {
		// Only a down event is sent; idle then runs what the tap posted.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void await(String what, long millis, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// Polls every 5 ms, idling the main looper each time so posted dialogs and activity starts
		// happen; fails with the given name once millis pass.
		while (!condition.getAsBoolean()) {
			assertTrue("waited for " + what, System.currentTimeMillis() < end);
			Thread.sleep(5);
			idle();
		}
	}

	static <T> T field(Object owner, String name) {
		return ReflectionHelpers.getField(owner, name);
	}

	static ShadowSurfaceView screen(SurfaceView view) {
		return Shadow.extract(view);
	}

	static void awaitFrames(SurfaceView view, int count) throws InterruptedException {
		int target = screen(view).getFrames() + count;
		// The limit grows 200 ms a frame: 49 frames allow 14,800 ms.
		await(count + " frames", 5000 + 200 * count, () -> screen(view).getFrames() >= target);
	}

	/**
	 * Runs show, which starts the view's drawing thread, and takes the surface away while that thread
	 * waits to draw, as when the user leaves the screen. Returns the thread after it has ended.
	 */
	static Thread leaveWhileDrawing(SurfaceView view, String thread, Runnable show) throws InterruptedException {
		Thread drawing;
		// The lock is held from the attach to the detach, so the new thread blocks on it before
		// its first frame; once it gets the lock the surface is invalid and lockCanvas gives null.
		synchronized (view.getHolder()) {
			show.run();
			drawing = field(view, thread);
			await("the drawing thread", 1000, () -> drawing.getState() == Thread.State.BLOCKED);
			((ViewGroup) view.getParent()).removeView(view);
		}
		// Waits at most 1 s; callers may check isAlive.
		drawing.join(1000);
		return drawing;
	}

	/** A copy of what the screen shows, taken between two frames. */
	static Bitmap shot(SurfaceView view) {
		synchronized (view.getHolder()) {
			// Copied, because the drawing thread keeps drawing into the same bitmap once the lock
			// is released.
			return screen(view).getScreen().copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	/** The colour of a drawable as the app decodes it (RGB_565), read away from its word. */
	/** The data source that MediaPlayer.create gives a player for a raw resource. */
	static DataSource track(int raw) {
		// Built from the package name and the numeric resource id.
		return DataSource.toDataSource("android.resource://cn.itcast.game/" + raw);
	}

	static int colour(int drawable) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable, options)
				.getPixel(2, 2);
	}

	/** Whether the screen shows text drawn as the app draws it, on a background of one colour. */
	static boolean shows(Bitmap screen, String text, int size, int x, int y, int background, int width) {
		// Draws the expected text with a default Paint on a plain background, then compares pixels
		// in columns x..x+width-1 and rows y-size..y+7, the top clamped at 0: size 30 at y 25
		// gives rows 0..32.
		Bitmap expected = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(expected);
		canvas.drawColor(background);
		Paint paint = new Paint();
		paint.setTextSize(size);
		canvas.drawText(text, x, y, paint);
		for (int i = x; i < x + width; i++) {
			for (int j = Math.max(0, y - size); j < y + 8; j++) {
				if (screen.getPixel(i, j) != expected.getPixel(i, j)) {
					return false;
				}
			}
		}
		return true;
	}

	void storeScores(int... scores) {
		// Replaces all rows; each date text ends with its score, so a line's date shows which
		// score it belongs to.
		db.delete("sql", null, null);
		for (int score : scores) {
			ContentValues values = new ContentValues();
			values.put("score", score);
			values.put("dates", "2026-1-" + score);
			db.insert("sql", null, values);
		}
	}

	List<Integer> storedScores() {
		List<Integer> scores = new ArrayList<>();
		// Ordered by _id, which is insertion order, not by score.
		try (Cursor cursor = db.query("sql", new String[] { "score" }, null, null, null, null, "_id")) {
			while (cursor.moveToNext()) {
				scores.add(cursor.getInt(0));
			}
		}
		return scores;
	}
}
