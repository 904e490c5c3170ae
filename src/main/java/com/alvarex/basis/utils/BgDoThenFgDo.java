package com.alvarex.basis.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import junit.framework.Assert;

/**
 * Executes two jobs: one on Bg and then other one on Fg.
 */
public final class BgDoThenFgDo {	
	private static final String TAG = BgDoThenFgDo.class.getSimpleName();
	
	private static final FgOnError emptyFgOnError = new FgOnError() {
		public void call(Exception ex) {}			
	};
	
	private final ExecutorService executor;
	
	private BgDoThenFgDo() {
		this.executor = Executors.newSingleThreadExecutor();
	}
	
	public void shutdown() {
		this.executor.shutdownNow();
	}
	
	public boolean isTerminated() {
		return this.executor.isTerminated();
	}
	
	/**
	 * Executes a Bg code that is expected to return a result and then a Fg code that will receive the result of 
	 * the Bg code as a parameter.
	 */
	public static <R> BgDoThenFgDo execute(Bg<R> bgExecution, Fg<R> fgExecution, FgOnError fgOnErrorExecuton) {
		Assert.assertNotNull(bgExecution);
		Assert.assertNotNull(fgExecution);
		Assert.assertNotNull(fgOnErrorExecuton);
		
		final Handler handler = new Handler(Looper.getMainLooper());	
		final BgDoThenFgDo bgDoThenFgDo = new BgDoThenFgDo();
		bgDoThenFgDo.executor.execute(new Runnable() {		
			@Override
			public void run() {
				LogUtils.debug(TAG, "Executing Bg at: " + LogUtils.getThreadIdentification());
				
				try {
					final R result = bgExecution.call();
					handler.post(new Runnable() {						
						@Override
						public void run() {
							LogUtils.debug(TAG, "Executing Fg at: " + LogUtils.getThreadIdentification());
							fgExecution.call(result);							
						}
					});
				} catch (final Exception ex) {		
					handler.post(new Runnable() {						
						@Override
						public void run() {
							LogUtils.debug(TAG, "Executing FgOnError at: " + LogUtils.getThreadIdentification());
							fgOnErrorExecuton.call(ex);							
						}
					});
				}
			}
		});
		
		return bgDoThenFgDo; 
	}
	
	/**
	 * Executes a Bg code that is expected to return a result and then a Fg code that will receive the result of 
	 * the Bg code as a parameter.
	 * An empty FgOnError is set by default.
	 */
	public static <R> BgDoThenFgDo execute(Bg<R> bgExecution, Fg<R> fgExecution) {
		return execute(bgExecution, fgExecution, emptyFgOnError);
	}
	
	/**
	 * Fg = Foreground code that will be executed on the main thread.
	 * @see BgDoThenFgDo
	 *
	 * @param <P>
	 */
	public interface Fg<P> {
		public void call(P result);
	}
	
	/**
	 * Bg = Background code that will be executed and its output passed to Fg code.
	 * @see BgDoThenFgDo
	 *
	 * @param <R>
	 */
	public interface Bg<R> {
		public R call() throws Exception;
	}
	
	/**
	 * FgError = Foreground code that will be executed on the main thread
	 * when Bg throws an exception
	 * @see BgDoThenFgDo
	 *
	 */
	public interface FgOnError {
		public void call(Exception ex);
	}	
}
