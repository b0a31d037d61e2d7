/*
 * Refreshes the sound grid after a configuration change; the adapter stays null until
 * SoundLoadTask finishes, so the check skips early calls.
 */
package com.mibetro.sandbox.fun;

final class NotifyAdapterRunnable implements Runnable {
	
	private SoundBoardSandbox sandbox;
	
	NotifyAdapterRunnable(SoundBoardSandbox sandbox) {
		this.sandbox = sandbox;
	}

	@Override
	public final void run() {
		if (sandbox.gridAdapter != null) {
			sandbox.gridAdapter.notifyDataSetChanged();
		}
	}
}
