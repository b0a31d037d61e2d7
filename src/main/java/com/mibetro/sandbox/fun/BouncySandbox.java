/*
 * Activity that runs the ball game. onCreate builds the 20 balls, the looping hold sound and an
 * overlay BallView, stores a BallTouchListener in the static gridListener, and then starts
 * SoundboardLoadTask and AnimationThread. Before each step the animation thread calls updateBalls,
 * which sets every ball's acceleration from the touch state and asks BallView to redraw. BallView
 * runs on the UI thread, and while drawing it refreshes the grid's screen position and each ball's
 * bounds, so touch points (grid-relative) and ball positions (screen) are matched in the same
 * frame. The touch and grid fields are volatile because the animation thread reads them while the
 * UI thread changes them.
 */
package com.mibetro.sandbox.fun;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mibetro.sandbox.R;
import com.mibetro.sandbox.SandboxActivity;
import com.mibetro.sandbox.adapter.AppGridAdapter;
import com.mibetro.sandbox.data.AppCatalog;
import com.mibetro.sandbox.data.AppEntry;
import com.mibetro.sandbox.fun.physics.BouncingBall;

import java.util.Set;

/**
 * Bouncing balls game. The family room apps fill a grid; a tapped cell turns into a ball that
 * falls and bounces, and while a finger is down the balls are pulled toward it (a hold also plays
 * a sound). The mode icon switches between plain blobs and coloured blobs.
 */
public class BouncySandbox extends FunBase {
	
	// Screen pixels per second squared, before BouncingBall's time scale.
	private static final float GRAVITY = 150.0F;
	// Pull toward the finger per pixel of distance.
	private static final float PULL = 3.0F;
	
	// Set before SoundboardLoadTask starts; the task attaches it to the grid as click and touch
	// listener.
	static BallTouchListener gridListener;
	
	// 20 slots, as AnimationThread and BallTouchListener expect. Positions are screen coordinates.
	final BouncingBall[] balls = new BouncingBall[20];
	/**
	 * Only drawing checks this flag; updateBalls still sets the acceleration of every slot, active
	 * or not.
	 */
	final boolean[] ballActive = new boolean[20];
	int ballCount = 0;
	
	int selectedIndex;
	AppEntry selectedEntry;
	/**
	 * 0 draws plain blobs and 1 draws a colour per slot; BallView reads it on every draw.
	 */
	int modeIndex;
	
	// Plain blobs and the cell labels: white, which shows on the dark board.
	int textRed = 255;
	int textGreen = 255;
	int textBlue = 255;
	
	volatile boolean dragging = false;
	volatile boolean holdActive = false;
	volatile float touchX;
	volatile float touchY;
	
	Handler handler = new Handler();
	Handler gridHandler = new BouncyHandler(this);
	MediaPlayer soundPlayer;
	ImageView modeImage;
	
	Set activeApps;
	Context context;
	AppCatalog appCatalog;
	AppGridAdapter gridAdapter;
	GridView appGrid;
	
	private BallView ballView;
	private AnimationThread animationThread;
	// Screen position of the grid, which touchX and touchY are relative to; set on the UI thread.
	private volatile int gridLeft;
	private volatile int gridTop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		// The theme and the no-title feature are set before super.onCreate and setContentView,
		// because Android throws if a window feature is requested after content is added.
		this.setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// FunBase's onCreate fills mibetro and prefs and registers the relaunch receiver.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sandbox_sounds);
		
		modeImage = (ImageView) findViewById(R.id.soundboard_mode_icon);
		modeIndex = 0;
		modeImage.setImageDrawable(getResources().getDrawable(R.drawable.blobs_mode));
		modeImage.setOnClickListener(new BlobModeClickListener(this));
		// the exit logo of the shared layout leaves the game, as on the sound board
		findViewById(R.id.header_logo).setOnClickListener(v -> finish());
		
		// Every slot gets a ball before BallView is added and before the thread starts, so
		// updateBalls and onDraw never meet a null slot.
		for (int i = 0; i < balls.length; i++) {
			balls[i] = new BouncingBall();
		}
		
