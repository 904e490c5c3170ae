package com.alvarex.basis.database;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.alvarex.basis.webservices.enduser.resources.TagReadingRequest;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanAndShopDatabaseTest {

    private static TagReadingRequest reading(String merchant, String product, int readings) {
        TagReadingRequest reading = new TagReadingRequest();
        reading.setExternalMerchantId(merchant);
        reading.setProductId(product);
        reading.setExpirationDate("2027-01-01");
        reading.setReadings(readings);
        return reading;
    }

    @Test
    public void addMetricsReplacesTheStoredReadings() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table metrics (id text primary key, expirationDate text, externalMerchantId text, productId text, readings text)");

        ScanAndShopDatabase.addMetrics(db, Arrays.asList(reading("m1", "p1", 2)));
        ScanAndShopDatabase.addMetrics(db, Arrays.asList(reading("m2", "p2", 5)));

        List<TagReadingRequest> stored = ScanAndShopDatabase.getAllMetrics(db);
        assertEquals(1, stored.size());
        assertEquals("m2", stored.get(0).getExternalMerchantId());
        assertEquals(5, stored.get(0).getReadings());
        db.close();
    }
}
