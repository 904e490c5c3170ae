package com.alvarex.basis.webservices.enduser.resources;

import java.io.Serializable;

/**
 * Definition of a profile field, received with the profile.
 */
public class ProfileFieldTemplate implements Serializable {

	private static final long serialVersionUID = -1993361524008212395L;
}
