package com.alvarex.beacons;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.alvarex.activities.CardsListFiltered;
import com.alvarex.activities.InformationBeaconActivity;
import com.alvarex.activities.LoyaltyCardActivity;
import com.alvarex.activities.LoyaltyCardAddActivity;
import com.alvarex.activities.LoyaltyCardBarcodeActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.basis.Utils;
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.GetTemplateServiceV2;
import com.alvarex.basis.webservices.enduser.GetUserCardsServiceV2;
import com.alvarex.basis.webservices.enduser.resources.BeaconAction;
import com.alvarex.basis.webservices.enduser.resources.BeaconResponse;
import com.alvarex.basis.webservices.enduser.resources.CardInstanceResponse;
import com.alvarex.basis.webservices.enduser.resources.CardInstancesResponse;
import com.alvarex.basis.webservices.enduser.resources.CardTemplateResponse;
import com.alvarex.notifications.NotificationType;
import com.alvarex.notifications.NotificationUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.ResponseEntity;

/**
 * Manages the cards to process a beacon page, and performs any tasks needed for
 * cards.<br>
 * Card actions triggered by beacons are handled by methods in this class.
 * 
 */
public class BeaconCardsManager {

	/**
	 * This method initiates the flow for handling a create card beacon action.
	 * <br/>
	 * It starts a task to retrieve the card template information and build an
	 * Intent to go to the card add activity.
	 * <p>
	 * If the application is not currently running, it shows a push notification
	 * to the user.
	 * </p>
	 * <p>
	 * If the application is running, it opens
	 * {@link InformationBeaconActivity} that displays the server
	 * returned title and description for the {@link BeaconAction#CREATE_CARD}
	 * flow.
	 * </p>
	 * 
	 * @param context
	 *            The current context
	 * @param beacon
	 *            The beacon information retrieved from the server.
	 */
	public static void handleCreateCardBeacon(final Context context, final BeaconResponse beacon) {
		// Each call creates a new task, since an AsyncTask instance can run only once. The empty
		// string argument is ignored by doInBackground. Must be called on the main thread, where
		// onPostExecute later runs.
		new GetTemplateDetails(context, beacon).execute("");
	}

	/**
	 * This method initiates the flow for handling a go to card beacon action.
	 * <br/>
	 * It starts a task to retrieve the user card instances information and
	 * build an Intent to go to the card list filtered activity, when user
	 * has more than one card instance for the same template/partner.
	 * <p>
	 * If the application is not currently running, it shows a push notification
	 * to the user.
	 * </p>
	 * If the user has only one card instance for the same
	 * template/partner, it builds an Intent to go to the card activity,
	 * otherwise it goes to the card list for the specific partner.
	 * 
	 * @param context
	 *            The current context
	 * @param beacon
	 *            The beacon information retrieved from the server.
	 */
	public static void handleGoToCardBeacon(final Context context, final BeaconResponse beacon) {
		// Shares GetCardsTask with the barcode flow; the beacon's action, checked in
		// onPostExecute, picks which handler runs.
		new GetCardsTask(context, beacon).execute("");
	}

