/*
 * Three kinds of card definition: simple, new loyalty program and punch card.
 */
package com.alvarex.basis.webservices.enduser.resources;

public enum CardDefinitionType
{
	SIMPLE_CARD_DEFINITION, NEW_LOYALTY_PROGRAM, PUNCH_CARD_DEFINITION
}
