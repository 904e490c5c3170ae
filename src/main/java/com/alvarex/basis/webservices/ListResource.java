package com.alvarex.basis.webservices;

import java.util.List;

/**
 * One page of a list resource: the elements of the page and the total number of elements on the
 * server. Paged responses extend it with their element type.
 */
public class ListResource<T> {

	private List<T> elements;
	private int total;

	/**
	 * @return the elements
	 */
	public List<T> getElements() {
		return elements;
	}

	/**
	 * @param elements
	 *            the elements to set
	 */
	public void setElements(List<T> elements) {
		this.elements = elements;
	}

	/**
	 * @return the total
	 */
	public int getTotal() {
		return total;
	}

	/**
	 * @param total
	 *            the total to set
	 */
	public void setTotal(int total) {
		this.total = total;
	}
}
