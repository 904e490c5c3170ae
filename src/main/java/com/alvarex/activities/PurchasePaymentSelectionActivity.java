/*
 * Lets the user pick a stored payment method from a horizontal carousel and hands it back to the
 * caller as an activity result. onCreate starts a GetPaymentMethodsTask at offset 0. Each
 * successful response is appended by populateList, which creates the pager adapter once and
 * afterwards only notifies it. When the last loaded card is selected and totalAvailable exceeds
 * the loaded count, another task fetches from the current list size; performingRequest keeps two
 * requests from overlapping. Tapping a card image returns that method under tokenPaymentMethod
 * with RESULT_OK.
 */
package com.alvarex.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvarex.activities.abstracts.AbstractPinActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.utils.ListUtils;
import com.alvarex.basis.utils.PagerContainer;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.GetPaymentInstrumentsService;
import com.alvarex.basis.webservices.enduser.resources.PaymentMethodResponse;
import com.alvarex.basis.webservices.enduser.resources.PaymentMethodsResponse;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.PaymentMethodUtils;
import com.alvarex.utils.UIComponentsUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.ResponseEntity;

public class PurchasePaymentSelectionActivity extends AbstractPinActivity 
{
	private ViewPager carousel;
	
	/**
	 * Only ever appended to, so pager positions index straight into it; it is created on the first
	 * populateList call.
	 */
	private List<PaymentMethodResponse> paymentMethodList;
	
	/**
	 * Compared with the loaded count to decide whether selecting the last card fetches more.
	 */
	private int totalAvailable;
	
	/**
	 * True from onPreExecute until onPostExecute, so page changes during a load start no second
	 * task.
	 */
	private boolean performingRequest;
	
	private PagerContainer pageContainer;
	
	/**
	 * Extra key under which the chosen PaymentMethodResponse travels in the result Intent.
	 */
	public static final String tokenPaymentMethod = "tokenPaymentMethod";
	
