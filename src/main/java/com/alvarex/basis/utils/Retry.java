package com.alvarex.basis.utils;

import com.alvarex.basis.Utils;

import java.util.concurrent.TimeUnit;

/**
 * Repeats a call, up to a number of attempts, until its result is the one awaited. Meant for a
 * background thread: it sleeps between attempts.
 */
public class Retry {

	/**
	 * The pause between two attempts.
	 */
	public static class WaitBetweenRetry {

		private final long time;
		private final TimeUnit unit;

		private WaitBetweenRetry(long time, TimeUnit unit) {
			this.time = time;
			this.unit = unit;
		}

		public static WaitBetweenRetry wait(long time, TimeUnit unit) {
			return new WaitBetweenRetry(time, unit);
		}
	}

	private final int maxAttempts;

	private Retry(int maxAttempts) {
		this.maxAttempts = maxAttempts;
	}

	public static Retry create(int maxAttempts) {
		return new Retry(maxAttempts);
	}

	/**
	 * Calls call until isDone answers true for its result, or maxAttempts calls were made, and
	 * returns the last result. A null result counts as not done and is not passed to isDone, so
	 * the Option is empty when the last call gave null. Exceptions of call and isDone are thrown
	 * on.
	 */
	public <T> Option<T> execute(FunctionInterfaces.F0<T> call, FunctionInterfaces.F1<Boolean, T> isDone, WaitBetweenRetry waitBetweenRetry) {
		T result = null;
		for (int attempt = 1; attempt <= maxAttempts; attempt++) {
			result = call.f();
			if (result != null && Boolean.TRUE.equals(isDone.f(result))) {
				break;
			}
			if (attempt < maxAttempts) {
				Utils.sleep(waitBetweenRetry.time, waitBetweenRetry.unit);
			}
		}
		return Option.of(result);
	}
}