		// The hold sound: started by HoldCheckRunnable, paused when the finger lifts.
		soundPlayer = MediaPlayer.create(context, R.raw.waterdrop);
		soundPlayer.setLooping(true);
		
		// Drawn above the grid (which the load task brings to front), without taking touches.
		ballView = new BallView(this);
		ballView.setTranslationZ(1.0F);
		((RelativeLayout) findViewById(R.id.root_layout)).addView(ballView,
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		gridListener = new BallTouchListener(this);
		new SoundboardLoadTask(this).execute();
		
		// Started last, once balls and ballView exist, because each step calls updateBalls, which
		// uses both.
		animationThread = new AnimationThread(this);
		animationThread.start();
	}
	
	/**
	 * Runs on the animation thread before each step: while a finger is down the balls are pulled
	 * toward it, otherwise they fall. Then the balls are redrawn.
	 */
	final void updateBalls() {
		for (int i = 0; i < balls.length; i++) {
			// BouncingBall negates the Y acceleration, so a downward pull is passed negative.
			if (dragging) {
				// Example: finger at grid point (100, 50), grid at screen (0, 200), ball at (40,
				// 300): x pull is 3 * (100 + 0 - 40) = 180 and the y argument is -3 * (250 - 300)
				// = 150.
				balls[i].setAcceleration(PULL * (touchX + gridLeft - balls[i].posX),
						-PULL * (touchY + gridTop - balls[i].posY));
			} else {
				balls[i].setAcceleration(0.0F, -GRAVITY);
			}
		}
		// postInvalidate is used because this runs off the UI thread; the redraw itself then
		// happens on the UI thread.
		ballView.postInvalidate();
	}
	
	@Override
	protected void onPause() {
		// Calls SandboxActivity.clearExternalLaunch on every pause, before FunBase's onPause marks
		// the game inactive.
		SandboxActivity.clearExternalLaunch();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Asks the animation thread to stop and then releases the player; soundPlayer must not be
		// used after release.
		animationThread.requestStop();
		soundPlayer.release();
		super.onDestroy();
	}
	
	/**
	 * Draws the active balls: one colour in mode 0, a colour per slot in mode 1.
	 */
	private final class BallView extends View {
		
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * One reused buffer for every getLocationOnScreen call, so that onDraw allocates no array.
		 */
		private final int[] location = new int[2];
		/**
		 * 12 dp in pixels, for example 36 px at density 3.
		 */
		private final float radius = 12.0F * getResources().getDisplayMetrics().density;
		
		BallView(Context context) {
			super(context);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			// appGrid is null until it is set elsewhere; until then gridLeft and gridTop stay 0.
			if (appGrid != null) {
				appGrid.getLocationOnScreen(location);
				gridLeft = location[0];
				gridTop = location[1];
			}
			getLocationOnScreen(location);
			// Shifting the canvas by the view's own screen offset lets balls be drawn at their
			// screen coordinates.
			canvas.translate(-location[0], -location[1]);
			for (int i = 0; i < balls.length; i++) {
				// The bounds are the view's bottom-right corner in screen coordinates, refreshed
				// every frame so that a layout change reaches the physics.
				balls[i].setBounds(location[0] + getWidth(), location[1] + getHeight());
				if (ballActive[i]) {
					// In mode 1 the hue steps 18 degrees per slot, so slots 0 to 19 cover 0 to 342
					// degrees; slot 5, for example, is hue 90.
					paint.setColor(modeIndex == 1
							? Color.HSVToColor(new float[] { i * 18.0F, 0.8F, 0.9F })
							: Color.rgb(textRed, textGreen, textBlue));
					// The physics keeps the centre 3 px from a wall; drawn larger, the ball is kept wholly inside.
					canvas.drawCircle(Math.min(Math.max(balls[i].posX, radius), location[0] + getWidth() - radius),
							Math.min(Math.max(balls[i].posY, radius), location[1] + getHeight() - radius), radius, paint);
				}
			}
		}
	}
}