	private PagerAdapter adapter;
	
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() 
	{	
		@Override
		public void onPageSelected(int page) 
		{
			int currentNumber = paymentMethodList.size();
			// Example: with 20 methods loaded and totalAvailable 35, selecting page 19 starts a
			// task at offset 20.
			if(!performingRequest && page == currentNumber - 1 && totalAvailable > currentNumber)
			{				
				GetPaymentMethodsTask paymentMethodsTask = new GetPaymentMethodsTask(currentNumber);
				paymentMethodsTask.execute();				
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {	
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {	
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_payment_method_selection);
		
		pageContainer = (PagerContainer)findViewById(R.id.carroucel_pager_container);
		carousel = pageContainer.getViewPager();
		
		// Keeps up to three pages on each side of the current one alive, so nearby cards are not
		// re-inflated while swiping.
		carousel.setOffscreenPageLimit(3);
		carousel.setPageMargin(UIComponentsUtils.getDimenensionValue(R.dimen.payment_methods_carousel_page_margin));
		carousel.setOnPageChangeListener(onPageChangeListener);
		
		// The list and adapter do not exist until this first response arrives.
		GetPaymentMethodsTask paymentMethodsTask = new GetPaymentMethodsTask(0);
		paymentMethodsTask.execute();	
		
	}
	
	private void populateList(List<PaymentMethodResponse> paymentMethods)
	{
		// Created before the adapter, because getCount reads this list's size.
		if(paymentMethodList == null)
		{
			paymentMethodList = new ArrayList<PaymentMethodResponse>();
		}
		
		// A null or empty input adds nothing but still lets the adapter be set up or refreshed.
		if(paymentMethods != null && !paymentMethods.isEmpty())
		{
			paymentMethodList.addAll(paymentMethods);
		}
		
		if(adapter == null)
		{
			adapter = new PaymentMethodsPagerAdapter();
			carousel.setAdapter(adapter);
		}
		else
		{
			// Needed after appending so the pager picks up the larger count from getCount.
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    if (keyCode == KeyEvent.KEYCODE_BACK) 
	    {
	    	finish();
	    }

	    return super.onKeyDown(keyCode, event);
	}
	
	private class GetPaymentMethodsTask extends AsyncTask<String, Integer, ResponseEntity<PaymentMethodsResponse>>
	{
		private ProgressDialog progressDialog;
		
		private int offset;
		
		public GetPaymentMethodsTask(int offset)
		{
			super();
			
			this.offset = offset;
		}

		@Override
		protected void onPreExecute() 
		{	
			super.onPreExecute();
			// Set before the request runs, so a swipe to the last card during loading is ignored.
			performingRequest = true;
			progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, PurchasePaymentSelectionActivity.this, R.string.loading);
		}

		@Override
		protected ResponseEntity<PaymentMethodsResponse> doInBackground(String... params) 
		{			
			return GetPaymentInstrumentsService.getPaymentMethods(PurchasePaymentSelectionActivity.this, offset, 20, true);				
		}

		@Override
		protected void onPostExecute(ResponseEntity<PaymentMethodsResponse> result)
		{
			super.onPostExecute(result);
			
			// Cleared before the result is handled, so a later selection of the last card can load
			// again.
			performingRequest = false;
			
			progressDialog.dismiss();
			
			// A failed request or an empty page, including a later page, shows a message and
			// closes the screen without setting a result, so the caller receives RESULT_CANCELED.
			if(WebServicesUtils.isSuccessResponse(result))
			{
				//refresh the list and the adapter						
				if(result.getBody() != null && !ListUtils.isEmpty(result.getBody().getElements()))
				{																	
					populateList(result.getBody().getElements());
					
				}
				else
				{	
					AlvaRexApplication.getInstance().popupMessage(PurchasePaymentSelectionActivity.this, R.string.payment_instruments_not_available);
					finish();
				}
			}
			else
			{
				AlvaRexApplication.getInstance().popupMessage(PurchasePaymentSelectionActivity.this, R.string.com_alvarex_error_generic);
				finish();
			}
		}
	}
	
	private class PaymentMethodsPagerAdapter extends PagerAdapter
	{

		@Override
		public Object instantiateItem(ViewGroup container, final int position) 
		{

			// Pager position maps directly to the list index.
			PaymentMethodResponse paymentMethod = paymentMethodList.get(position);
			
			// Inflated without a parent and added to the container by hand below, as a
			// PagerAdapter must do.
			RelativeLayout layout = (RelativeLayout)getLayoutInflater().inflate(R.layout.payment_method_core_layout, null);
			
			TextView cardName = (TextView)layout.findViewById(R.id.card_name);
			cardName.setText(paymentMethod.getFormatedHolderName());
			FontManager.setRobotoRegular(cardName);
			
			TextView cardNumber = (TextView)layout.findViewById(R.id.card_number);
			cardNumber.setText(paymentMethod.getFormatedMaskedAccountNumber());
			FontManager.setRobotoRegular(cardNumber);
			
			TextView cardExpiration = (TextView)layout.findViewById(R.id.card_expiration);		
			// Reformats the stored yyyy-MM-dd date to year and month only.
			cardExpiration.setText(UIComponentsUtils.getExpirationDate(paymentMethod.getExpirationDate(), "yyyy-MM-dd", "yyyy-MM"));
			FontManager.setRobotoRegular(cardExpiration);
			
			ImageView btnCardImage = (ImageView)layout.findViewById(R.id.btn_card_image);
			btnCardImage.setImageResource(PaymentMethodUtils.getCardImageResource(paymentMethod));
			
			btnCardImage.setOnClickListener(new View.OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{
					Intent activityReturn = new Intent();
					// Re-reads the list at the captured position when tapped and returns that
					// method to the caller.
					activityReturn.putExtra(tokenPaymentMethod, paymentMethodList.get(position));
					
					setResult(RESULT_OK, activityReturn);
					finish();				
				}
			});
			
			container.addView(layout);
			
			return layout;	
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// Removes the same layout that instantiateItem added and returned as the page key.
			container.removeView((View)object);
		}

		@Override
		public int getCount() {

			return paymentMethodList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			// instantiateItem returns the layout itself as the key, so identity comparison matches
			// page and view.
			return view == object;
		}
		
	}
}
