/*
 * Chosen through setDisplayMode or setPattern; choosing Animate also restarts the replay clock.
 */
package com.mibetro.sandbox.view;

/**
 * How LockPatternView shows its pattern: Correct, Wrong (in red), or Animate (replayed cell by cell).
 */
public enum DisplayMode {
	Correct, Wrong, Animate
}
