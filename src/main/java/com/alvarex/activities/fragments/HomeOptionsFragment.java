/*
 * Builds the sliding-menu list of home destinations and swaps the main content of HomeActivity
 * when a row is tapped. onCreateView assembles HomeMenuData entries, each with a numeric id, an
 * icon selector and a label, adds the optional ones only when UserStorage reports the matching
 * service as available, and hands them to a HomeOptionsAdapter. The click listener maps the tapped
 * row back to one of those numbers and passes a new fragment to switchFragment for the home
 * container. Opening offers or cards also clears the matching push notification flag and refreshes
 * the adapter so the row is drawn again.
 */
package com.alvarex.activities.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.adapters.HomeOptionsAdapter;
import com.alvarex.android.R;
import com.alvarex.basis.notifications.PushNotificationsStorage;
import com.alvarex.basis.utils.UserStorage;
import com.alvarex.implementation.ImplementationUtils;
import com.alvarex.utils.HomeMenuData;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment containing the options list displayed in the Sliding Menu
 *
 */
public class HomeOptionsFragment extends Fragment {

	private HomeOptionsAdapter adapter;
	private ListView listView;

	/**
	 * Created with the fragment and registered on the list in onCreateView; it casts the host to
	 * HomeActivity, so the fragment must live inside that activity.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			HomeActivity home = (HomeActivity) getActivity();
			
			// The cases key on the clicked row's view id, and 100 to 109 are the numbers given to
			// the HomeMenuData entries in onCreateView; a new entry needs a case with the same
			// number or tapping it does nothing. Each tap builds a fresh fragment instance rather
			// than reusing one.
			switch (view.getId()) {
			case 100:
				home.switchFragment(R.id.home, new HomeFragment());
				break;
			case 101:
				home.switchFragment(R.id.home, new MyCouponsFragment());
				// The flag is cleared and the adapter notified only when the flag was set, so taps
				// on a row with no pending notification cause no redraw.
				if(PushNotificationsStorage.isTransversalOfferExpiringNotificationActive()){
					// removes the notification icon
					PushNotificationsStorage.enableTransversalOfferExpiringNotification(false);
					adapter.notifyDataSetChanged();
				}
				break;
			case 102:
				home.switchFragment(R.id.home, new MyCardsFragment());
				if(PushNotificationsStorage.isNewSubscriberCardNotificationActive()){
					// removes the notification icon
					PushNotificationsStorage.enableNewSubscriberCardNotification(false);
					adapter.notifyDataSetChanged();
				}
				break;
			case 103:
				home.switchFragment(R.id.home, new MyPaymentMethodsFragment());
				break;
			case 104:
				home.switchFragment(R.id.home, new MessagesFragment());
				break;
			case 105:
				home.switchFragment(R.id.home, new ShopBasketFragment());
				break;
			case 106:
				home.switchFragment(R.id.home, new MoneyTransferFragment());
				break;
			case 107:
				home.switchFragment(R.id.home, new MyFinancialTransactionsFragment());
				break;
			case 108:
				home.switchFragment(R.id.home, new SettingsFragment());
				break;
			case 109:
				home.switchFragment(R.id.home, new AugmentedRealityFragment());
				break;
			}
			
		}
	};
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.home_options_list, null);

		// The capacity fits every entry when all optional services are on: five fixed entries
		// (100, 101, 102, 104, 108) plus five optional ones (103, 105, 106, 107, 109) make ten.
		List<HomeMenuData> elements = new ArrayList<HomeMenuData>(10);
		elements.add(new HomeMenuData(100, R.drawable.home_home_button_selector, getResources().getString(R.string.com_alvarex_slidingmenu_home)));
		elements.add(new HomeMenuData(101, R.drawable.home_my_coupons_button_selector, getResources().getString(R.string.com_alvarex_slidingmenu_myoffers)));
		elements.add(new HomeMenuData(102, R.drawable.home_my_cards_button_selector, getResources().getString(R.string.com_alvarex_slidingmenu_mycards)));
		if(UserStorage.isPaymentsServiceAvailable()){
			elements.add(new HomeMenuData(103, R.drawable.home_my_payment_methods_button_selector, getResources().getString(R.string.com_alvarex_slidingmenu_payments)));
		}
		elements.add(new HomeMenuData(104, R.drawable.home_my_messages_button_selector, getResources().getString(R.string.com_alvarex_slidingmenu_mymessages)));
		if(UserStorage.isScanAndShopServiceAvailable()){
			elements.add(new HomeMenuData(105, R.drawable.home_scan_and_shop_button_selector, getResources().getString(R.string.com_alvarex_slidingmenu_scannshop)));
		}
		if(UserStorage.isSendMoneyServiceAvailable()){
			elements.add(new HomeMenuData(106, R.drawable.home_money_transfer_button_selector, getResources().getString(R.string.com_alvarex_slidingmenu_p2p)));
		}
		if(UserStorage.isTransactionsServiceAvailable()){
			elements.add(new HomeMenuData(107, R.drawable.home_my_transactions_button_selector, getResources().getString(R.string.com_alvarex_slidingmenu_transactions)));
		}
		
		// Entry 109 reuses the home icon and a literal label instead of a string resource.
		if(UserStorage.isAugmenterdRealityServiceAvailable()){
			elements.add(new HomeMenuData(109, R.drawable.home_home_button_selector, "Augmented reality"));
		}
		
		// Settings is added after every optional entry so it stays at the bottom of the menu
		// whatever services are available.
		elements.add(new HomeMenuData(108, R.drawable.home_settings_button_selector, getResources().getString(R.string.com_alvarex_slidingmenu_settings)));
		
		listView = (ListView) result.findViewById(R.id.home_options_list);
		listView.setOnItemClickListener(onItemClickListener);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Converts the configured top margin from dp to pixels for this screen; for example 10 dp
		// at a density of 2.0 gives 20 px. Only the top margin is set, the other sides stay 0.
		int marginInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ImplementationUtils.getLeftHomeMenuMarginTop(), getResources().getDisplayMetrics());
		layoutParams.setMargins(0, marginInPx, 0, 0);
		// setMarginStart and setMarginEnd exist only from API 17, so the guard keeps older devices
		// from calling them; there the zero left and right margins from setMargins apply.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			layoutParams.setMarginEnd(0);
			layoutParams.setMarginStart(0);
		}
		listView.setLayoutParams(layoutParams);
		adapter = new HomeOptionsAdapter(getActivity(), R.layout.home_options_list_row, elements);
		listView.setAdapter(adapter);

		return result;
	}
	
	/**
	 * Forces to redraw the view with the most updated data
	 */
	public void refreshView(){
		// Must be called only after onCreateView has created the adapter; it makes the list draw
		// its rows again after outside state such as a notification flag has changed.
		adapter.notifyDataSetChanged();
	}
}
