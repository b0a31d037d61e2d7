/*
 * Simulates a small ball moving inside a rectangle under a settable acceleration, with damped
 * bounces off the edges. Other threads set acceleration, bounds and position under one lock.
 * update copies that state into locals, integrates one time step outside the lock, then writes
 * position and velocity back. The first update only records a timestamp, and nothing moves until
 * both bounds are positive.
 */
package com.mibetro.sandbox.fun.physics;

import android.os.Vibrator;

import java.util.concurrent.atomic.AtomicReference;

public final class BouncingBall
{
	private int boundHeight;
	private int boundWidth;
	private float accelX;
	private float accelY;
	private float velX;
	private float velY;
	public float posX;
	public float posY;
	/**
	 * Speeds up simulated time, so each real millisecond counts as 3.5 ms in the integration.
	 */
	private final float timeScale = 3.5F;
	private final int radius = 3;

	/**
	 * -1 means no update has run yet, so the first call has no interval to integrate and only
	 * records the time.
	 */
	private volatile long lastTime = -1L;

	private Object lock = new Object();
	private AtomicReference vibratorRef = new AtomicReference();

	public final void update()
	{
		float boundWidth;
		float boundHeight;
		float posX;
		float posY;
		float accelX;
		float velX;
		float velY;
		float accelY;
		synchronized (this.lock)
		{
			boundWidth = this.boundWidth;
			boundHeight = this.boundHeight;
			posX = this.posX;
			posY = this.posY;
			velX = this.velX;
			velY = this.velY;
			accelX = this.accelX;
			// The y acceleration is negated here, so a positive value passed to setAcceleration
			// pushes the ball toward smaller posY.
			accelY = -this.accelY;
		}
		if ((boundWidth <= 0.0F) || (boundHeight <= 0.0F))
			return;
		long now = System.currentTimeMillis();
		if (this.lastTime < 0L)
		{
			this.lastTime = now;
			return;
		}
		long dT = now - this.lastTime;
		this.lastTime = now;

		// Velocity is stepped first, and the new velocity then moves the position. For example, dT
		// of 20 ms with accelX of 10 adds 20 * 10 / 1000 * 3.5 = 0.7 to velX.
		velX = velX + dT * accelX / 1000.0F * timeScale;
		velY = velY + dT * accelY / 1000.0F * timeScale;
		posX = posX + dT * velX / 1000.0F * timeScale;
		posY = posY + dT * velY / 1000.0F * timeScale;

		boolean yFlipped = false;
		if (posY - radius < 0.0F)
		{
			posY = radius;
			// A bounce keeps 30% of the speed in the reversed direction; if that leaves less than
			// 2 units, the ball comes to rest on this axis.
			velY = -0.3F * velY;
			yFlipped = true;
		}
		else if (radius + posY > boundHeight)
		{
			posY = boundHeight - radius;
			velY = -0.3F * velY;
			yFlipped = true;
		}
		if ((yFlipped) && (Math.abs(velY) < 2.0F))
		{
			velY = 0.0F;
			yFlipped = false;
		}

		boolean xFlipped = false;
		if (posX - radius < 0.0F)
		{
			posX = radius;
			velX = -0.3F * velX;
			xFlipped = true;
		}
		else if (radius + posX > boundWidth)
		{
			posX = boundWidth - radius;
			velX = -0.3F * velX;
			xFlipped = true;
		}
		if ((xFlipped) && (Math.abs(velX) < 2.0F))
		{
			velX = 0.0F;
			xFlipped = false;
		}

		synchronized (this.lock)
		{
			this.posX = posX;
			this.posY = posY;
			this.velX = velX;
			this.velY = velY;
		}

		if ((xFlipped) || (yFlipped))
		{
			this.vibratorRef.get();
		}
	}

	public final void setAcceleration(float accelX, float accelY)
	{
		synchronized (this.lock)
		{
			this.accelX = accelX;
			this.accelY = accelY;
		}
	}

	public final void setBounds(int boundWidth, int boundHeight)
	{
		synchronized (this.lock)
		{
			this.boundWidth = boundWidth;
			this.boundHeight = boundHeight;
		}
	}

	public final void setVibrator(Vibrator vibrator)
	{
		this.vibratorRef.set(vibrator);
	}

	public final void setPosition(int posX, int posY)
	{
		synchronized (this.lock)
		{
			this.posX = posX;
			this.posY = posY;
			this.velX = 0.0F;
			this.velY = 0.0F;

		}
	}
}
