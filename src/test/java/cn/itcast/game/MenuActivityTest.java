/*
 * Plays the game screen (MenuActivity) through RobolectricHost: play starts it with a track choice
 * and waits for its first frame, pause stops its drawing loop so a shot is a still frame, and the
 * tests tap keys and read the ball, the six-arrow sequence, the pointer, the score and countdown
 * text, sounds, the game-over dialog and the stored scores. Pause and resume are the same tap at
 * (460, 15), so every pause needs a resume before more frames are awaited. All readings rest on
 * fixed screen coordinates: the ball runs along row 244 from x 85 to 229, and sequence slots are
 * 32 px apart.
 */
package cn.itcast.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Process;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;
import com.uucun.adsdk.UUAppConnect;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

public class MenuActivityTest extends RobolectricHost {
	/**
	 * Drawable of each arrow, indexed by arrow number minus one.
	 */
	private static final int[] ARROWS = { R.drawable.up_1, R.drawable.left_1, R.drawable.down_1, R.drawable.right_1 };
	/**
	 * Tap points of the up, left, down and right keys in that order; left, down and right sit 62
	 * px apart on row 284, with up above down.
	 */
	private static final int[][] KEYS = { { 385, 222 }, { 323, 284 }, { 385, 284 }, { 447, 284 } };
	private MenuActivity game;
	private SurfaceView view;

