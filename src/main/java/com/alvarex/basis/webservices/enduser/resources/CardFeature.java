/*
 * Features a card or template can offer, such as PIN, points and stores;
 * CardTemplateResponse.hasPin looks for PIN.
 */
package com.alvarex.basis.webservices.enduser.resources;

import java.io.Serializable;

public enum CardFeature implements Serializable
{
	PIN, POINTS, LOYALTY_COUPONS, LOYALTY_MESSAGES, PARTNER_MERCHANTS, STORES, INFORMATION, CARD_USER_DETAILS
}
