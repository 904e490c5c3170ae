/*
 * Decides whether a detected beacon should trigger an action, and if so fetches the beacon's
 * server configuration and passes it to the matching action handler. handleBeacon reads all stored
 * beacon events and keeps those with the same uuid, major and minor. It starts a
 * GetBeaconInformation request when there are no matches, or when the first match is older than
 * two minutes. That task's onPostExecute checks the server's per-user and per-beacon limits
 * against the stored counts, records a new event, and calls manageBeaconInformation, which routes
 * on the response action to the message, offer or card managers.
 */
package com.alvarex.beacons;

import android.content.Context;
import android.os.AsyncTask;

import com.alvarex.android.AlvaRexApplication;
import com.alvarex.basis.database.dao.BeaconDAO;
import com.alvarex.basis.utils.LogUtils;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.GetBeaconService;
import com.alvarex.basis.webservices.enduser.resources.BeaconResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.springframework.http.ResponseEntity;

public class BeaconManager {
	
	/**
	 * The two counts are read from the local event store at detection time and compared with the
	 * limits in the response.
	 */
	private static class GetBeaconInformation extends AsyncTask<String, Integer, ResponseEntity<BeaconResponse>> {

		Context context;
		Beacon beacon;
		Integer totalNumberOfBeaconsEvents;
		Integer totalNumberOfEventsForTheBeacon;
		
		public GetBeaconInformation(Context context, Beacon beacon, Integer totalNumberOfBeaconsEvents, Integer totalNumberOfEventsForTheBeacon) {
			this.context = context;
			this.beacon = beacon;
			this.totalNumberOfBeaconsEvents = totalNumberOfBeaconsEvents;
			this.totalNumberOfEventsForTheBeacon = totalNumberOfEventsForTheBeacon;
		}
		
		@Override
		protected ResponseEntity<BeaconResponse> doInBackground(String... params) {
			return GetBeaconService.getBeacon(context, beacon.getUuid(), beacon.getMajor(), beacon.getMinor(), beacon.getRange().toString());
		}

		@Override
		protected void onPostExecute(ResponseEntity<BeaconResponse> result) {			
			if (WebServicesUtils.isSuccessResponse(result)) {
				// Both counts must be strictly below their limits. With 3 stored events and a user
				// limit of 5, but 2 events for this beacon and a per-beacon limit of 2, nothing is
				// recorded or shown.
				if (totalNumberOfBeaconsEvents < result.getBody().getMaxNotificationsPerUser() && totalNumberOfEventsForTheBeacon < result.getBody().getMaxNotificationsPerBeaconPerUser()) {	
					// The event is stored before dispatching, so the next detection of this beacon
					// counts it and falls under the two-minute window.
					AlvaRexApplication.getInstance().getDb().addBeaconEvent(beacon.getUuid(), beacon.getMajor(), beacon.getMinor(), result.getBody().getMaxNotificationsPerBeaconPerUser(), result.getBody().getMaxNotificationsPerUser());
					
					manageBeaconInformation(context, result.getBody());
				}
			}
		}
	}

	/**
	 * Synchronized on the class, so two detections cannot read the event store and start requests
	 * at the same time.
	 */
	public static synchronized void handleBeacon(Context context, Beacon beacon) {		
		LogUtils.debug("BeaconService", "Beacon identified <"+beacon.getUuid()+", "+beacon.getMajor()+", "+beacon.getMinor()+", "+beacon.getRange().toString()+">");
		
		/* CHECK REQUIREMENTS */
		List<BeaconDAO> beaconEvents = AlvaRexApplication.getInstance().getDbSafe().getAllBeaconEvents();
		
		ArrayList<BeaconDAO> filteredBeaconEvents = new ArrayList<BeaconDAO>();
		for (BeaconDAO beaconDAO : beaconEvents) {
			if (beaconDAO.getMajor().equals(beacon.getMajor()) && beaconDAO.getMinor().equals(beacon.getMinor()) && beaconDAO.getUuid().equals(beacon.getUuid())) {
				filteredBeaconEvents.add(beaconDAO);
			}
		}
		
		// A beacon with no stored events goes straight to the request; otherwise the request runs
		// only when the entry at index 0 of its matches is older than 120000 ms.
		if (filteredBeaconEvents.size() > 0) {
			// compare time of last occurrence with current time (- two minutes)
			Date twoMinutesAgo = new Date(Calendar.getInstance().getTimeInMillis() - 120000L);
			if (filteredBeaconEvents.get(0).getTimeStamp().before(twoMinutesAgo)) {
				LogUtils.debug("BeaconService", "Last detected beacon: "+twoMinutesAgo);
				
				/* REQUEST BEACON INFORMATION AND LAUNCH NOTIFICATION */
				try {
					// get() makes the calling thread wait for the background result; failures are
					// printed and otherwise dropped, and an interrupt re-sets the thread's
					// interrupt flag.
					new GetBeaconInformation(context, beacon, beaconEvents.size(), filteredBeaconEvents.size()).execute("").get();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}	
			}
		}
		else {
			/* REQUEST BEACON INFORMATION AND LAUNCH NOTIFICATION */
			try {
				new GetBeaconInformation(context, beacon, beaconEvents.size(), filteredBeaconEvents.size()).execute("").get();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}	
		}
	}
	
	public static void manageBeaconInformation(Context context, BeaconResponse beacon) {
		// Actions without a case fall to default and do nothing.
		switch (beacon.getAction()) {
			case OPEN_WALLET_MESSAGE: { BeaconMessagesManager.handleTenantMessageBeacon(context, beacon); }	break;
			case OPEN_LOYALTY_MESSAGE: { BeaconMessagesManager.handleLoyaltyMessageBeacon(context, beacon); } break;
			case GET_OFFER: { BeaconOffersManager.handleGetOfferBeacon(context, beacon); }	break;
			case GO_TO_CARD: { BeaconCardsManager.handleGoToCardBeacon(context, beacon); } break;
			case OPEN_CARD_CREATION: { BeaconCardsManager.handleCreateCardBeacon(context, beacon); } break;
			case SHOW_CARD_BARCODE: { BeaconCardsManager.handleOpenBarcodeBeacon(context, beacon); } break;
			default: break;
		}
	}
}
