/*
 * Shows one stored loyalty card and guards it behind PIN checks. onCreate loads the card from the
 * local database by the id in the intent and picks a body fragment from the card's state. When the
 * card has a PIN, or the screen was opened from a notification, it starts a verification screen
 * whose result arrives in onActivityResult. A confirmed PIN is marked on LoyaltyCardPinStack, and
 * onDestroy pops that entry again only if the mark succeeded. Removal goes through a confirmation
 * dialog and RemoveCardTask, which deletes the card on the server before deleting it locally and
 * closing the screen.
 */
package com.alvarex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.abstracts.AbstractPinSherlockFragmentActivity;
import com.alvarex.activities.fragments.LoyaltyCardDeletedByMerchantFragment;
import com.alvarex.activities.fragments.LoyaltyCardNeedMerchantValidationFragment;
import com.alvarex.activities.fragments.LoyaltyCardNeedSubscriberValidationFragment;
import com.alvarex.activities.fragments.LoyaltyCardValidFragment;
import com.alvarex.activities.tasks.UpdateLoyaltyCardViewsTask;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.utils.EncryptionUtils;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.LoyaltyCardRemoveServiceV2;
import com.alvarex.utils.LoyaltyCardPinFlag;
import com.alvarex.utils.LoyaltyCardPinStack;
import com.alvarex.utils.PinUtils;
import com.alvarex.utils.UIComponentsUtils;

import org.springframework.http.ResponseEntity;

public class LoyaltyCardActivity extends AbstractPinSherlockFragmentActivity {

