/*
 * Custom view that records and shows a lock pattern. A press resets the pattern. Every later
 * finger segment, including the batched history points of each move, is then sampled along its
 * straight path so that a fast stroke skips no cell, and each new cell is marked in drawn and
 * appended to pattern. onDraw paints the nine outlines, then dots and joining lines for the first
 * shown cells, plus a trailing line to the finger while drawing; the colour follows displayMode.
 * setPattern and clearPattern let callers load or wipe a pattern without touch input.
 */
package com.mibetro.sandbox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of cells on which a lock pattern is drawn with one finger. A cell joins the pattern
 * when the finger passes over it, each cell once; the listener hears onPatternStarted() on the first
 * cell and onPatternDetected() with the cells in order when the finger is lifted. Touches are
 * ignored while the view is disabled.
 */
public class LockPatternView extends View {

	/**
	 * Each replay frame lasts this long; with 4 cells a full cycle is 5 frames, or 3.5 s.
	 */
	private static final long ANIMATE_MILLIS_PER_CELL = 700;

	private final List<PatternCell> pattern = new ArrayList<PatternCell>();
	/**
	 * Mirrors pattern by position so the no-repeat check needs no search; resetPattern and
	 * setPattern keep the two in step.
	 */
	private final boolean[][] drawn = new boolean[3][3];
	private DisplayMode displayMode = DisplayMode.Correct;
	private PatternListener listener;
	/**
	 * True from ACTION_DOWN until ACTION_UP, ACTION_CANCEL or a reset; move and up events do
	 * nothing without it.
	 */
	private boolean inProgress;
	/**
	 * Last finger position in view coordinates: the start of the next sampled segment and the end
	 * of the live line.
	 */
	private float touchX;
	private float touchY;
	private long animateStart;

