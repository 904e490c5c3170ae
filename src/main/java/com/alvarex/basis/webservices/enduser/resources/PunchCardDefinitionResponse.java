/*
 * Serializable holder for a punch card definition: days to redeem, value needed per punch, event
 * total, expiration date and reward definitions.
 */
package com.alvarex.basis.webservices.enduser.resources;

import java.io.Serializable;
import java.util.List;

public class PunchCardDefinitionResponse implements Serializable {
	private static final long serialVersionUID = -3879582656408831673L;
	
	private Integer daysToRedeem;
	private Double requiredValueToPunch;
	private int totalNumberEvents;
	private String expirationDate;
	private List<PunchCardRewardDefinitionResponse> rewards;

}
