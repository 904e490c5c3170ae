/*
 * Generic single-method callback types taking zero to four arguments, each returning R from a
 * method named f.
 */
package com.alvarex.basis.utils;

public final class FunctionInterfaces {

	public interface F0<R> {
		public R f();
	}
	
	public interface F1<R, P1> {
		public R f(P1 p1);
	}
	
	public interface F2<R, P1, P2> {
		public R f(P1 p1, P2 p2);
	}
	
	public interface F3<R, P1, P2, P3> {
		public R f(P1 p1, P2 p2, P3 p3);
	}
	
	public interface F4<R, P1, P2, P3, P4> {
		public R f(P1 p1, P2 p2, P3 p3, P4 p4);
	}
}
