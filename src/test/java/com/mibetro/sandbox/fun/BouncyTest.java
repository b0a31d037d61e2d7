/*
 * Robolectric tests of the bouncing balls game, BouncySandbox, and of its BouncingBall physics on
 * their own. Each UI test first brings up a set-up family's play screen through
 * SoundBoardTest.openPlayScreen and builds the game from a plain intent. It then calls ballAtRest,
 * which taps the second grid cell and polls until the first ball has settled, drawing the window
 * on every poll. Sound checks rely on the player shadows that SoundBoardTest.recordSounds installs
 * before each test. The physics test drives BouncingBall with real sleeps between updates, so its
 * loops end on observed stillness under a step cap rather than after a fixed count.
 */
package com.mibetro.sandbox.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mibetro.sandbox.R;
import com.mibetro.sandbox.ServerRule;
import com.mibetro.sandbox.fun.physics.BouncingBall;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The bouncing balls game, started by its intent, and the ball physics it rests on. */
@RunWith(RobolectricTestRunner.class)
public class BouncyTest {
	@Rule
	public ServerRule rule = new ServerRule();

	@Before
	public void sounds() {
		// Clears the shared list of created players and reinstalls the media shadows, so lastSound
		// only sees players made during this test.
		SoundBoardTest.recordSounds();
	}

