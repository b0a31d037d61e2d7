/*
 * Callbacks from LockPatternView; onPatternDetected only gets a non-empty copy, and a cancelled
 * stroke reports nothing.
 */
package com.mibetro.sandbox.view;

import java.util.List;

/**
 * Told by LockPatternView when drawing starts (first cell) and when the finger is lifted.
 */
public interface PatternListener {

	void onPatternStarted();

	/** @param pattern the cells in drawing order */
	void onPatternDetected(List<PatternCell> pattern);
}
