/*
 * Pairs one CardFeature with a flag telling whether that feature has contents, and is
 * Serializable. build fills both fields in one call and stores a null feature as is.
 */
package com.alvarex.basis.webservices.enduser.resources;

import java.io.Serializable;

public class CardContentFeature implements Serializable
{
	private static final long serialVersionUID = 2952815114616185993L;
	private CardFeature feature;
	private boolean hasContents;
	public CardFeature getFeature()
	{
		return feature;
	}
	public void setFeature(CardFeature feature)
	{
		this.feature = feature;
	}
	public boolean isHasContents()
	{
		return hasContents;
	}
	public void setHasContents(boolean hasContents)
	{
		this.hasContents = hasContents;
	}
	
	public static CardContentFeature build(CardFeature cardFeature, boolean hasContents)
	{
		CardContentFeature cardContentFeature = new CardContentFeature();
		cardContentFeature.setFeature(cardFeature);
		cardContentFeature.setHasContents(hasContents);
		return cardContentFeature;
	}
}
