/*
 * Image kinds; each name keys the memory cache and names a storage folder.
 */
package com.alvarex.basis.images;

public enum ImageDefinitionType {
	CARD,
	CARDTEMPLATE,
	PRIVATECARD,
	COUPON,
	COUPONPROVIDER,
	CARDBARCODE,
	COUPONBARCODE,
	PUNCHREWARDBARCODE,
	PUNCHREWARD,
	LOYALTYMESSAGE,
	MERCHANT,
	TENANTMESSAGE;
}
