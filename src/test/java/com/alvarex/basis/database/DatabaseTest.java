/*
 * Checks the local SQLite database through a second connection on the app's own database file.
 * tables lists the app's tables from sqlite_master, file opens the database path read-write, and
 * reading builds one metrics row. Tests rewrite the stored schema version and then reopen
 * Database, driving the upgrade and downgrade paths; they read the effect through
 * ApplicationUpdateStorage or the app's database check. Where a test edits the file before a
 * reopen, it closes the app's connection first.
 */
package com.alvarex.basis.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvarex.AppDriver;
import com.alvarex.activities.LoginActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.basis.App;
import com.alvarex.basis.Utils;
import com.alvarex.basis.update.ApplicationUpdateStorage;
import com.alvarex.basis.update.DatabaseUpdateDAO;
import com.alvarex.basis.webservices.enduser.resources.TagReadingRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local database: created, checked, replaced, upgraded and emptied. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private static List<String> tables(SQLiteDatabase db) {
        List<String> names = new ArrayList<String>();
        // Leaves out SQLite's internal tables and android_metadata, which Android adds to
        // databases it opens, so only the app's tables are compared. Sorting by name makes the
        // result match a sorted literal list.
        Cursor c = db.rawQuery("select name from sqlite_master where type = 'table' and name not like 'sqlite_%' and name != 'android_metadata' order by name", null);
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        // Closing the cursor frees its window before the caller closes the database.
        c.close();
        return names;
    }

    private static SQLiteDatabase file() {
        // Opens the same file the app's Database uses, so version changes and raw SQL here bypass
        // the app's code.
        return SQLiteDatabase.openDatabase(App.getInstance().getDb().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    private static TagReadingRequest reading(String merchant, String product, int readings) {
        TagReadingRequest reading = new TagReadingRequest();
        reading.setExternalMerchantId(merchant);
        reading.setProductId(product);
        reading.setExpirationDate("2027-01-01");
        reading.setReadings(readings);
        return reading;
    }

    @Test
    public void aNewInstallHasEveryTableAndPassesTheCheckWithoutATrace() {
        SQLiteDatabase db = file();
        // A fresh install is at version 29; later tests set 23, 24, 28 and 30 around it.
        assertEquals(29, db.getVersion());
        assertEquals(Arrays.asList("beaconslog", "card", "cardcontent", "cardcoupons", "cardextrainfo", "cardfeature", "cardpunchReward",
                "coupon", "couponofferlocation", "image", "messages", "metrics", "pointsinfo", "shopbasket"), tables(db));
        db.close();

        assertTrue(AlvaRexApplication.getInstance().isDatabaseOk());
        assertTrue(App.getInstance().getDb().getAllMessages(null).isEmpty());
    }

    @Test
    public void theStartReplacesADatabaseOfAnotherVersion() throws Exception {
        App.getInstance().getDb().addMetrics(Arrays.asList(reading("m1", "p1", 2)));
        SQLiteDatabase db = file();
        // Setting 28, a version other than the current one, must make the next start replace the
        // database.
        db.setVersion(28);
        db.close();

        // The start replaces the file: the check then passes, and the metrics row added above is
        // gone.
        AppDriver.launch(LoginActivity.class);

        assertTrue(App.getInstance().isDatabaseOk());
        assertTrue(App.getInstance().getDb().getAllMetrics().isEmpty());
    }

    @Test
    public void anUpgradeFromBeforeVersion24CarriesTheActiveUserOver() {
        // The app's connection is closed first, so the version and User table written below are
        // what the next open reads.
        App.getInstance().getDb().close();
        SQLiteDatabase db = file();
        db.setVersion(23);
        db.execSQL("create table User (userId text, userMail text, userInternalSessionPassword text, userMobileSession text, "
                + "userPasswordMd5 text, userPin text, userActiveUser integer)");
        // Two users, and only the second is marked active with userActiveUser 1; each field
        // checked below must come from that row.
        db.execSQL("insert into User values ('u-old', 'old@mail.example', 'x', 'y', 'z', '1111', 0)");
        db.execSQL("insert into User values ('u-1', 'ana@mail.example', 'internal', 'mobile', 'md5', '2468', 1)");
        db.close();

        // A new Database opened on the edited file runs the upgrade from 23 and writes the update
        // record.
        new Database(App.getInstance()).open();

        DatabaseUpdateDAO update = ApplicationUpdateStorage.isToUpdate();
        assertTrue(update.isUpdate());
        assertEquals("2468", update.getApplicationPin());
        assertEquals("u-1", update.getUpdateRequest().getUserId());
        assertEquals("ana@mail.example", update.getUpdateRequest().getUserMail());
        assertEquals("md5", update.getUpdateRequest().getUserPasswordMd5());
        assertEquals("mobile", update.getUpdateRequest().getUserMobileSession());
        assertEquals("internal", update.getUpdateRequest().getUserInternalSessionPassword());
    }

    @Test
    public void laterUpgradesCarryNothingAndADowngradeAsksForNoUpdate() {
        App.getInstance().getDb().close();
        SQLiteDatabase db = file();
        // From 24 on, the upgrade still flags an update, but getUpdateRequest stays null.
        db.setVersion(24);
        db.close();
        Database upgraded = new Database(App.getInstance());
        upgraded.open();
        upgraded.close();
        assertTrue(ApplicationUpdateStorage.isToUpdate().isUpdate());
        assertNull(ApplicationUpdateStorage.isToUpdate().getUpdateRequest());

        db = file();
        // Version 30 is above the current one, so this open is a downgrade and leaves isUpdate
        // false.
        db.setVersion(30);
        db.close();
        new Database(App.getInstance()).open();
        assertFalse(ApplicationUpdateStorage.isToUpdate().isUpdate());
    }

    @Test
    public void metricsReplaceTheStoredOnesUntilClearedAndLogoutEmptiesEveryTable() throws Exception {
        AppDriver.login();
        Database db = App.getInstance().getDb();
        // Each addMetrics call replaces what was stored. After two calls only the second call's
        // row is left, with merchant m2 and 5 readings.
        db.addMetrics(Arrays.asList(reading("m1", "p1", 2)));
        db.addMetrics(Arrays.asList(reading("m2", "p2", 5)));
        List<TagReadingRequest> stored = db.getAllMetrics();
        assertEquals(1, stored.size());
        assertEquals("m2", stored.get(0).getExternalMerchantId());
        assertEquals(5, stored.get(0).getReadings());
        db.clearMetricsDB();
        assertTrue(db.getAllMetrics().isEmpty());

        db.addMetrics(Arrays.asList(reading("m3", "p3", 1)));
        // An image row is added as well, so the logout check covers more than one table.
        db.updateImageTouch("merchant-coffee", "merchant-coffee_10_10_v2.png", "MERCHANT");
        // Logout empties both metrics and images, and the same Database object can still be
        // queried afterwards.
        Utils.logout(App.getInstance());
        assertTrue(db.getAllMetrics().isEmpty());
        assertTrue(db.getAllImagesOrderByLastTouch().isEmpty());
    }
}
