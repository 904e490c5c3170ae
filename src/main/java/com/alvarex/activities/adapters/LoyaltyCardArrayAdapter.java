/*
 * Binds each stored loyalty card to a recycled list row: the program title, the owner's first
 * name, a status mask and a card image loaded off the main thread. Rows keep their views in a
 * ViewHolder stored as the row's tag, so views are looked up only when a row is first inflated.
 * GetTemplateImageTask reads the adapter's activity and target size and writes its bitmap back
 * only if the image view's tag still holds the id it was started for. A fast-access button that
 * opens LoyaltyCardBarcodeActivity is shown only for cards with no PIN, no pending validation and
 * no merchant deletion that have a barcode image id or a card number.
 */
package com.alvarex.activities.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvarex.activities.LoyaltyCardBarcodeActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.images.ImageDefinitionType;
import com.alvarex.basis.utils.LogUtils;
import com.alvarex.basis.webservices.ScaleMode;
import com.alvarex.basis.webservices.enduser.resources.CardDefinitionType;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.UIComponentsUtils;

import java.util.List;

public class LoyaltyCardArrayAdapter extends ArrayAdapter<CardInstanceDAO> {
	private Activity activity;
	private final LayoutInflater inflater;
	private final int resource;
	/**
	 * Target size for every card image, read once from dimension resources and passed to the image
	 * manager by each load task.
	 */
	private int imageWidth;
	private int imageHeight;
	
	public LoyaltyCardArrayAdapter(Activity activity, int resource, List<CardInstanceDAO> listOfCards) {
		super(activity, resource, listOfCards);
		this.activity = activity;
		this.resource = resource;
		inflater = LayoutInflater.from(activity);
		imageWidth = UIComponentsUtils.getDimenensionValue(R.dimen.loyalty_card_list_width);
		imageHeight = UIComponentsUtils.getDimenensionValue(R.dimen.loyalty_card_list_height);
	}
	
