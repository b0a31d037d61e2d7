package com.mibetro.sandbox;

/**
 * Turns off home capture and calls HomeCaptureTask.access$300 without checking the current default
 * home.
 */
final class HomeCaptureRunnable implements Runnable {

	private EnableCaptureClickListener owner;

	HomeCaptureRunnable(EnableCaptureClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		owner.task.disableCaptureHome();
		HomeCaptureTask.access$300(owner.task);
	}
}
