package com.alvarex.basis.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvarex.basis.webservices.enduser.resources.TagReadingRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores and reads the tag reading metrics kept in the "metrics" table.
 *
 */
public class ScanAndShopDatabase {

    /**
     * Replaces the stored tag reading metrics with the given collection.
     *
     * @param database which contains the metrics
     * @param metricsList metrics to store
     */
    public static synchronized void addMetrics(SQLiteDatabase database, List<TagReadingRequest> metricsList) {
        // Existing rows are deleted first, so afterwards the table holds exactly the given list,
        // and an empty list leaves it empty. If an insert throws, rows inserted earlier in this
        // call stay and the old rows remain deleted.
        clearMetricsDB(database);

        for (TagReadingRequest metrics : metricsList) {
            ContentValues contentValues = new ContentValues();
            // The id joins merchant id and expiration date with no separator, e.g. "ab" + "cd"
            // gives "abcd"; entries sharing both values get the same id.
            contentValues.put("id",                 metrics.getExternalMerchantId() + metrics.getExpirationDate());
            contentValues.put("expirationDate",     metrics.getExpirationDate());
            contentValues.put("externalMerchantId",
                    metrics.getExternalMerchantId());
            contentValues.put("productId",          metrics.getProductId());
            // Readings are written as text and read back with getInt in getAllMetrics.
            contentValues.put("readings",           String.valueOf(metrics.getReadings()));
            database.insertOrThrow("metrics", null, contentValues);
        }
    }

    public static synchronized void clearMetricsDB(SQLiteDatabase database) {
        //Empty the metrics table to prepare it for storage
        database.delete("metrics", null, null);
    }

    /**
     * Fetches all the stored metrics
     *
     * @param database which contains the metrics
     * @return List with all the stored metrics
     */
    public static synchronized List<TagReadingRequest> getAllMetrics(SQLiteDatabase database) {
        List<TagReadingRequest> metrics = new ArrayList<>();

        // Reads every column with no filter or ordering, so an empty table gives an empty list.
        Cursor cursor = database.query("metrics", null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            TagReadingRequest metric = new TagReadingRequest();
            metric.setExpirationDate(cursor.getString(cursor.getColumnIndex("expirationDate")));
            metric.setExternalMerchantId(cursor.getString(cursor.getColumnIndex("externalMerchantId")));
            metric.setProductId(cursor.getString(cursor.getColumnIndex("productId")));
            metric.setReadings(cursor.getInt(cursor.getColumnIndex("readings")));
            metrics.add(metric);
        }
        // The cursor is closed only after every row has been copied into the list.
        cursor.close();

        return metrics;
    }
}
