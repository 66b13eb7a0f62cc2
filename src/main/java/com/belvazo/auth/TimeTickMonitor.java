/*
 * Posts a runnable on the main looper once a minute and calls the listener on every Nth run.
 * register starts it only once, and unregister cancels the pending run.
 */
package com.belvazo.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 计时器：主线程上每分钟一次 tick，每 N 次 tick 回调一次 onTimeTick
 */
public class TimeTickMonitor {
	public static final long TICK_MILLIS = 60 * 1000;

	public interface OnTimeTickListener {
		void onTimeTick();
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final OnTimeTickListener mListener;
	private int mFrequency = 1;
	private int mTicks;
	private boolean mRegistered;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// The next tick is posted before the listener runs, so calling unregister from inside
			// onTimeTick removes it. With frequency 3, callbacks come at minutes 3, 6 and 9.
			mHandler.postDelayed(this, TICK_MILLIS);
			if (++mTicks >= mFrequency) {
				mTicks = 0;
				mListener.onTimeTick();
			}
		}
	};

	public TimeTickMonitor(Context context, OnTimeTickListener listener) {
		mListener = listener;
	}

	/** 每多少次 tick（分钟）回调一次 */
	public void setTimeTickFrequency(int frequency) {
		mFrequency = Math.max(1, frequency);
	}

	public void register() {
		if (!mRegistered) {
			mRegistered = true;
			mTicks = 0;
			mHandler.postDelayed(mTick, TICK_MILLIS);
		}
	}

	public void unregister() {
		mRegistered = false;
		mHandler.removeCallbacks(mTick);
	}
}