	/**
	 * Runs the server removal off the UI thread; only a successful response leads to the local
	 * delete, so a failed call leaves the stored card and the screen in place.
	 */
	private class RemoveCardTask extends AsyncTask<String, Integer, ResponseEntity<Void>> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is kept in the task so both onPostExecute and onDestroy can dismiss it.
			progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, LoyaltyCardActivity.this, R.string.loading);
		}

		@Override
		protected ResponseEntity<Void> doInBackground(String... params) {
			return LoyaltyCardRemoveServiceV2.removeCard(LoyaltyCardActivity.this, cardLocal.getCardId());
		}

		@Override
		protected void onPostExecute(ResponseEntity<Void> result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (WebServicesUtils.isSuccessResponse(result)) {
				// The local row is deleted only after the server confirms, keeping the database in
				// step with the server.
				AlvaRexApplication.getInstance().getDb().deleteCard(cardLocal.getCardId());
				AlvaRexApplication.getInstance().popupMessage(LoyaltyCardActivity.this, R.string.com_alvarex_loyalty_card_remove_success);
				setActivityResult();
				finish();
			} else {
				AlvaRexApplication.getInstance().popupMessage(LoyaltyCardActivity.this, R.string.com_alvarex_error_generic);
			}
		}
	}

	public final static String tokenCardId = "tokenCardId";
	public final static String tokenIsFromNotification = "tokenIsFromNotification";
	public final static String tokenIsBeaconTriggered = "tokenIsBeaconTriggered";
	public final static String tokenLoyaltyCardPinFlag = "tokenLoyaltyCardPinFlag";
	public final static String tokenCardRemoved = "tokenCardRemoved";

	private CardInstanceDAO cardLocal;
	/**
	 * Request code shared by both PIN screens started from onCreate, so onActivityResult handles
	 * them in one branch.
	 */
	private static final int RETURN_LOYALTY_CARD_PIN = 100;
	/**
	 * Public so other screens can start the change-PIN flow with this code; its OK result rehashes
	 * the PIN and marks the flag again.
	 */
	public static final int RETURN_LOYALTY_CARD_CHANGE_PIN = 101;
	private String currentPin;
	private RemoveCardTask removeTask;
	private boolean isBeaconTriggered = false;
	/**
	 * True only while this screen holds an entry on LoyaltyCardPinStack; onDestroy reads it to
	 * decide whether to pop.
	 */
	private boolean loyaltyCardPinFlagMarked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.loyalty_card);
		setSupportProgressBarIndeterminateVisibility(false);

		loyaltyCardPinFlagMarked = false;
		// Parse params
		boolean isFromNotification = false;
		LoyaltyCardPinFlag loyaltyCardPinFlag = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// checkCardValidity and the PIN checks below dereference cardLocal, so the intent must
			// carry the id of a stored card.
			cardLocal = AlvaRexApplication.getInstance().getDb().getCard(extras.getString(tokenCardId));
			isFromNotification = extras.getBoolean(tokenIsFromNotification, false);
			loyaltyCardPinFlag = (LoyaltyCardPinFlag) extras.get(tokenLoyaltyCardPinFlag);
			isBeaconTriggered = extras.getBoolean(tokenIsBeaconTriggered, false);
		}

		checkCardValidity(); // descobrir qual o objeto (tem tratamento unico)
		getWindow().setFormat(PixelFormat.RGBA_8888);

		// Notification launches go through PIN verification even when the card has no PIN of its
		// own; both branches report back with RETURN_LOYALTY_CARD_PIN.
		if (isFromNotification) { // se for notificacao, inicia pin e depois volta aqui
			PinUtils.launchPinFromNotification(this, PinVerifyActivity.class, loyaltyCardPinFlag, RETURN_LOYALTY_CARD_PIN);
		} else if (cardLocal.hasPin()) {
			Intent loyaltyCardPinVerifyIntent = new Intent(this, LoyaltyCardVerifyPinActivity.class);
			loyaltyCardPinVerifyIntent.putExtra("tokenCard", cardLocal);
			startActivityForResult(loyaltyCardPinVerifyIntent, RETURN_LOYALTY_CARD_PIN);
		}

		// Update loyalty card views
		UpdateLoyaltyCardViewsTask.run(this, cardLocal.getCardId(), isBeaconTriggered);
	}

	@Override
	protected void onDestroy() { // se guardou flag loyalty pin, limpar a pilha
		if (removeTask != null) {
			// With cancel(true), onPostExecute never runs. So the local delete and finish() only
			// happen if the activity is not destroyed before the request returns.
			removeTask.cancel(true);
			if (removeTask.progressDialog != null && removeTask.progressDialog.isShowing()) {
				removeTask.progressDialog.dismiss();
			}
		}
		// Pops the entry pushed by a successful PIN check; a screen that never marked one leaves
		// the stack alone.
		if (loyaltyCardPinFlagMarked) {
			LoyaltyCardPinStack.getInstance().pop();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Two menu ids lead to the same removal flow, and super is still called for every item,
		// these two included.
		if (itemId == R.id.menu_card_remove || itemId == R.id.menu_remove_item) {
			removeCard();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RETURN_LOYALTY_CARD_PIN) {
			if (resultCode == RESULT_OK) {
				// An OK result is expected to carry the entered PIN under tokenPin; it is kept for
				// getCurrentPin.
				currentPin = data.getExtras().getString("tokenPin");
				loyaltyCardPinFlagMarked = LoyaltyCardPinStack.markLoyaltyCardPinFlag(cardLocal.getProgramName(), cardLocal.getPin());
			} else {
				// Cancelling the PIN screen closes the card screen, so the card is not left open
				// unverified.
				finish();
			}
		} else if (requestCode == RETURN_LOYALTY_CARD_CHANGE_PIN && resultCode == Activity.RESULT_OK && data != null) {
			currentPin = data.getExtras().getString("tokenPin");
			// The card keeps a SHA-256 hash of the PIN, and the flag below is marked with that
			// hash rather than the plain PIN.
			cardLocal.setPin(EncryptionUtils.createSHA256HashFromString(currentPin));
			// Pull flag from stack and set it again (because it already has the old pin)
			LoyaltyCardPinStack.getInstance().pop();
			loyaltyCardPinFlagMarked = LoyaltyCardPinStack.markLoyaltyCardPinFlag(cardLocal.getProgramName(), cardLocal.getPin());
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void checkCardValidity() {// descobrir qual o objeto (tem tratamento unico)
		Fragment fragmentTarget = null;

		// The order matters: a card deleted by the merchant shows that state even if it also needs
		// validation, and the valid view is the fallback when no flag is set.
		if (cardLocal.isDeletedByMerchant()) {
			fragmentTarget = new LoyaltyCardDeletedByMerchantFragment();
		} else if (cardLocal.isNeedsMerchantValidation()) {
			fragmentTarget = new LoyaltyCardNeedMerchantValidationFragment();
		} else if (cardLocal.isNeedsSubscriberValidation()) {
			fragmentTarget = new LoyaltyCardNeedSubscriberValidationFragment();
		} else {
			fragmentTarget = new LoyaltyCardValidFragment();
		}

		if (fragmentTarget != null) {
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			// replace swaps out any fragment already in the container, so calling this again, for
			// example after refreshCard, replaces the earlier view instead of stacking a second
			// one.
			transaction.replace(R.id.loyalty_card_body_fragment, fragmentTarget);
			transaction.commit();
		}
	}

	// remover... popup!
	public void removeCard() {
		// A forbidden removal only shows the stored reason; no request is sent.
		if (cardLocal.isRemoveForbidden()) {
			AlvaRexApplication.getInstance().popupMessage(this, cardLocal.getRemoveForbiddenReason());
		} else if (AlvaRexApplication.hasActiveInternetConnection(this, true)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.com_alvarex_loyalty_card_remove_title);

			int messageResId = cardLocal.isCardShared() ? R.string.com_alvarex_loyalty_card_shared_remove
					: R.string.com_alvarex_loyalty_card_remove_description;
			builder.setMessage(messageResId);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					// The task is created only on confirmation. It is kept in a field so onDestroy
					// can cancel it.
					removeTask = new RemoveCardTask();
					removeTask.execute();
				}
			});
			builder.setNegativeButton(R.string.no, null);
			builder.show();
		}
	}

	public void setActivityResult() {
		// Result code 1 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so a caller can tell
		// a removal apart from a normal exit.
		setResult(1);
	}

	public CardInstanceDAO getCard() {
		return cardLocal;
	}

	public String getCurrentPin() {
		return currentPin;
	}

	/**
	 * Reloads by the current id and replaces the held object, so later getCard calls see changes
	 * saved to the database.
	 */
	public void refreshCard() {
		cardLocal = AlvaRexApplication.getInstance().getDb().getCard(cardLocal.getCardId());
	}
}
