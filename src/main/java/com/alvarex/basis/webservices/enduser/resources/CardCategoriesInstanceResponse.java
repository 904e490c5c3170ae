/*
 * Serializable id and name of one card category; neither field has an accessor here.
 */
package com.alvarex.basis.webservices.enduser.resources;

import java.io.Serializable;

public class CardCategoriesInstanceResponse implements Serializable
{
	private static final long serialVersionUID = -6656706181248345428L;
	
	private String id;
	private String name;
}
