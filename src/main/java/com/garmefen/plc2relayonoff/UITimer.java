/*
 * Repeats a task on a Handler. start posts tick once after the interval. tick runs the task and
 * then posts itself again while enabled. stop clears the flag and removes any pending tick.
 */
package com.garmefen.plc2relayonoff;

import android.os.Handler;

// runs a runnable on a handler every intervalMs until it is stopped
public class UITimer {

	private Handler handler;
	private Runnable runnable;
	private int intervalMs;
	private boolean enabled = false;

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			runnable.run();
			if (enabled) {
				handler.postDelayed(this, intervalMs);
			}
		}
	};

	public UITimer(Handler handler, Runnable runnable, int intervalMs) {
		this.handler = handler;
		this.runnable = runnable;
		this.intervalMs = intervalMs;
	}

	public void start() {
		// The guard keeps a second start from posting a second chain of ticks.
		if (!enabled) {
			enabled = true;
			handler.postDelayed(tick, intervalMs);
		}
	}

	public void stop() {
		enabled = false;
		handler.removeCallbacks(tick);
	}
}