	/**
	 * Needed because executeOnExecutor is called; the call is guarded by an SDK check below.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CardInstanceDAO card = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(resource, null);
			holder = new ViewHolder();
			holder.cardImage = (ImageView) convertView.findViewById(R.id.list_card);
			// Padding is set only when the row is created, which every row passes through once, so
			// reused rows keep it.
			holder.cardImage.setPadding(0, UIComponentsUtils.getDimenensionValue(R.dimen.loyalty_card_list_top_padding), 0, 0);
			holder.cardImageMask = (ImageView) convertView.findViewById(R.id.list_card_mask);
			holder.title = (TextView) convertView.findViewById(R.id.list_card_title);
			FontManager.setRobotoRegular(holder.title,Typeface.BOLD);
			holder.userName = (TextView) convertView.findViewById(R.id.list_card_user_name);
			FontManager.setRobotoRegular(holder.userName);
			holder.barcodeFastAccess = convertView.findViewById(R.id.barcode_fast_access);
			holder.fastAccessIcon = (ImageView) convertView.findViewById(R.id.fast_access_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(card.getProgramName());
		// The title is made visible again on every bind because a finished image load hides it; a
		// reused row would otherwise stay without a title.
		holder.title.setVisibility(View.VISIBLE);
		// Visibility is reset so the next call decides it afresh for this card, not from the card
		// the row showed before.
		holder.userName.setVisibility(View.VISIBLE);
		UIComponentsUtils.setTextOrHideView(holder.userName, card.getCardOwnerFirstName());
		// Deletion takes priority over pending validation: a card both deleted and awaiting
		// merchant validation gets the removed mask.
		if(card.isDeletedByMerchant()) {
			holder.cardImageMask.setImageResource(R.drawable.loyalty_card_list_row_removed_mask);
		} else if(card.isNeedsSubscriberValidation() || card.isNeedsMerchantValidation()) {
			holder.cardImageMask.setImageResource(R.drawable.loyalty_card_list_row_not_active_mask);
		} else {
			holder.cardImageMask.setImageResource(R.drawable.loyalty_card_list_row_active_mask);
		}
		// The default image and the new tag are set before any load starts; the tag is the id the
		// task compares on completion. With an empty id no task runs and the default image stays.
		holder.cardImage.setImageResource(R.drawable.loyalty_card_default_image);
		holder.cardImage.setTag(card.getCardImageId());
		if (!TextUtils.isEmpty(card.getCardImageId())) {
			try {
				// NEW_LOYALTY_PROGRAM cards fetch their image as PRIVATECARD; every other
				// definition type fetches CARDTEMPLATE.
				GetTemplateImageTask imageTask = new GetTemplateImageTask(holder, card.getCardImageId(), CardDefinitionType.NEW_LOYALTY_PROGRAM.equals(card.getCardDefinitionType()) ? ImageDefinitionType.PRIVATECARD : ImageDefinitionType.CARDTEMPLATE);
				// From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread
				// pool lets the visible rows load their images in parallel.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);		
				} else {
					imageTask.execute();
				}
			} catch(Exception ex) {
				// A failure while creating or starting the task is logged, and the row keeps the
				// default image.
				LogUtils.error("LoyaltyCardArrayAdapter", ex);
			}
		}
		if (!card.hasPin() && !card.isNeedsMerchantValidation() && !card.isNeedsSubscriberValidation() && !card.isDeletedByMerchant()) {
			if(!TextUtils.isEmpty(card.getBarcodeImageId()) || !TextUtils.isEmpty(card.getCardNumber())) {
				// The barcode icon wins when a barcode image id exists; with only a card number
				// the card number icon is shown.
				holder.fastAccessIcon.setImageResource(!TextUtils.isEmpty(card.getBarcodeImageId()) ? R.drawable.barcode_button_selector : R.drawable.cardnumber_button_selector);
				holder.barcodeFastAccess.setVisibility(View.VISIBLE);
				// A new listener is set on each bind so it captures the card now shown, not the
				// one the row was created for.
				holder.barcodeFastAccess.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent barcodeActivityIntent = new Intent(activity, LoyaltyCardBarcodeActivity.class);
						// These extras carry the card's barcode image id, barcode number, card
						// number and spacing flag to the barcode screen.
						barcodeActivityIntent.putExtra("tokenBarcodeImageId", card.getBarcodeImageId());
						barcodeActivityIntent.putExtra("tokenBarcodeNumber", card.getBarcodeNumber());
						barcodeActivityIntent.putExtra("tokenCardNumber", card.getCardNumber());
						barcodeActivityIntent.putExtra("tokenCardNumberSpaces", card.isShowCardNumberSpaces());
						activity.startActivity(barcodeActivityIntent);
					}
				});
			} else holder.barcodeFastAccess.setVisibility(View.GONE);
		} else holder.barcodeFastAccess.setVisibility(View.GONE);
		return convertView;
	}

	private static class ViewHolder {
		ImageView cardImage;
		ImageView cardImageMask;
		TextView title;
		TextView userName;
		View barcodeFastAccess;
		ImageView fastAccessIcon;
	}
	
	/**
	 * Loads one card image in the background for the row held by the given ViewHolder.
	 */
	public class GetTemplateImageTask extends AsyncTask<Void, Void, Bitmap> {

		private ViewHolder viewHolder;
		private String id;
		private ImageDefinitionType imageArea;

		/**
		 * Private, so only getView starts these tasks.
		 */
		private GetTemplateImageTask(ViewHolder viewHolder, String id, ImageDefinitionType imageArea) {
			this.viewHolder = viewHolder;
			this.id = id;
			this.imageArea = imageArea;

		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Runs on a worker thread and asks the image manager for the bitmap at the adapter's
			// card size, filling the whole area.
			return AlvaRexApplication.getInstance().getImageManager().getImageBitmap(activity, imageArea, id, imageWidth, imageHeight, ScaleMode.FILL_ALL_AREA, true);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// If the row was reused for another card while loading, its tag holds a different id
			// and the bitmap is dropped; a null result leaves the default image and the title
			// visible.
			if (result != null && TextUtils.equals((String) viewHolder.cardImage.getTag(), id)) {				
				viewHolder.cardImage.setImageBitmap(result);
				// The title is hidden once the real card image is showing.
				viewHolder.title.setVisibility(View.GONE);
			}
		}
	}
}
