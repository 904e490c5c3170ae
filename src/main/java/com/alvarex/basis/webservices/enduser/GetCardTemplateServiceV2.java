package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.CardTemplateResponse;

import org.springframework.http.ResponseEntity;

/*
 * 	 Pre-Conditions: Generate Basic Authorization token with End_User credential, register user and obtain corresponding token
 *   REST service that Gets a card template details.
 *
 */
public class GetCardTemplateServiceV2 extends EndUserService<CardTemplateResponse,Object> {
	
	private GetCardTemplateServiceV2(){
	}

	private String getServiceURL(String cardId) {
		// The V2 path puts the card id between /cards/ and /template.
		return getServiceBaseV2URL() + "/cards/"+ cardId+"/template";
	}

	/**
     * Gets a card template Details
     * 
     * @param cardId card Id.
     * @return a Server Response with card details.
     */
	public static ResponseEntity<CardTemplateResponse> getCardTemplate(Context context, String cardId) {
		GetCardTemplateServiceV2 service = new GetCardTemplateServiceV2();
		// GET with no query parameters. Only the entity is kept.
		ResponseEntity<CardTemplateResponse> response = service.get(service.getServiceURL(cardId), null, CardTemplateResponse.class).first;
		// The result is ignored. The response is returned unchanged.
		Utils.isValidResponse(context, response);
		return response;
	}
}