	/**
	 * This method handles a go to card beacon action for the given cards.
	 * <p>
	 * If the list of user cards for the specified template/partner is greater
	 * than 1, then it will go to the card list filtered activity, where user
	 * may select a card to open.
	 * </p>
	 * If the list has exactly one card it will open a push notification, or the
	 * current activity, with a specialized message to show the card activity.
	 * 
	 * @param context
	 *            The current context
	 * @param beacon
	 *            The beacon information retrieved from the server.
	 * @param cardList
	 *            The list of user card instances for the specified
	 *            template/partner.
	 */
	public static void handleGoToCardBeacon(final Context context, final BeaconResponse beacon, final List<CardInstanceDAO> cardList) {

		// An empty list matches neither branch, so a beacon for a template the user holds no card
		// of shows nothing.
		if (cardList.size() > 1) {
			// The foreground check decides between opening a screen now and posting a notification
			// that opens one when tapped.
			if (Utils.isApplicationActive(context)) {
				final Intent intent = new Intent(context, InformationBeaconActivity.class);
				// NEW_TASK is required because the context may not be an Activity; starting an
				// activity from such a context without it throws.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(InformationBeaconActivity.tokenTitle, beacon.getTitle());
				intent.putExtra(InformationBeaconActivity.tokenDescription, beacon.getDescription());
				intent.putExtra(InformationBeaconActivity.tokenBeaconAction, beacon.getAction());
				// With several cards only the template id is passed; the single-card branch below
				// passes the card instance instead.
				intent.putExtra(InformationBeaconActivity.tokenCardTemplate, beacon.getObjectId());
				context.startActivity(intent);
			} else {
				final Intent cardTemplateIntent = new Intent(context, CardsListFiltered.class);
				cardTemplateIntent.putExtra(CardsListFiltered.tokenTemplateId, beacon.getObjectId());
				cardTemplateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Uses the CardsListFiltered key constants, while the single-card branch uses
				// literal keys that must match what LoyaltyCardActivity reads.
				cardTemplateIntent.putExtra(CardsListFiltered.tokenIsBeaconTriggered, true);
				NotificationUtils.showNotification(context, NotificationType.BEACON_CARD_EVENT, beacon.getTitle(), beacon.getDescription(), cardTemplateIntent);
			}
		} else if (cardList.size() == 1) {
			if (Utils.isApplicationActive(context)) {
				final Intent intent = new Intent(context, InformationBeaconActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(InformationBeaconActivity.tokenTitle, beacon.getTitle());
				intent.putExtra(InformationBeaconActivity.tokenDescription, beacon.getDescription());
				intent.putExtra(InformationBeaconActivity.tokenBeaconAction, beacon.getAction());
				// Passing the card as an extra requires CardInstanceDAO to be Serializable or
				// Parcelable.
				intent.putExtra(InformationBeaconActivity.tokenCardInstance, cardList.get(0));
				context.startActivity(intent);
			} else {
				final Intent cardTemplateIntent = new Intent(context, LoyaltyCardActivity.class);
				cardTemplateIntent.putExtra("tokenCardId", cardList.get(0).getCardId());
				cardTemplateIntent.putExtra("tokenIsFromNotification", true);
				// The PIN flag is worked out from the card when the notification is built, not
				// when it is tapped.
				cardTemplateIntent.putExtra("tokenLoyaltyCardPinFlag", NotificationUtils.buildLoyaltyCardPinFlag(cardList.get(0)));
				cardTemplateIntent.putExtra("tokenIsBeaconTriggered", true);
				cardTemplateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				NotificationUtils.showNotification(context, NotificationType.BEACON_CARD_EVENT, beacon.getTitle(), beacon.getDescription(), cardTemplateIntent);
			}
		}
	}

	/**
	 * This method initiates the flow for handling a open card barcode beacon
	 * action. <br/>
	 * It starts a task to retrieve the card instances information and build an
	 * Intent to open the barcode activity or a list activity with all card
	 * instances found for the same template/partner, when user has more than
	 * one.
	 * <p>
	 * If the application is not currently running, it shows a push notification
	 * to the user.
	 * </p>
	 * If the user has only one card instance for the same
	 * template/partner, it builds an Intent to go to the barcode activity,
	 * otherwise it goes to the card list for the specific partner.
	 * 
	 * @param context
	 *            The current context
	 * @param beacon
	 *            The beacon information retrieved from the server.
	 */
	public static void handleOpenBarcodeBeacon(final Context context, final BeaconResponse beacon) {
		new GetCardsTask(context, beacon).execute("");
	}

	/**
	 * This method handles a show card barcode beacon action for the given
	 * cards.
	 * <p>
	 * If the list of user cards for the specified
	 * template/partner is greater than 1, then it will go to the card list
	 * filtered activity, where user may select a card to open barcode. If the
	 * list has exactly one card it will open a push notification, or the
	 * current activity, with a specialized message to show the barcode activity.
	 * </p>
	 * 
	 * @param context
	 *            The current context
	 * @param beacon
	 *            The beacon information retrieved from the server.
	 * @param cardList
	 *            The list of user card instances for the specified
	 *            template/partner.
	 */
	public static void handleOpenBarcodeBeacon(final Context context, final BeaconResponse beacon, final List<CardInstanceDAO> cardList) {
		// Same card-count rules as handleGoToCardBeacon: with no cards nothing is shown.
		if (cardList.size() > 1) {
			if (Utils.isApplicationActive(context)) {
				final Intent intent = new Intent(context, InformationBeaconActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(InformationBeaconActivity.tokenTitle, beacon.getTitle());
				intent.putExtra(InformationBeaconActivity.tokenDescription, beacon.getDescription());
				// Here the screen receives GO_TO_CARD rather than the beacon's own action, whereas
				// the single-card branch passes the beacon's action unchanged.
				intent.putExtra(InformationBeaconActivity.tokenBeaconAction, BeaconAction.GO_TO_CARD);
				intent.putExtra(InformationBeaconActivity.tokenCardTemplate, beacon.getObjectId());
				context.startActivity(intent);
			} else {
				// Same filtered list target as the go-to-card flow; both flows lead there when the
				// user holds several cards.
				final Intent cardTemplateIntent = new Intent(context, CardsListFiltered.class);
				cardTemplateIntent.putExtra(CardsListFiltered.tokenTemplateId, beacon.getObjectId());
				cardTemplateIntent.putExtra(CardsListFiltered.tokenIsBeaconTriggered, true);
				cardTemplateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				NotificationUtils.showNotification(context, NotificationType.BEACON_CARD_EVENT, beacon.getTitle(), beacon.getDescription(), cardTemplateIntent);
			}
		} else if (cardList.size() == 1) {
			if (Utils.isApplicationActive(context)) {
				final Intent intent = new Intent(context, InformationBeaconActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(InformationBeaconActivity.tokenTitle, beacon.getTitle());
				intent.putExtra(InformationBeaconActivity.tokenDescription, beacon.getDescription());
				intent.putExtra(InformationBeaconActivity.tokenBeaconAction, beacon.getAction());
				intent.putExtra(InformationBeaconActivity.tokenCardInstance, cardList.get(0));
				context.startActivity(intent);
			} else {
				final Intent cardTemplateIntent = new Intent(context, LoyaltyCardBarcodeActivity.class);
				// Barcode data is copied from the single card into extras with literal keys that
				// must match those LoyaltyCardBarcodeActivity reads.
				cardTemplateIntent.putExtra("tokenBarcodeImageId", cardList.get(0).getBarcodeImageId());
				cardTemplateIntent.putExtra("tokenBarcodeNumber", cardList.get(0).getBarcodeNumber());
				cardTemplateIntent.putExtra("tokenCardNumber", cardList.get(0).getCardNumber());
				cardTemplateIntent.putExtra("tokenCardNumberSpaces", cardList.get(0).isShowCardNumberSpaces());
				cardTemplateIntent.putExtra("tokenIsToVerifyPin", true);
				cardTemplateIntent.putExtra("tokenLoyaltyCardPinFlag", NotificationUtils.buildLoyaltyCardPinFlag(cardList.get(0)));
				cardTemplateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				NotificationUtils.showNotification(context, NotificationType.BEACON_CARD_EVENT, beacon.getTitle(), beacon.getDescription(), cardTemplateIntent);
			}
		}
	}

	// ***************************************** SUPPORTING TASKS
	// ***************************************** //

	/**
	 * Asynchronous task to retrieve the template definition referenced by the
	 * beacon and launch the activity to add a new card instance <br/>
	 * It handles the create card beacon flow. If the result from the service
	 * is an error, nothing is done.
	 * 
	 */
	public static class GetTemplateDetails extends AsyncTask<String, Integer, ResponseEntity<CardTemplateResponse>> {

		/**
		 * The task holds the context until it finishes; an Activity passed here stays reachable
		 * for the whole download.
		 */
		Context context;
		BeaconResponse beacon;

		/**
		 * Initialize task with necessary parameters.
		 * 
		 * @param context
		 * @param beacon
		 */
		public GetTemplateDetails(final Context context, final BeaconResponse beacon) {
			this.context = context;
			this.beacon = beacon;
		}

		@Override
		protected ResponseEntity<CardTemplateResponse> doInBackground(String... arg0) {

			// Runs off the main thread; the result, success or not, goes to onPostExecute.
			return GetTemplateServiceV2.getTemplate(context, beacon.getObjectId());
		}

		@Override
		protected void onPostExecute(ResponseEntity<CardTemplateResponse> result) {
			// On any non-success result nothing is shown and no error is reported.
			if (WebServicesUtils.isSuccessResponse(result)) {

				// Foreground state is read after the download ends, so it reflects the app at that
				// moment, not when the beacon was seen.
				if (Utils.isApplicationActive(context)) {
					// Application opened
					final Intent intent = new Intent(context, InformationBeaconActivity.class);
					intent.putExtra(InformationBeaconActivity.tokenTitle, beacon.getTitle());
					intent.putExtra(InformationBeaconActivity.tokenDescription, beacon.getDescription());
					intent.putExtra(InformationBeaconActivity.tokenBeaconAction, beacon.getAction());
					// The tokenCardTemplate key carries the whole template body here but only the
					// beacon's object id in the card flows, so the reading screen gets different
					// types under one key.
					intent.putExtra(InformationBeaconActivity.tokenCardTemplate, result.getBody());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else {
					// Application closed
					final Intent cardTemplateIntent = new Intent(context, LoyaltyCardAddActivity.class);
					// Literal keys must match those LoyaltyCardAddActivity reads.
					cardTemplateIntent.putExtra("tokenCardTemplate", result.getBody());
					cardTemplateIntent.putExtra("tokenIsBeaconTriggered", true);
					cardTemplateIntent.putExtra("tokenIsToVerifyPin", true);
					cardTemplateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					NotificationUtils.showNotification(context, NotificationType.BEACON_CARD_EVENT, beacon.getTitle(), beacon.getDescription(), cardTemplateIntent);
				}

			}
		}
	}

	/**
	 * Asynchronous task to retrieve the existing user card instances for the
	 * template/partner referenced by the beacon. <br/>
	 * It may trigger various flows for handling a go to card or show card
	 * barcode beacon. If the result from the service is an error, nothing is
	 * done.
	 * 
	 */
	public static class GetCardsTask extends AsyncTask<String, Integer, ResponseEntity<CardInstancesResponse>> {

		/**
		 * cardList is written in doInBackground and read in onPostExecute; AsyncTask makes the
		 * background write visible on the main thread.
		 */
		private Context context;
		private BeaconResponse beaconResponse;
		private List<CardInstanceDAO> cardList;

		/**
		 * Initialize task with necessary parameters.
		 * 
		 * @param context
		 * @param beaconResponse
		 */
		public GetCardsTask(final Context context, final BeaconResponse beaconResponse) {
			this.context = context;
			this.beaconResponse = beaconResponse;
		}

		@Override
		protected ResponseEntity<CardInstancesResponse> doInBackground(String... arg0) {

			// The local database update below also runs here, off the main thread.
			final ResponseEntity<CardInstancesResponse> response = GetUserCardsServiceV2.getUserCards(context, 0, 200, true);

			if (WebServicesUtils.isSuccessResponse(response)) {

				// cardList is only assigned on success, so it stays null when the call fails;
				// onPostExecute repeats the same check before using it.
				final List<CardInstanceResponse> cardResults = new ArrayList<CardInstanceResponse>();

				/*
				 * Filtering cards for persist on DB, only the cards where the
				 * template id is equal to the id in the beacon
				 */
				for (final CardInstanceResponse cardInstanceResponse : response.getBody().getElements()) {
					// A zero compareTo result means the ids are equal; a null template id on any
					// card throws NullPointerException and aborts the task.
					if (cardInstanceResponse.getTemplateId().compareTo(beaconResponse.getObjectId()) == 0) {
						// Add card to filtered list
						cardResults.add(cardInstanceResponse);
					}
				}

				// Transform cards results to a list of card instance DAO objects
				this.cardList = CardInstanceDAO.build(cardResults);

				// Update our DB with information of card instances received
				AlvaRexApplication.getInstance().getDb().updateOrInsertLoyaltyCards(cardList);
			}

			// The full response is returned, not the filtered list, so onPostExecute can repeat
			// the success check.
			return response;
		}

		@Override
		protected void onPostExecute(ResponseEntity<CardInstancesResponse> result) {
			if (WebServicesUtils.isSuccessResponse(result)) {

				// A null action throws NullPointerException in the switch. CREATE_CARD and any
				// other action fall to default and do nothing; CREATE_CARD is handled by
				// GetTemplateDetails instead.
				switch (beaconResponse.getAction()) {
					case GO_TO_CARD:
						handleGoToCardBeacon(context, beaconResponse, cardList);
						break;
					case SHOW_CARD_BARCODE:
						handleOpenBarcodeBeacon(context, beaconResponse, cardList);
						break;
					default:
						break;
				}

			}
		}
	}
}
