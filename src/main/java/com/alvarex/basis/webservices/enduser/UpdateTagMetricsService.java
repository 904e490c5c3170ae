/*
 * Uploads a batch of tag readings by wrapping the caller's list in a single request body and
 * posting it to the scan-and-shop readings path. It then runs the shared response check.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.enduser.resources.TagReadingRequest;
import com.alvarex.basis.webservices.enduser.resources.UpdateTagReadingsRequest;

import java.util.List;

import org.springframework.http.ResponseEntity;

public class UpdateTagMetricsService extends EndUserService<Void, Object> {

	private UpdateTagMetricsService() {}
	
	private String getServiceURL() {
		return getServiceBaseURL() + "/scannshop/tags/readings/update";
	}
	
	public static ResponseEntity<Void> updateMetrics(Context context, List<TagReadingRequest> readings) {
		UpdateTagMetricsService service = new UpdateTagMetricsService();
		// The list goes to the wrapper exactly as given, and an empty or null list is not filtered
		// out here.
		UpdateTagReadingsRequest request = new UpdateTagReadingsRequest(readings);
		ResponseEntity<Void> response = service.post(service.getServiceURL(), null, request, Void.class).first;
		Utils.isValidResponse(context, response);
		return response;
	}
}
