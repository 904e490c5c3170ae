/*
 * Shows one inbox message passed in through the intent, either a loyalty card message or a wallet
 * message, and lets the user delete it or open its card. The message type picks which server
 * services mark it read or remove it, and which image type is loaded. An unread message is marked
 * read in the background when the screen opens. Removal asks for confirmation, then on success
 * deletes the local copy and returns the list position to the caller. Opening the card fetches it,
 * stores it locally and then starts the card screen. If requested, a PIN check screen is launched
 * on top after setup.
 */
package com.alvarex.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.abstracts.AbstractPinSherlockActivity;
import com.alvarex.activities.tasks.GetImageTask;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.images.ImageDefinitionType;
import com.alvarex.basis.utils.DateUtils;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.GetUserCardServiceV2;
import com.alvarex.basis.webservices.enduser.RemoveLoyaltyMessage;
import com.alvarex.basis.webservices.enduser.RemoveWalletMessageService;
import com.alvarex.basis.webservices.enduser.UpdateLoyaltyMessageStatus;
import com.alvarex.basis.webservices.enduser.UpdateWalletMessageStatusService;
import com.alvarex.basis.webservices.enduser.resources.CardInstanceResponse;
import com.alvarex.basis.webservices.enduser.resources.InboxMessageResponse;
import com.alvarex.basis.webservices.enduser.resources.MessageType;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.PinUtils;
import com.alvarex.utils.UIComponentsUtils;

import org.springframework.http.ResponseEntity;

public class MessageActivity extends AbstractPinSherlockActivity {

	/**
	 * Extra keys read in onCreate. tokenListPositionId is also the key under which the position is
	 * returned after removal.
	 */
	public static final String tokenMessage = "tokenMessage";
	public static final String tokenAllowGoToCard = "tokenAllowGoToCard";
	public static final String tokenListPositionId = "tokenListPosition";
	public static final String tokenIsBeaconTriggered = "tokenIsBeaconTriggered";
	public static final String tokenIsToVerifyPin = "tokenIsToVerifyPin";
	/**
	 * Result code sent back to the caller after a successful removal, together with the list
	 * position.
	 */
	public static final int tokenRemoved = 100;

