/*
 * Five service kinds, from payments to augmented reality, that can be available.
 */
package com.alvarex.basis.webservices.enduser.resources;

public enum AvailableServices
{
	PAYMENTS,
	SENDMONEY,
	TRANSACTIONS,
	SCANANDSHOP,
	AUGMENTEDREALITY
}
