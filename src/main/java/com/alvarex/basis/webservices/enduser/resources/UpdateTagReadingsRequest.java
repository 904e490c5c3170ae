/*
 * Wraps a list of TagReadingRequest entries so several tag reading counts travel together; the
 * list reference is stored as given.
 */
package com.alvarex.basis.webservices.enduser.resources;

import java.util.List;

public class UpdateTagReadingsRequest {
	private List<TagReadingRequest> readings; 
	
	public UpdateTagReadingsRequest(List<TagReadingRequest> readings) {
		this.readings = readings;
	}
	
	public List<TagReadingRequest> getReadings() {
		return readings;
	}

	public void setReadings(List<TagReadingRequest> readings) {
		this.readings = readings;
	}


}
