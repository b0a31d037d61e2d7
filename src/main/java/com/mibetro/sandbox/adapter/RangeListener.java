package com.mibetro.sandbox.adapter;

/**
 * Used to give notification of the first and last visible cell positions in a list.
 *
 */
public interface RangeListener {
	
	/**
	 * Called when the first or last visible position changes.
	 * 
	 * @param first First visible cell on the screen
	 * @param last Last visible cell on the screen
	 */
	void onRangeChanged(int first, int last);
	
}
