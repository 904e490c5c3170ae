/*
 * Keeps a log of beacon sightings in the beaconslog table. addBeaconEvent stamps each row with the
 * current local time, and getAllBeaconEvents first purges rows older than one day through
 * removeDeprecatedBeacons, then reads the rest back into BeaconDAO objects. Timestamps are stored
 * as fixed-width text so that the purge can compare them as plain strings.
 */
package com.alvarex.basis.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvarex.basis.database.dao.BeaconDAO;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BeaconsDatabase {

    public static synchronized void addBeaconEvent(SQLiteDatabase db, String uuid, String major, String minor,
                                                   Integer maxNotificationPerUser, Integer maxNotificationPerBeacon) {
        ContentValues cv = new ContentValues();
        cv.put("uuid", uuid);
        cv.put("major", major);
        cv.put("minor", minor);
        // A null offset makes getDateTime use the current moment rather than a shifted day.
        cv.put("datetime", getDateTime(null));
        cv.put("maxNotificationsPerUser", maxNotificationPerUser);
        cv.put("maxNotificationsPerBeacon", maxNotificationPerBeacon);
        db.insert("beaconslog", null, cv);
    }

    /**
     * @return the beacon events of the last day, newest first
     */
    public static synchronized List<BeaconDAO> getAllBeaconEvents(SQLiteDatabase db) {
        // Purging first means the query below returns only rows from the last day.
        removeDeprecatedBeacons(db);
        List<BeaconDAO> beaconsDAO = new ArrayList<>();

        String orderBy = "beaconId DESC";

        Cursor c = db.query("beaconslog", null, null, null, null, null, orderBy);

        while (c.moveToNext()) {
            BeaconDAO beaconDAO = new BeaconDAO();
            beaconDAO.setMajor(c.getString(c.getColumnIndex("major")));
            beaconDAO.setMinor(c.getString(c.getColumnIndex("minor")));
            beaconDAO.setUuid(c.getString(c.getColumnIndex("uuid")));

            String dateTime = c.getString(c.getColumnIndex("datetime"));
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            try {
                Date date = dateFormat.parse(dateTime);
                beaconDAO.setTimeStamp(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            beaconsDAO.add(beaconDAO);
        }

        c.close();
        return beaconsDAO;
    }

    /**
     * Removes the beacon event records older than one day.
     */
    public static synchronized void removeDeprecatedBeacons(SQLiteDatabase db) {

        // Text comparison works because the year-to-second pattern sorts lexically in time order.
        // With an offset of -1 the cutoff is the same clock time one calendar day back.
        String condition = "datetime" + String.format("< '%s'", getDateTime(-1));
        db.delete("beaconslog", condition, null);
    }


    private static String getDateTime (Integer dayOffset) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date;

        // Calendar.DATE shifts by whole calendar days and keeps the time of day.
        if (dayOffset != null) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, dayOffset);
            date = cal.getTime();
        } else  {
            date = new Date(Calendar.getInstance().getTimeInMillis());
        }

        return dateFormat.format(date);
    }
}
