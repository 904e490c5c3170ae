/*
 * Fetches one image as raw bytes from the version-two base URL, with the definition type and image
 * id as path segments and the size and generation options as query parameters. getImageBinary
 * builds a short-lived instance and gets the URL and parameter map from the private helpers. It
 * then issues a GET that expects a byte array and passes the response through
 * Utils.isValidResponse before returning it.
 */
package com.alvarex.basis.webservices.enduser;

import android.content.Context;

import com.alvarex.basis.Utils;
import com.alvarex.basis.images.ImageDefinitionType;
import com.alvarex.basis.webservices.EndUserService;
import com.alvarex.basis.webservices.ScaleMode;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

public class GetImageBinaryV2 extends EndUserService<byte[], Object> {

	private GetImageBinaryV2() {
		// The superclass receives image/png as the media type, which matches the "png" value that
		// buildParams puts under "type".
		super(true, new MediaType("image", "png"));
	}

	private Map<String, Object> buildParams(int width, int height, int type,
			boolean forceGeneration, ScaleMode scaleMode) {
		// Insertion order is kept, so the map iterates width, height, type, forceGeneration, and
		// then scaleMode if it is present.
		Map<String, Object> paramsMap = new LinkedHashMap<String, Object>(5);

		paramsMap.put("width", Integer.toString(width));
		paramsMap.put("height", Integer.toString(height));
		paramsMap.put("type", "png");
		paramsMap.put("forceGeneration", String.valueOf(forceGeneration));
		// A null scaleMode leaves the key out of the map. A non-null one is stored as the
		// ScaleMode object itself, not as a string.
		if (scaleMode != null) {
			paramsMap.put("scaleMode", scaleMode);
		}
		return paramsMap;
	}

	private String getServiceURL(String definitionType, String id) {
		return getServiceBaseV2URL() + "/images/" + definitionType + "/" + id;
	}

	public static ResponseEntity<byte[]> getImageBinary(Context context, ImageDefinitionType imageDefinitionType, String imageId, int width, int height,
			int type, ScaleMode scaleMode, boolean forceGeneration) {

		GetImageBinaryV2 service = new GetImageBinaryV2();

		// name() gives the enum constant's declared name, so a null imageDefinitionType throws
		// NullPointerException before any request is made.
		ResponseEntity<byte[]> response = service.get(service.getServiceURL(imageDefinitionType.name(), imageId),
				service.buildParams(width, height, type, forceGeneration, scaleMode), byte[].class).first;

		Utils.isValidResponse(context, response);
		return response;
	}

}
