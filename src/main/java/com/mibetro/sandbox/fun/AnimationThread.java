/*
 * Background loop that advances the bouncing-ball scene: roughly every 25 ms it calls the
 * sandbox's updateBalls, then update on balls 0 through 19, until requestStop or an interrupt ends
 * it.
 */
package com.mibetro.sandbox.fun;

import java.util.concurrent.TimeUnit;

final class AnimationThread extends Thread {
	private BouncySandbox ballSandbox;
	private volatile boolean running;
	
	{
		this.running = true;
	}
	
	AnimationThread(BouncySandbox sandbox) {
		super();
		this.ballSandbox = sandbox;
	}
	
	public final void requestStop() {
		this.running = false;
		this.interrupt();
	}
	
	@Override
	public final void run() {
		while (this.running) {
			try {
				TimeUnit.MILLISECONDS.sleep(25L);
				
				this.ballSandbox.updateBalls();
				
				for (int i = 0; i < 20; i++) {
					this.ballSandbox.balls[i].update();
				}
			} catch (InterruptedException e) {
				this.running = false;
			}
		}
	}
}