	/** Opens the game as the menu does, with the chosen track (null: none given). */
	private void play(Integer music) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class);
		if (music != null) {
			intent.putExtra("music_choose", music);
		}
		game = start(MenuActivity.class, intent);
		// The game's SurfaceView is read by name from its field mAnimView.
		view = field(game, "mAnimView");
		awaitFrames(view, 1);
	}

	/** Taps pause, lets the loop end and returns the last frame. */
	private Bitmap pause() throws InterruptedException {
		touch(game, 460, 15);
		Thread.sleep(300);
		return shot(view);
	}

	private void resume() {
		touch(game, 460, 15);
	}

	/** Where the ball was drawn in the frame. */
	private static int ball(Bitmap screen) {
		// Returns the leftmost ball pixel on row 244; x runs 85..229, so the ball has (229 - 85) /
		// 3 + 1 = 49 positions 3 px apart, matching the % 49 of one pass.
		int white = colour(R.drawable.small_ball);
		for (int x = 85; x <= 229; x++) {
			if (screen.getPixel(x, 244) == white) {
				return x;
			}
		}
		throw new AssertionError("no ball");
	}

	/** Taps the space key while the ball runs inside (or outside) its window; waits for the mark. */
	private void space(boolean inside, int mark) throws InterruptedException {
		int from = inside ? 196 : 172; // the frame after it: 199..202, or 175..178 (the window is 185..205)
		// Polls shots until the ball is in from..from+3, then taps the space key at once, before
		// the next frame moves it.
		await("the ball", 10000, () -> {
			int x = ball(shot(view));
			return x >= from && x <= from + 3;
		});
		touch(game, 286, 222);
		int shown = colour(mark);
		// The hit or miss mark is read at (225, 205): xx for a hit, bad for a miss.
		await("the mark", 1000, () -> shot(view).getPixel(225, 205) == shown);
	}

	private static boolean showsScore(Bitmap screen, int scores) {
		// The score reads "scores: N" at size 20 from (335, 25) on the main picture; 100 px of
		// width are compared.
		return shows(screen, "scores: " + scores, 20, 335, 25, colour(R.drawable.main_picture), 100);
	}

	private static int pointer(Bitmap screen) {
		// Slot n's pointer is read at x 52 + 32n on row 287, so slot 1 is at x 84; the first slot
		// with the pointer colour wins.
		int red = colour(R.drawable.zhizhen);
		for (int slot = 0; slot < 6; slot++) {
			if (screen.getPixel(slot * 32 + 52, 287) == red) {
				return slot;
			}
		}
		throw new AssertionError("no pointer");
	}

	@Test
	public void playsTheChosenTrackLooping() throws InterruptedException {
		// Choice 2 plays bgmusic_2, no extra plays bgmusic_1 and 0 creates no player, hence two
		// players.
		play(2);
		play(null);
		play(0);
		assertEquals(2, players.size());
		assertEquals(track(R.raw.bgmusic_2), shadowOf(players.get(0)).getDataSource());
		assertEquals(track(R.raw.bgmusic_1), shadowOf(players.get(1)).getDataSource());
		for (MediaPlayer music : players) {
			assertTrue(music.isPlaying() && music.isLooping());
		}
	}

	@Test
	public void boardDrawsKeysArrowsAndTheMovingBall() throws InterruptedException {
		play(1);
		Bitmap screen = pause();
		int frames = screen(view).getFrames();
		assertEquals(colour(R.drawable.main_picture), screen.getPixel(700, 100));
		assertEquals(colour(R.drawable.picture_bg_02), screen.getPixel(700, 400));
		// Key pictures are read 29 px up and left of each tap point: b_1 on up, b_4 on left, b_3
		// on down, b_2 on right, kongge on the space key tapped at (286, 222).
		assertEquals(colour(R.drawable.b_1), screen.getPixel(356, 193));
		assertEquals(colour(R.drawable.b_4), screen.getPixel(294, 255));
		assertEquals(colour(R.drawable.b_3), screen.getPixel(356, 255));
		assertEquals(colour(R.drawable.b_2), screen.getPixel(418, 255));
		assertEquals(colour(R.drawable.kongge), screen.getPixel(257, 193));
		arrows(screen);
		assertTrue(showsScore(screen, 0));
		// The ball's position index: x 100 gives 5, and 4 frames later the index is (5 + 4) % 49 =
		// 9, x 112.
		int step = (ball(screen) - 85) / 3;

		resume();
		awaitFrames(view, 3);
		screen = pause();
		assertEquals((step + screen(view).getFrames() - frames) % 49, (ball(screen) - 85) / 3);

		// With the surface gone, the thread that resume started, kept in mThread_resume, must end
		// within the join's second.
		assertFalse(leaveWhileDrawing(view, "mThread_resume", this::resume).isAlive()); // the loop has ended
	}

	/** The six arrows of the sequence, 1 up, 2 left, 3 down, 4 right. */
	private static int[] arrows(Bitmap screen) {
		int[] arrows = new int[6];
		for (int slot = 0; slot < 6; slot++) {
			for (int arrow = 1; arrow <= 4; arrow++) {
				if (screen.getPixel(slot * 32 + 53, 270) == colour(ARROWS[arrow - 1])) {
					arrows[slot] = arrow;
				}
			}
			assertNotEquals("an arrow in slot " + slot, 0, arrows[slot]);
		}
		return arrows;
	}

	private void key(int arrow) {
		touch(game, KEYS[arrow - 1][0], KEYS[arrow - 1][1]);
	}

	@Test
	public void arrowKeysScoreTheirSlotAndAMissGoesBack() throws InterruptedException {
		// A key tapped on another game before its first frame must not throw; its effect is not
		// read.
		touch(start(MenuActivity.class, null), 385, 222); // before the first frame
		play(1);
		Bitmap screen = pause();
		while (ball(screen) == 229) { // the frame that ends a pass has drawn the old sequence
			resume();
			awaitFrames(view, 1);
			screen = pause();
		}
		int[] arrows = arrows(screen);
		int pausedAt = ball(screen);
		// A hit in slot k scores k and moves the pointer on, a miss resets it to slot 0: 1 + 2 +
		// (1 + 2 + 3 + 4 + 5 + 6) + 1 = 25.
		key(arrows[0]); // +1
		assertEquals(colour(R.drawable.zhizhen), shot(view).getPixel(84, 287));
		key(arrows[1]); // +2
		// arrow % 4 + 1 is always another arrow: 4 gives 1, the others the next one.
		key(arrows[2] % 4 + 1); // a miss: back to slot 0
		for (int arrow : arrows) {
			key(arrow); // +1 .. +6, then back to slot 0
		}
		key(arrows[0]); // +1

		resume();
		awaitFrames(view, 1);
		screen = pause();
		assertTrue(showsScore(screen, 25));
		int wasAt = ball(screen);
		// The last hit left the pointer on slot 1; one frame keeps it there unless the ball
		// wrapped below where it paused or stood at 229, which ends the pass.
		assertEquals(wasAt < pausedAt || wasAt == 229 ? 0 : 1, pointer(screen)); // 0 once the pass has ended
		resume();
		awaitFrames(view, 49); // a whole pass: it ends, and the pointer goes back to slot 0
		assertEquals(0, pointer(pause()));
	}

	@Test
	public void spaceKeyInTheBallsWindowScoresElseCosts() throws InterruptedException {
		play(1);
		// The view's SoundPool, read by name, records each sound played.
		SoundPool sounds = field(view, "mSoundPool");
		// A space tap inside the window scores 3 and plays voice_p1 once; outside it costs 3, back
		// to 0, and plays nothing more.
		space(true, R.drawable.xx);
		assertTrue(showsScore(pause(), 3));
		assertEquals(1, shadowOf(sounds).getResourcePlaybacks(R.raw.voice_p1).size());

		resume();
		space(false, R.drawable.bad);
		assertTrue(showsScore(pause(), 0));
		assertEquals(1, shadowOf(sounds).getResourcePlaybacks(R.raw.voice_p1).size());
	}

	@Test
	public void soundKeyMutesOnOddTapsAndRestoresOnEven() throws InterruptedException {
		play(1);
		// The sound key at (15, 15) sets the track's left volume to 0, a second tap to 2; the icon
		// at (4, 4) follows a frame later, even with no track.
		touch(game, 15, 15);
		assertEquals(0f, shadowOf(players.get(0)).getLeftVolume(), 0);
		awaitFrames(view, 2);
		assertEquals(colour(R.drawable.voice_down), shot(view).getPixel(4, 4));
		touch(game, 15, 15);
		assertEquals(2f, shadowOf(players.get(0)).getLeftVolume(), 0);
		awaitFrames(view, 2);
		assertEquals(colour(R.drawable.voice_up), shot(view).getPixel(4, 4));

		play(0); // no music: the key still toggles
		touch(game, 15, 15);
		awaitFrames(view, 2);
		assertEquals(colour(R.drawable.voice_down), shot(view).getPixel(4, 4));
	}

	@Test
	public void pauseStopsTheLoopAndResumeStartsItAgain() throws InterruptedException {
		play(1);
		pause();
		int frames = screen(view).getFrames();
		Thread.sleep(300);
		assertEquals(frames, screen(view).getFrames());
		resume();
		awaitFrames(view, 2);
		// While the loop runs, the pause key shows the start picture.
		assertEquals(colour(R.drawable.start), shot(view).getPixel(450, 4));

		// A second loop would double the frame rate; one loop at most every 100 ms allows elapsed
		// / 100 + 1 frames, about 11 in a second.
		touch(game, 460, 15); // pause and resume at once: still one loop, a frame each 100 ms at most
		resume();
		frames = screen(view).getFrames();
		long from = System.currentTimeMillis();
		Thread.sleep(1000);
		assertTrue(screen(view).getFrames() - frames <= (System.currentTimeMillis() - from) / 100 + 1);
	}

	private static AlertDialog awaitGameOver(AlertDialog before) throws InterruptedException {
		// The wait is long because game over comes only when the countdown runs out.
		await("game over", 70000, () -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog over = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你的成绩", shadowOf(over).getTitle());
		assertEquals(R.drawable.xiyangyang_1, shadowOf(over).getIconId());
		return over;
	}

	private static String score(AlertDialog over) {
		return ((TextView) shadowOf(over).getView().findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void countdownEndsInGameOverThatKeepsTheScore() throws InterruptedException {
		play(1);
		await("20 frames", 5000, () -> screen(view).getFrames() >= 20);
		Bitmap screen = pause();
		int frames = screen(view).getFrames();
		// The countdown shows 60 minus one per 7 frames posted: after 21 frames it reads 57.
		assertTrue(shows(screen, Integer.toString(60 - frames / 7), 30, 230, 25, colour(R.drawable.main_picture), 40));
		resume();
		AlertDialog over = awaitGameOver(null);
		assertEquals("0", score(over));
		Calendar today = Calendar.getInstance();
		// Calendar months start at 0, hence + 1; no part is zero-padded.
		String date = today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DAY_OF_MONTH);
		assertEquals(List.of(0), storedScores());
		Cursor row = db.rawQuery("SELECT dates FROM sql", null);
		assertTrue(row.moveToFirst());
		assertEquals(date, row.getString(0));

		// Replay with too few points ends the process.
		over.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 重玩 with 0 points
		idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void gameOverKeepsTheThreeBestOpensTheListAndReplaysForPoints() throws InterruptedException {
		// Stored scores are read in _id order, so a replacement shows where its new row goes: -5,
		// -8, 4 with -3 becomes -5, 4, -3, the -8 row deleted and -3 appended.
		storeScores(5, 9);
		play(1);
		space(false, R.drawable.bad); // -3
		AlertDialog over = awaitGameOver(null);
		assertEquals("-3", score(over));
		assertEquals(List.of(5, 9, -3), storedScores()); // fewer than three: stored

		over = runAgain(over);
		assertEquals(List.of(5, 9, -3), storedScores()); // equal to the lowest: not stored
		storeScores(-5, -8, 4);
		over = runAgain(over);
		assertEquals(List.of(-5, 4, -3), storedScores()); // the lowest below it is replaced

		// With 10 points, replay spends them all and restarts the game at score 0 and countdown
		// 60, with the process still alive.
		UUAppConnect.getInstance(null).awardPoints(10);
		over.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 重玩
		idle();
		assertEquals(0, points());
		awaitFrames(view, 2);
		Bitmap screen = pause();
		assertTrue(showsScore(screen, 0));
		assertTrue(shows(screen, "60", 30, 230, 25, colour(R.drawable.main_picture), 40));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** Runs the loop again after the time is up: it opens the score list and ends the game again. */
	private AlertDialog runAgain(AlertDialog over) throws InterruptedException {
		// Pause then resume restarts the loop after time is up; it must show game over again and
		// start list.
		pause();
		resume();
		AlertDialog again = awaitGameOver(over);
		Intent list = shadowOf(game).getNextStartedActivity();
		assertEquals(list.class.getName(), list.getComponent().getClassName());
		return again;
	}

	@Test
	public void listShowsTheStoredScoresBestFirst() {
		// Rows come out 9, 7, 5, each with a date text ending in its score.
		storeScores(5, 9, 7);
		ListView rows = start(list.class, null).getListView();
		assertEquals(3, rows.getChildCount());
		for (int i = 0; i < 3; i++) {
			String score = Integer.toString(9 - 2 * i);
			assertEquals(score, ((TextView) rows.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
			assertEquals("2026-1-" + score, ((TextView) rows.getChildAt(i).findViewById(android.R.id.text2)).getText().toString());
		}
	}

	@Test
	public void backEndsTheProcess() throws InterruptedException {
		play(1);
		// Back from the game kills the process too.
		game.onBackPressed();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
