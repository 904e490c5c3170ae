/*
 * Fetches a single card template by id from the version-two base URL, with the id as the last path
 * segment and no query parameters. getTemplate builds an instance, issues a GET that expects
 * CardTemplateResponse, and passes the result through Utils.isValidResponse before returning it.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.CardTemplateResponse;

import org.springframework.http.ResponseEntity;

public class GetTemplateServiceV2 extends EndUserService<CardTemplateResponse, Object> {

	private GetTemplateServiceV2() {
	}

	private String getServiceURL(String templateId) {
		return getServiceBaseV2URL() + "/cards/templates/" + templateId;
	}

	public static ResponseEntity<CardTemplateResponse> getTemplate(Context context, final String templateId) {
		GetTemplateServiceV2 service = new GetTemplateServiceV2();
		ResponseEntity<CardTemplateResponse> response = service.get(service.getServiceURL(templateId), null,
				CardTemplateResponse.class).first;

		Utils.isValidResponse(context, response);
		return response;
	}
}