	private InboxMessageResponse message;
	private int listPosition;
	private boolean allowGoToCard;
	private boolean isBeaconTriggered = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.message_layout);

		boolean isToVerifyPin = false;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			this.message = (InboxMessageResponse) getIntent().getExtras().getSerializable(
					tokenMessage);
			this.listPosition = extras.getInt(tokenListPositionId);
			// Going to the card needs all three: the caller's permission, a loyalty message and a
			// non-empty card id. This flag also decides the menu and whether the card image is
			// clickable.
			this.allowGoToCard = extras.getBoolean(tokenAllowGoToCard) && 
					this.isLoyaltyMessage() && !TextUtils.isEmpty(this.message.getCardId());
			
			this.isBeaconTriggered = extras.getBoolean(tokenIsBeaconTriggered, false);
			isToVerifyPin = extras.getBoolean(tokenIsToVerifyPin, false);
		}
		
		TextView date = (TextView) findViewById(R.id.message_date);
		// Parses the sent date with the UTC pattern and shows it in year-month-day hour:minute
		// form.
		date.setText(DateUtils.formatUTCDate(this.message.getSentDate(), 
				"yyyy-MM-dd'T'HH:mm:ss'Z'",
				"yyyy-MM-dd HH:mm"));
		FontManager.setRobotoLight(date);
		
		TextView subject = (TextView) findViewById(R.id.message_title);
		subject.setText(this.message.getTitle());
		FontManager.setRobotoLight(subject);
		
		
		TextView body = (TextView) findViewById(R.id.message_body);
		body.setText(this.message.getBody());
		body.setLinkTextColor(getResources().getColor(R.color.blue_text_link_color));
		FontManager.setRobotoLight(body);
		
		if (this.isLoyaltyMessage()) {
			final ImageView messageCardImage = (ImageView) findViewById(R.id.message_card_image);
			// The default card picture stays unless a card template image id is present and its
			// image loads.
			messageCardImage.setImageResource(R.drawable.loyalty_card_default_image_small);
			
			if (allowGoToCard) {
				messageCardImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						navigateToCard();
					}
				});
			}
							
			if (!TextUtils.isEmpty(this.message.getCardImageId())) {
				messageCardImage.setTag(this.message.getCardImageId());
				// The load is posted to the view's queue, so it runs after onCreate finishes
				// setting up. The tag records which image id this view expects.
				messageCardImage.post(new Runnable() {
					
					@Override
					public void run() {
						GetImageTask.RunGetImageTask(MessageActivity.this, messageCardImage, 
								MessageActivity.this.message.getCardImageId(), 
								ImageDefinitionType.CARDTEMPLATE, true);						
					}
				});
			}
		}
		
		if(!TextUtils.isEmpty(this.message.getImageId())) {
			final ImageView messageImage = (ImageView) findViewById(R.id.message_image);
			messageImage.setVisibility(View.VISIBLE);
			messageImage.setTag(this.message.getImageId());
			
			messageImage.post(new Runnable() {
				
				@Override
				public void run() {
					// Message images use one image type for loyalty messages and another for
					// wallet messages.
					GetImageTask.RunGetImageTask(MessageActivity.this, messageImage, 
							MessageActivity.this.message.getImageId(),
							MessageActivity.this.isLoyaltyMessage() ? ImageDefinitionType.LOYALTYMESSAGE : ImageDefinitionType.TENANTMESSAGE, true);
				}
			});
		}
		
		AlvaRexApplication.getInstance().setActionBarWithBackButton(this.getSupportActionBar(), this.message.getTitle());
		
		// The read-status call is fire-and-forget: its result is ignored, and nothing is changed
		// locally here.
		if (!this.message.isRead()) {
			new UpdateMessageStatusTask().execute();
		}
		
		// The PIN screen opens only when the caller asked for it and PIN protection is enabled.
		if(isToVerifyPin && PinUtils.isPinEnable()) {
			PinUtils.launchPin(this, PinVerifyActivity.class);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(
				this.allowGoToCard ? R.menu.menu_message
						: R.menu.menu_remove_item, menu);
		
		if (this.message.getIsTemporary()) {
			// Temporary messages cannot be removed, so their remove item is hidden.
			menu.findItem(R.id.menu_remove_item).setVisible(false);
		}

		return super.onCreateOptionsMenu(menu);
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_remove_item) {
			// The confirmation dialog appears only when a connection is available.
			if (AlvaRexApplication.hasActiveInternetConnection(this,
                    true)) {
				AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
				alert_box
						.setMessage(getResources().getString(R.string.remove_message_confirmation));
				alert_box.setPositiveButton(getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
				            public void onClick(DialogInterface dialog, int whichButton) {
								RemoveMessageTask removeTask = new RemoveMessageTask();
								removeTask.execute();
				            }
				        });
				
				alert_box.setNegativeButton(getResources().getString(R.string.no), null);			
				alert_box.show();
				
			}
		} else if (itemId == R.id.menu_go_to_card) {
			this.navigateToCard();
		} 
		else if (itemId == android.R.id.home) {
			finish();
		}
		
		return super.onOptionsItemSelected(item);
	};
	
	private boolean isLoyaltyMessage() {
		// Enum compareTo returns 0 only for the same constant, so this is a plain check of the
		// message type.
		return this.message.getType().compareTo(MessageType.LOYALTY_MESSAGE) == 0;
	}
	
	private void navigateToCard() {
		// When offline, no task is started.
		if (AlvaRexApplication.hasActiveInternetConnection(this, true)) {
			NavigateToCardTask navigateTask = new NavigateToCardTask();
			navigateTask.execute();
		}
	}
	
	// --------- Tasks
	private class RemoveMessageTask extends AsyncTask<String, Integer, ResponseEntity<Void>> {
		ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			progressDialog = UIComponentsUtils.createProgressDialog(this.progressDialog, MessageActivity.this, R.string.remove_message);
		}

		@Override
		protected ResponseEntity<Void> doInBackground(String... params) {
			ResponseEntity<Void> result;
			// Loyalty messages are removed by card id and message id, wallet messages by message
			// id alone.
			if (MessageActivity.this.isLoyaltyMessage()) {
				result = RemoveLoyaltyMessage.removeLoyaltyCardMessage(MessageActivity.this, String.valueOf(MessageActivity.this.message.getCardId()), String.valueOf(MessageActivity.this.message.getId()));
			} 
			else {
				result = RemoveWalletMessageService.removeMessage(MessageActivity.this, MessageActivity.this.message.getId());
			}
			
			return result;
		}
		
		@Override
        protected void onPostExecute(ResponseEntity<Void> result) {
			progressDialog.dismiss();
			
			if (WebServicesUtils.isSuccessResponse(result)) {
				// The local copy is deleted only after the server confirms, so a failed request
				// leaves it in place.
				AlvaRexApplication.getInstance().getDb().removeMessage(MessageActivity.this.message.getId());
				
				Intent resultIntent = new Intent();
				resultIntent.putExtra(tokenListPositionId, MessageActivity.this.listPosition);
				// The caller gets code 100 and the list position, so it can tell which row was
				// removed.
				MessageActivity.this.setResult(tokenRemoved, resultIntent);
				MessageActivity.this.finish();
			}
			else {
				// On failure the screen stays open and shows a generic error.
				AlvaRexApplication.getInstance().popupMessage(MessageActivity.this, R.string.com_alvarex_error_generic);
			}
		}
	};	
	
	private class UpdateMessageStatusTask extends AsyncTask<String, Integer, Void> {
		@Override
		protected Void doInBackground(String... params) {
			if (MessageActivity.this.isLoyaltyMessage()) {
				// The beacon flag is passed along with the ids to whichever service matches the
				// message type.
				UpdateLoyaltyMessageStatus.updateLoyaltyCardMessageStatus(MessageActivity.this, String.valueOf(MessageActivity.this.message.getCardId()), String.valueOf(MessageActivity.this.message.getId()), isBeaconTriggered);
			} 
			else {
				UpdateWalletMessageStatusService.updateMessageStatusToRead(MessageActivity.this, MessageActivity.this.message.getId(), isBeaconTriggered);
			}
			
			return null;
		}
	};	
	
	private class NavigateToCardTask extends AsyncTask<String, Integer, ResponseEntity<CardInstanceResponse>> {
		ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			progressDialog = UIComponentsUtils.createProgressDialog(this.progressDialog, MessageActivity.this, R.string.loading);
		}

		@Override
		protected ResponseEntity<CardInstanceResponse> doInBackground(String... params) {
			// The card is fetched and, on success, written to the local database on the background
			// thread, before onPostExecute opens the card screen.
			ResponseEntity<CardInstanceResponse> response = GetUserCardServiceV2.getCard(MessageActivity.this, MessageActivity.this.message.getCardId());
			
			if (WebServicesUtils.isSuccessResponse(response)) {
				AlvaRexApplication.getInstance().getDb().updateLoyaltyCard(CardInstanceDAO.build(response.getBody()));
			}
			
			return response;
		}
		
		@Override
        protected void onPostExecute(ResponseEntity<CardInstanceResponse> result) {
			progressDialog.dismiss();
			
			if (WebServicesUtils.isSuccessResponse(result)) {
				Intent cardActivity = new Intent(MessageActivity.this, LoyaltyCardActivity.class);
				// Only the card id is passed, under the literal key tokenCardId.
				cardActivity.putExtra("tokenCardId", MessageActivity.this.message.getCardId());
				MessageActivity.this.startActivity(cardActivity);
			}
			else {
				AlvaRexApplication.getInstance().popupMessage(MessageActivity.this, R.string.com_alvarex_error_generic);
			}
		}
	};	
}
