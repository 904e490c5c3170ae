package com.alvarex.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.abstracts.AbstractPinBaseSlidingActivity;
import com.alvarex.activities.fragments.HomeFragment;
import com.alvarex.activities.fragments.MessagesFragment;
import com.alvarex.activities.fragments.MyCardsFragment;
import com.alvarex.activities.fragments.MyCouponsFragment;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.images.ImageCleanerTask;
import com.alvarex.basis.notifications.PushNotificationsStorage;
import com.alvarex.basis.utils.LogRescuerUtil;
import com.alvarex.basis.utils.RateInformationStorage;
import com.alvarex.basis.utils.UserStorage;
import com.alvarex.implementation.ImplementationUtils;
import com.alvarex.pin.services.ScreenReceiver;
import com.alvarex.utils.InboxUnreadMessagesInterface;
import com.alvarex.utils.InboxUnreadMessagesUtil;

/**
 * Main screen that hosts one content fragment in R.id.home inside the sliding menu and shows the
 * inbox counter in the action bar.
 */
public class HomeActivity extends AbstractPinBaseSlidingActivity implements InboxUnreadMessagesInterface {
    /**
     * Constant for the extra information sent with the intent.
     */
    public static final String tokenOpenFragmentId = "tokenOpenFragmentId";

    /**
     * Menu to be modified on message count changes.
     */
    private Menu menu;

    /**
     * The PIN screen receiver.
     */
    private BroadcastReceiver screenReceiver;

    /**
     * Integer value to know if a fragment was sent in the intent extra parameter.
     */
    private int openFragmentId = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);


        // Only ids 101, 102 and 104 select a fragment. Missing extras, 0 or any other id fall back
        // to HomeFragment.
        Fragment newFragment = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // Get the identifier of the fragment to open
            this.openFragmentId = extras.getInt(HomeActivity.tokenOpenFragmentId, 0);
            // Decide which fragment to set as content
            switch (this.openFragmentId) {
                // Cases 101 and 102 also turn off the matching stored notification flag when their
                // screen opens, while 104 does not.
                case 101:
                    newFragment = new MyCouponsFragment();
                    PushNotificationsStorage.enableTransversalOfferExpiringNotification(false);
                    break;
                case 102:
                    newFragment = new MyCardsFragment();
                    PushNotificationsStorage.enableNewSubscriberCardNotification(false);
                    break;
                case 104:
                    newFragment = new MessagesFragment();
                    break;
            }
        }

        if (newFragment == null) {
            newFragment = new HomeFragment();
        }

        // Add the fragment to the home container
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.home, newFragment);
        ft.commit();

        AlvaRexApplication.getInstance().setHomeActionBar(this);

        // Register the PIN screen receiver.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        this.screenReceiver = new ScreenReceiver();
        this.registerReceiver(this.screenReceiver, filter);

        ImageCleanerTask.RunCleaner();

        // May start the rate screen on top of this one straight away.
        if (RateInformationStorage.showInteraction()) {
            final Intent rateRememberActivity = new Intent(HomeActivity.this, RateRememberActivity.class);
            this.startActivity(rateRememberActivity);
        }

        LogRescuerUtil.addLog("HomeActivity", "onCreate ended");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        MenuInflater mi = getSupportMenuInflater();
        mi.inflate(R.menu.menu_home, m);

        // Save the menu object to be modified on message count changes.
        this.menu = m;

        final MenuItem inboxMenuItem = m.findItem(R.id.menu_inbox);
        Button inboxButton = (Button) inboxMenuItem.getActionView().findViewById(R.id.top_bar_inbox_icon);

        // The action view's button takes the click itself, so the click is forwarded as a menu
        // action and handled by the menu_inbox branch of onOptionsItemSelected.
        inboxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.performIdentifierAction(inboxMenuItem.getItemId(), 0);
            }
        });

        int unreadMessages = InboxUnreadMessagesUtil.getInstance().getUnreadMessages();
        View inboxActionView = inboxMenuItem.getActionView();
        TextView unreadCountView = (TextView) inboxActionView.findViewById(R.id.top_bar_inbox_icon_notification);
        unreadCountView.setText(String.valueOf(unreadMessages));
        // The badge is hidden at zero: 3 unread shows "3", and 0 shows nothing.
        unreadCountView.setVisibility(unreadMessages > 0 ? View.VISIBLE : View.GONE);

        // Hide the location menu item when the location is overridden.
        if (ImplementationUtils.overrideToLocation() != null) {
            m.findItem(R.id.menu_location).setVisible(false);
        }


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int itemId = item.getItemId();

        if (itemId == android.R.id.home) {

            getSlidingMenu().showMenu();

        } else if (itemId == R.id.menu_inbox) {

            final Intent pendingMessagesActivity = new Intent(HomeActivity.this, InboxMessagesActivity.class);
            startActivity(pendingMessagesActivity);

        } else if (itemId == R.id.menu_location) {

            if (AlvaRexApplication.hasActiveInternetConnection(HomeActivity.this, true)) {
                if (AlvaRexApplication.isGoogleServicesAvailable()) {
                    final Intent userLocationIntent = new Intent(HomeActivity.this, UserLocationSelectionActivity.class);
                    startActivity(userLocationIntent);
                } else {
                    AlvaRexApplication.getInstance().popupMessage(HomeActivity.this, R.string.com_alvarex_required_software_google_play_services);
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.home);
        if (fragment instanceof HomeFragment) {
            super.onBackPressed();
        } else {
            switchFragment(R.id.home, new HomeFragment());
        }

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(this.screenReceiver);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Refreshes the unread count every time the window regains focus, such as after returning
        // from the inbox, but only for a logged-in user.
        if (hasFocus && UserStorage.isUserLoggedIn()) {
            InboxUnreadMessagesUtil.getInstance().refreshValue(this, this);
        }
    }

    /**
     * Replace the content of the given container with the given fragment.
     *
     * @param containerId The container identifier.
     * @param fragment    The new fragment.
     */
    public void switchFragment(int containerId, Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, fragment);
        transaction.commit();
        getSlidingMenu().showContent();
        getSlidingMenu().setTouchModeAbove(1);
        // The inbox action is hidden while the messages fragment is showing and visible for every
        // other fragment.
        if (fragment instanceof MessagesFragment) {
            this.menu.findItem(R.id.menu_inbox).setVisible(false);
        } else {
            this.menu.findItem(R.id.menu_inbox).setVisible(true);
        }
    }

    @Override
    public void messageCounterReceived(int unreadMessages) {
        // The stored inbox notification flag follows the count: on for one or more unread
        // messages, off at zero.
        PushNotificationsStorage.enableInboxUnreadMessagesNotification(unreadMessages > 0);
        optionsFragment.refreshView();

        View inboxActionView = this.menu.findItem(R.id.menu_inbox).getActionView();
        TextView unreadCountView = (TextView) inboxActionView.findViewById(R.id.top_bar_inbox_icon_notification);
        unreadCountView.setText(String.valueOf(unreadMessages));
        unreadCountView.setVisibility(unreadMessages > 0 ? View.VISIBLE : View.GONE);
    }

}
