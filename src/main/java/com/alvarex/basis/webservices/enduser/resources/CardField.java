package com.alvarex.basis.webservices.enduser.resources;

import java.io.Serializable;
import java.util.List;

/**
 * Definition of one field of a card template. The id is numeric text, used as the id of the
 * field's view.
 */
public class CardField implements Serializable {

	private static final long serialVersionUID = -561183317355615549L;

	private String id;
	private String name;
	private FieldType type;
	private boolean mandatory;
	private List<String> possibleValues;

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the type
	 */
	public FieldType getType() {
		return type;
	}

	/**
	 * @return the mandatory
	 */
	public boolean isMandatory() {
		return mandatory;
	}

	/**
	 * @return the possibleValues
	 */
	public List<String> getPossibleValues() {
		return possibleValues;
	}
}
