package com.alvarex.utils;

import java.io.Serializable;
import java.util.List;

/**
 * The elements offered by ElementSelectionListActivity, passed to it as an extra.
 */
public class ElementListSelectionDTO implements Serializable {

	private static final long serialVersionUID = 2960818260546043012L;

	private List<String> elements;

	public ElementListSelectionDTO(List<String> elements) {
		this.elements = elements;
	}

	public List<String> getElements() {
		return elements;
	}
}
