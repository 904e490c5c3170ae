/*
 * Six actions a beacon can trigger, from getting an offer to opening messages.
 */
package com.alvarex.basis.webservices.enduser.resources;

public enum BeaconAction
{
	GET_OFFER, 
	OPEN_CARD_CREATION, 
	GO_TO_CARD, 
	SHOW_CARD_BARCODE, 
	OPEN_LOYALTY_MESSAGE, 
	OPEN_WALLET_MESSAGE
}
