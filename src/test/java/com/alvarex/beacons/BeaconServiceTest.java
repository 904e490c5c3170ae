/*
 * Drives BeaconService through Robolectric's Bluetooth shadow. One test sends the adapter's
 * state-change broadcast and checks that the scan service starts only when the device has
 * Bluetooth LE and the adapter is on. The other creates the service, feeds its scan callback a
 * made-up record, and follows the result to a notification whose tap opens MessageActivity with
 * the message attached. It then checks that the scan callback is removed once five seconds pass on
 * the main looper.
 */
package com.alvarex.beacons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alvarex.AppDriver;
import com.alvarex.activities.MessageActivity;
import com.alvarex.basis.webservices.enduser.resources.InboxMessageResponse;
import com.alvarex.notifications.NotificationType;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/** Bluetooth switched on starts the scan service; a beacon in a scan ends in what its action shows. */
@RunWith(RobolectricTestRunner.class)
public class BeaconServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ShadowBluetoothAdapter bluetooth;

    @Before
    public void bluetoothLowEnergy() {
        // Both conditions are set before each test: the LE feature and an enabled adapter, which
        // is the state in which the service is expected to start.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        bluetooth = shadowOf(BluetoothAdapter.getDefaultAdapter());
        bluetooth.setEnabled(true);
    }

    @Test
    public void switchingBluetoothOnStartsTheScanServiceWhereItCanScan() {
        bluetoothSwitched();
        // getNextStartedService takes the intent it returns off the queue, so the null check below
        // sees only starts that come after this one.
        assertEquals(BeaconService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // Two more switches follow in which the service must not start: the adapter off, then the
        // adapter on but without the LE feature.
        bluetooth.setEnabled(false);
        bluetoothSwitched();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        bluetooth.setEnabled(true);
        bluetoothSwitched();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aBeaconFoundByTheScanShowsItsMessage() throws Exception {
        AppDriver.login();
        AppDriver.setAppInFront(false);
        ServiceController<BeaconService> service = Robolectric.buildService(BeaconService.class).create();
        // The scan callback is registered after the service is created, so the test waits until
        // the shadow holds one before using it.
        AppDriver.waitFor(() -> !bluetooth.getLeScanCallbacks().isEmpty());

        // A null device and a signal of -80, with a record for major 100 and minor 6.
        bluetooth.getSingleLeScanCallback().onLeScan(null, -80, BeaconParserTest.record(100, 6));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppDriver.waitFor(() -> shadowOf(notifications).size() == 1);
        // Notifications are posted under the ordinal of their NotificationType, so that ordinal is
        // the id looked up here.
        Notification shown = shadowOf(notifications).getNotification(NotificationType.BEACON_MESSAGE_EVENT.ordinal());
        assertEquals("Wallet", shadowOf(shown).getContentTitle().toString());
        // The saved intent of the notification's pending intent is what a tap would start.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("A partner shop is near", ((InboxMessageResponse) tap.getSerializableExtra("tokenMessage")).getTitle());
        assertTrue(tap.getBooleanExtra("tokenIsBeaconTriggered", false));

        // Advancing the main looper's clock by five seconds must leave no scan callback
        // registered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(bluetooth.getLeScanCallbacks().isEmpty());
        service.destroy();
    }

    /**
     * The broadcast reaches its receiver only when the main looper runs, so the helper idles it
     * before any assertion.
     */
    private void bluetoothSwitched() {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
