package com.alvarex.basis.webservices.enduser.resources;

import java.io.Serializable;

/**
 * A reward of a punch card template.
 */
public class PunchCardRewardDefinitionResponse implements Serializable {

	private static final long serialVersionUID = 8395350207865002319L;
}
