/*
 * Drives the menu screen (MainActivity) through RobolectricHost: each test starts it, waits for
 * its first frame, then taps the screen and checks the shot's pixels, the music players, toasts,
 * dialogs, started intents and whether the process was killed. The four menu images sit 50 px
 * apart down x 172, and taps at x 250 and y 140, 190, 240 and 290 land in their hit boxes: start,
 * music, leaderboard and exit. Points come from the stub SDK, which the host empties before each
 * test.
 */
package cn.itcast.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Process;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.uucun.adsdk.UUAppConnect;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends RobolectricHost {
	/**
	 * What a leaderboard line shows after its rank when no stored score fills that place.
	 */
	private static final String NONE = "等你去创造哦！！！";
	private MainActivity menu;

	@Before
	public void openMenu() throws InterruptedException {
		menu = start(MainActivity.class, null);
		// Waits for the first posted frame; the test fails if the count passes one before a poll
		// sees it.
		await("the menu's frame", 5000, () -> screen(menu.mAnimView).getFrames() == 1);
	}

	private MediaPlayer music() {
		// The newest player is the one the menu now plays, since players keeps creation order.
		return players.get(players.size() - 1);
	}

	/** The user leaves the menu and comes back, the first time leaving before the frame is drawn. */
	private void showAgain() throws InterruptedException {
		shadowOf(music()).setInvalidStateBehavior(InvalidStateBehavior.EMULATE); // released, it throws as on a device
		SurfaceView view = menu.mAnimView;
		ViewGroup content = (ViewGroup) view.getParent();
		// Detaching destroys the surface; leaveWhileDrawing reattaches the view, which starts the
		// thread kept in field mthread, and detaches it again while that thread waits to draw, so
		// the first return ends before any frame.
		content.removeView(view);
		leaveWhileDrawing(view, "mthread", () -> content.addView(view));
		// The second return must post a new frame, so the menu must draw again after a thread that
		// ended without drawing.
		int frames = screen(view).getFrames();
		content.addView(view);
		await("the menu's frame again", 5000, () -> screen(view).getFrames() > frames);
	}

	@Test
	public void startDrawsTheMenuAndPlaysItsMusic() {
		// The mask keeps only the fullscreen bit, so other window flags don't matter.
		assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				menu.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, menu.getRequestedOrientation());
		assertTrue(menu.mDb.isOpen());
		// x 248 and 251 on row 7 fall on either side of the left edge of xuanwuba; the four button
		// images are sampled 50 px apart down x 172.
		Bitmap screen = shot(menu.mAnimView);
		assertEquals(colour(R.drawable.main_2_picture), screen.getPixel(700, 400));
		assertEquals(colour(R.drawable.main_2_picture), screen.getPixel(248, 7));
		assertEquals(colour(R.drawable.xuanwuba), screen.getPixel(251, 7));
		assertEquals(colour(R.drawable.xuanwuba), screen.getPixel(548, 93));
		assertEquals(colour(R.drawable.main_1), screen.getPixel(172, 112));
		assertEquals(colour(R.drawable.main_2), screen.getPixel(172, 162));
		assertEquals(colour(R.drawable.main_3), screen.getPixel(172, 212));
		assertEquals(colour(R.drawable.main_4), screen.getPixel(172, 262));
		// Only the menu's own track has been created so far.
		assertEquals(1, players.size());
		assertEquals(track(R.raw.bgmusic), shadowOf(music()).getDataSource());
		assertTrue(music().isPlaying() && music().isLooping());
	}

	@Test
	public void startGameSpendsTenPointsOrAsksForPoints() throws InterruptedException {
		touch(menu, 180, 140); // on START's image, outside its hit box
		assertNull(ShadowToast.getTextOfLatestToast());
		// Inside the hit box with 0 points, the menu shows the toast, starts nothing and keeps its
		// music.
		touch(menu, 250, 140);
		assertEquals("您的积分不足，请点击sound按钮免费获取更多积分", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertTrue(music().isPlaying());

		// With 20 points, starting costs 10, leaves 10, opens the game with track 1 and releases
		// the menu's player.
		UUAppConnect.getInstance(null).awardPoints(20);
		touch(menu, 250, 140);
		Intent game = shadowOf(menu).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(1, game.getIntExtra("music_choose", -1));
		assertEquals(10, points());
		assertEquals(State.END, shadowOf(music()).getState());
		// With the released player set to throw, coming back must still draw the menu.
		showAgain();
	}

	@Test
	public void musicDialogAppliesOrRestoresTheChoice() throws InterruptedException {
		MediaPlayer menuMusic = music();
		// Applying RadioButton4 releases the player that was playing; the title shows the current
		// points, here 0.
		AlertDialog dialog = musicDialog(R.id.RadioButton4);
		assertEquals("选择音乐       你的积分:0积分", shadowOf(dialog).getTitle());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(State.END, shadowOf(menuMusic).getState());
		showAgain();

		// RadioButton3 applied gives a new looping player; RadioButton4 cancelled keeps it, and
		// the game then starts with choice 3.
		click(musicDialog(R.id.RadioButton3), DialogInterface.BUTTON_POSITIVE);
		assertNotSame(menuMusic, music());
		assertTrue(music().isPlaying() && music().isLooping());
		click(musicDialog(R.id.RadioButton4), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(music().isPlaying());

		// Ten points is exactly the cost of one start.
		UUAppConnect.getInstance(null).awardPoints(10);
		touch(menu, 250, 140);
		assertEquals(3, shadowOf(menu).getNextStartedActivity().getIntExtra("music_choose", -1));
	}

	private AlertDialog musicDialog(int radio) {
		// The second menu image opens the music dialog; one radio button is checked and the dialog
		// is left open for the caller's button.
		touch(menu, 250, 190);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((RadioGroup) shadowOf(dialog).getView().findViewById(R.id.RadioGroup01)).check(radio);
		return dialog;
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs what the click posted on the main looper before the test reads the result.
		idle();
	}

	@Test
	public void leaderboardShowsUpToThreeScoresBestFirst() {
		// storeScores gives each row a date text ending in its own score, so each line's date
		// repeats its score; lines rank by score whatever the insertion order: 5, 9, 7 gives 9, 7,
		// 5.
		assertEquals(List.of("第一名：  " + NONE, "第二名：  " + NONE, "第三名：  " + NONE), leaderboard());
		storeScores(7);
		assertEquals(List.of("第一名：  7 分   2026-1-7", "第二名：  " + NONE, "第三名：  " + NONE), leaderboard());
		storeScores(5, 9);
		assertEquals(List.of("第一名：  9 分   2026-1-9", "第二名：  5 分   2026-1-5", "第三名：  " + NONE),
				leaderboard());
		storeScores(5, 9, 7);
		assertEquals(List.of("第一名：  9 分   2026-1-9", "第二名：  7 分   2026-1-7", "第三名：  5 分   2026-1-5"),
				leaderboard());
	}

	private List<String> leaderboard() {
		// The third menu image opens the leaderboard dialog.
		touch(menu, 250, 240);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("风云榜", shadowOf(dialog).getTitle());
		View view = shadowOf(dialog).getView();
		return List.of(text(view, R.id.text1), text(view, R.id.text2), text(view, R.id.text3));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void exitReleasesTheMusicAndEndsTheProcess() {
		// The fourth image releases the music and kills the process, which ShadowProcess records
		// without ending the test.
		touch(menu, 250, 290);
		assertEquals(State.END, shadowOf(music()).getState());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void backEndsTheProcess() {
		// Back both finishes the activity and kills the process.
		menu.onBackPressed();
		assertTrue(menu.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