	/** Starts the game, taps the second cell and waits until its ball rests on the floor; returns the drawn screen. */
	private Bitmap ballAtRest(ActivityController<BouncySandbox> game) {
		BouncySandbox balls = game.get();
		// The grid fills after setup, so this polls until a cell exists at position 1, the one
		// tapped next.
		ServerRule.waitFor(() -> balls.appGrid != null && balls.appGrid.getChildCount() > 1);
		View cell = balls.appGrid.getChildAt(1);
		balls.appGrid.performItemClick(cell, 1, 1);
		// lastSound also fails unless the newest player has started, so this proves the tap played
		// the waterdrop sound.
		assertEquals(R.raw.waterdrop, SoundBoardTest.lastSound());
		assertEquals(View.INVISIBLE, cell.getVisibility());
		// The first tap fills ball slot 0, and the tapped cell stays hidden while its ball is in
		// play.
		assertTrue(balls.ballActive[0]);
		View room = balls.findViewById(R.id.root_layout);
		int[] at = new int[2];
		// posY is compared in screen coordinates, so the floor adds the room's top offset: a room
		// at y 24 with height 800 gives a floor of 24 + 800 - 3 = 821.
		room.getLocationOnScreen(at);
		// it falls, bounces and comes to rest on the floor, one radius (3 px) above the bottom
		// Robolectric draws no frames: the test draws the window as the screen would
		Bitmap shot = Bitmap.createBitmap(room.getWidth(), room.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas screen = new Canvas(shot);
		float floor = at[1] + room.getHeight() - 3;
		// Held in an array so that the lambda can update it between polls.
		float[] last = { 0 };
		ServerRule.waitFor(() -> {
			// Drawn on every poll, so the returned bitmap holds the frame from the moment the ball
			// is judged at rest.
			balls.getWindow().getDecorView().draw(screen);
			// Rest needs posY exactly at the floor on this poll and on the previous one, so a
			// bounce that touches the floor once does not end the wait.
			boolean rests = balls.balls[0].posY == floor && last[0] == floor;
			last[0] = balls.balls[0].posY;
			return rests;
		});
		return shot;
	}

	@Test
	public void tappedCellBecomesABallThatSettlesAndHoldPlays() {
		SoundBoardTest.openPlayScreen(rule);
		ActivityController<BouncySandbox> game = Robolectric.buildActivity(BouncySandbox.class,
				new Intent(SoundBoardTest.app(), BouncySandbox.class)).setup();
		BouncySandbox balls = game.get();
		ballAtRest(game);

		// The press at (50, 50) is held through 800 ms of main looper time, long enough for the
		// hold to start its sound; the release 900 ms after the press must stop it.
		long now = SystemClock.uptimeMillis();
		balls.appGrid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertTrue(balls.holdActive);
		assertTrue(balls.soundPlayer.isPlaying());
		balls.appGrid.dispatchTouchEvent(MotionEvent.obtain(now, now + 900, MotionEvent.ACTION_UP, 50, 50, 0));
		assertTrue(!balls.soundPlayer.isPlaying());

		// The mode image swaps its drawable, and the shadow reports which resource the new
		// drawable was created from.
		balls.modeImage.performClick();
		assertEquals(R.drawable.blobs_color_mode, shadowOf(balls.modeImage.getDrawable()).getCreatedFromResId());
		balls.findViewById(R.id.header_logo).performClick();
		assertTrue(balls.isFinishing());
		// Takes the game through the rest of its lifecycle so it does not outlive the test.
		game.pause().stop().destroy();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void labelsAndRestingBallShowWhollyOnTheDarkBoard() {
		SoundBoardTest.openPlayScreen(rule);
		ActivityController<BouncySandbox> game = Robolectric.buildActivity(BouncySandbox.class,
				new Intent(SoundBoardTest.app(), BouncySandbox.class)).setup();
		BouncySandbox balls = game.get();
		Bitmap shot = ballAtRest(game);
		TextView label = (TextView) balls.appGrid.getChildAt(0).findViewById(R.id.label);
		// Cell labels need light text (luminance above 0.5) to read on the dark board.
		assertTrue(Color.luminance(label.getCurrentTextColor()) > 0.5F);
		// the whole disc (12 dp across each way from its centre) is on the board, in a colour that shows
		int x = (int) balls.balls[0].posX, shown = 0;
		for (int y = 0; y < shot.getHeight(); y++) {
			shown += Color.luminance(shot.getPixel(x, y)) > 0.9F ? 1 : 0;
		}
		// At least 22 bright rows are required; a disc cut off by the floor or drawn in a dim
		// colour leaves fewer.
		assertTrue("rows of ball shown: " + shown, shown >= 22);
		game.pause().stop().destroy();
	}

	@Test
	public void ballStaysInsideTheWallsAndComesToRest() throws Exception {
		BouncingBall ball = new BouncingBall();
		// Before setBounds is called the ball holds its place: two updates 20 ms apart under an
		// acceleration leave posY at 100.
		ball.setPosition(50, 100);
		ball.setAcceleration(0, -500);
		ball.update();
		Thread.sleep(20);
		ball.update();
		assertEquals(100, ball.posY, 0);
		// A 100 by 200 box with the ball's 3 px radius limits the centre to x 3..97 and y 3..197.
		ball.setBounds(100, 200);
		// pulled to each corner in turn (a positive Y acceleration pushes up), it stops 3 px inside
		float[][] pulls = { { 500, -500, 97, 197 }, { -500, 500, 3, 3 } };
		// Each row holds x acceleration, y acceleration, expected x and expected y: (500, -500)
		// drives right and down to (97, 197), then (-500, 500) drives left and up to (3, 3).
		for (float[] pull : pulls) {
			ball.setAcceleration(pull[0], pull[1]);
			// Ends after 20 updates in a row with no change in position; the 5000-step cap fails
			// the test if the ball never settles.
			for (int still = 0, steps = 0; still < 20; Thread.sleep(2)) {
				assertTrue(++steps < 5000);
				float x = ball.posX, y = ball.posY;
				ball.update();
				// Every single update must keep the centre inside the box, not just the final one.
				assertTrue(ball.posX >= 3 && ball.posX <= 97 && ball.posY >= 3 && ball.posY <= 197);
				still = x == ball.posX && y == ball.posY ? still + 1 : 0;
			}
			// The comparison is exact, so the resting position must be clamped to the limit
			// itself.
			assertEquals(pull[2], ball.posX, 0);
			assertEquals(pull[3], ball.posY, 0);
		}
	}
}
