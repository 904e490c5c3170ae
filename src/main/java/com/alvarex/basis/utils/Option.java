package com.alvarex.basis.utils;

/**
 * A value that may be missing.
 */
public class Option<T> {

	private final T value;

	private Option(T value) {
		this.value = value;
	}

	/**
	 * A null value gives an empty Option.
	 */
	public static <T> Option<T> of(T value) {
		return new Option<T>(value);
	}

	public boolean hasValue() {
		return value != null;
	}

	/**
	 * Null when the Option is empty.
	 */
	public T get() {
		return value;
	}
}
