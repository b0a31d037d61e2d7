package com.mibetro.sandbox;

/**
 * Turns off home capture and calls HomeCaptureTask.startHomeChooser without checking the current
 * default home.
 */
final class HomeCaptureRunnable implements Runnable {

	private EnableCaptureClickListener owner;

	HomeCaptureRunnable(EnableCaptureClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		owner.task.disableCaptureHome();
		owner.task.startHomeChooser();
	}
}