	private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		cellPaint.setStyle(Paint.Style.STROKE);
		cellPaint.setStrokeWidth(2 * density);
		cellPaint.setColor(Color.GRAY);
		dotPaint.setStyle(Paint.Style.FILL);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeWidth(6 * density);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		pathPaint.setAlpha(128);
	}

	public void setOnPatternListener(PatternListener listener) {
		this.listener = listener;
	}

	public void setDisplayMode(DisplayMode mode) {
		displayMode = mode;
		if (mode == DisplayMode.Animate) {
			// The replay counts from this moment, so each switch to Animate starts again at zero
			// cells.
			animateStart = SystemClock.uptimeMillis();
		}
		invalidate();
	}

	/**
	 * The caller must pass a non-null list without repeats: a null list throws in the loop, and
	 * unlike touch input nothing here skips a repeated cell; the listener is not called.
	 */
	public void setPattern(DisplayMode mode, List<PatternCell> cells) {
		resetPattern();
		for (PatternCell cell : cells) {
			pattern.add(cell);
			drawn[cell.getRow()][cell.getColumn()] = true;
		}
		setDisplayMode(mode);
	}

	public void clearPattern() {
		resetPattern();
		// Sets the mode directly instead of through setDisplayMode, so the Animate clock is left
		// as it is.
		displayMode = DisplayMode.Correct;
		invalidate();
	}

	private void resetPattern() {
		pattern.clear();
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				drawn[row][column] = false;
			}
		}
		inProgress = false;
	}

	private float cellWidth() {
		// Each cell is a third of the padded content box; width 330 with 15 padding on each side
		// gives 100.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
	}

	private float centerY(int row) {
		return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
	}

	private float radius() {
		// 30% of the smaller cell side, for example 30 for a 100 x 120 cell, so the gaps between
		// circles do not count as hits.
		return Math.min(cellWidth(), cellHeight()) * 0.3f;
	}

	/** The cell whose circle holds (x, y), or null. */
	private PatternCell cellAt(float x, float y) {
		// The circles cannot overlap at this radius, so at most one cell can match.
		float r = radius();
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				float dx = x - centerX(column);
				float dy = y - centerY(row);
				if (dx * dx + dy * dy <= r * r) {
					return PatternCell.of(row, column);
				}
			}
		}
		return null;
	}

	/** Adds the cells the finger passes over going from (fromX, fromY) to (x, y). */
	private void addCellsAlong(float fromX, float fromY, float x, float y) {
		// Samples every half radius, at least one pixel apart, so a circle's diameter spans four
		// steps and cannot be stepped over; with radius 30, a 100 px move gives step 15,
		// ceil(6.67) = 7 steps and 8 samples.
		float step = Math.max(1f, radius() / 2f);
		int steps = (int) Math.ceil(Math.hypot(x - fromX, y - fromY) / step);
		for (int i = 0; i <= steps; i++) {
			// A zero-length segment, as on ACTION_DOWN, gives 0 steps and a single sample at the
			// end point.
			float t = steps == 0 ? 1f : (float) i / steps;
			PatternCell cell = cellAt(fromX + (x - fromX) * t, fromY + (y - fromY) * t);
			if (cell != null && !drawn[cell.getRow()][cell.getColumn()]) {
				drawn[cell.getRow()][cell.getColumn()] = true;
				pattern.add(cell);
				// Fires once per stroke, on the first cell, because ACTION_DOWN has just emptied
				// pattern.
				if (pattern.size() == 1 && listener != null) {
					listener.onPatternStarted();
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false on a disabled view leaves the gesture untaken.
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new press discards any shown pattern, including a Wrong one.
			resetPattern();
			displayMode = DisplayMode.Correct;
			inProgress = true;
			addCellsAlong(x, y, x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (inProgress) {
				// History points are the batched positions between the previous event and this
				// one; walking through them keeps a curved stroke from being cut as a single
				// chord.
				for (int h = 0; h < event.getHistorySize(); h++) {
					addCellsAlong(touchX, touchY, event.getHistoricalX(h), event.getHistoricalY(h));
					touchX = event.getHistoricalX(h);
					touchY = event.getHistoricalY(h);
				}
				addCellsAlong(touchX, touchY, x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (inProgress) {
				// Samples the path to the lift point as well, so a cell reached only on the last
				// event still counts.
				addCellsAlong(touchX, touchY, x, y);
				inProgress = false;
				if (!pattern.isEmpty() && listener != null) {
					// A copy is passed, so the listener can keep it while later touches change
					// pattern.
					listener.onPatternDetected(new ArrayList<PatternCell>(pattern));
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel wipes the stroke without telling the listener.
			resetPattern();
			break;
		default:
			// Other actions, such as extra pointers, are consumed without saving the position or
			// redrawing.
			return true;
		}
		// Saved after the switch so that the next segment starts here.
		touchX = x;
		touchY = y;
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int shown = pattern.size();
		if (displayMode == DisplayMode.Animate && !pattern.isEmpty()) {
			// replay: one more cell every ANIMATE_MILLIS_PER_CELL, then an empty beat, then again
			long elapsed = SystemClock.uptimeMillis() - animateStart;
			// Example with 3 cells: at 2500 ms it is frame 3, and 3 % 4 = 3 cells are shown; at
			// 2800 ms frame 4 gives 0, the empty beat.
			shown = (int) ((elapsed / ANIMATE_MILLIS_PER_CELL) % (pattern.size() + 1));
			// Redraws at the next frame boundary, 200 ms later at 2500 ms, which keeps the loop
			// going while Animate is on.
			postInvalidateDelayed(ANIMATE_MILLIS_PER_CELL - elapsed % ANIMATE_MILLIS_PER_CELL);
		}
		int color = displayMode == DisplayMode.Wrong ? Color.RED
				: displayMode == DisplayMode.Animate ? Color.rgb(0x33, 0x99, 0xff) : Color.rgb(0x33, 0xcc, 0x33);
		dotPaint.setColor(color);
		pathPaint.setColor(color);
		// Alpha is set again because setColor replaces it with the colour's own opaque alpha.
		pathPaint.setAlpha(128);

		float r = radius();
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				canvas.drawCircle(centerX(column), centerY(row), r, cellPaint);
			}
		}
		for (int i = 0; i < shown; i++) {
			PatternCell cell = pattern.get(i);
			float cx = centerX(cell.getColumn());
			float cy = centerY(cell.getRow());
			canvas.drawCircle(cx, cy, r / 3f, dotPaint);
			if (i > 0) {
				PatternCell previous = pattern.get(i - 1);
				canvas.drawLine(centerX(previous.getColumn()), centerY(previous.getRow()), cx, cy, pathPaint);
			}
		}
		// The trailing line is drawn only while a stroke is in progress; shown is then the whole
		// pattern, because a press leaves Animate.
		if (inProgress && shown > 0) {
			PatternCell last = pattern.get(shown - 1);
			canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), touchX, touchY, pathPaint);
		}
	}
}
