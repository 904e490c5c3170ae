/*
 * Stores coupons received from the web services in local SQLite tables. Each coupon has one row in
 * coupon, its offer locations sit in couponofferlocation keyed by instance id, and links from
 * loyalty cards to coupon instances sit in cardcoupons. Coupons without a cardcoupons row form the
 * general list, which getCoupons reads and updateCoupons replaces. Card-linked coupons are handled
 * per card by getLoyaltyCardCoupons and updateLoyaltyCoupons. Writes go through addCoupon and
 * deleteCoupon, which each open their own transaction. Inside an outer transaction these nest, so
 * a failure in any of them makes the outer transaction roll back when it ends. Errors are logged
 * and swallowed rather than thrown to callers.
 */
package com.alvarex.basis.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alvarex.basis.utils.LogUtils;
import com.alvarex.basis.webservices.enduser.resources.CouponInstance;
import com.alvarex.basis.webservices.enduser.resources.CouponResponse;
import com.alvarex.basis.webservices.enduser.resources.CouponTemplateResponse;
import com.alvarex.basis.webservices.enduser.resources.CouponType;
import com.alvarex.basis.webservices.enduser.resources.OfferLocation;
import com.alvarex.basis.webservices.enduser.resources.PriceInformation;

import java.util.ArrayList;
import java.util.List;

public class CouponsDatabase {
    /**
     * Log tag passed to LogUtils.error for every caught exception.
     */
    private static final String TAG = "CouponsDatabase";



    //region[core Methods]



    /**
     * Returns the stored coupons that are not assigned to any card
     * @return
     * A list of coupons not assigned to any card
     */
    public static ArrayList<CouponResponse> getCoupons(SQLiteDatabase db ) {
        // Opened before the try so that the endTransaction below always pairs with it, even when
        // the query throws.
        db.beginTransaction();
        ArrayList<CouponResponse> result = new ArrayList<>();
        // The subquery selects every coupon whose instanceid is absent from cardcoupons.couponId,
        // that is, coupons not attached to any card.
        String query = "select * from %s where %s not in (select %s from %s)";
        String finalQuery = String.format(query, "coupon", "instanceid",
                "couponId", "cardcoupons");
        try {
            Cursor c = db.rawQuery(finalQuery, null);
            while (c.moveToNext()) {
                // Each row is re-read in full through getCouponByInstanceId, which also loads its
                // locations. That call returns null on failure, so the list can hold null entries.
                result.add(getCouponByInstanceId(db, c.getString(c.getColumnIndex("instanceid"))));
            }
            c.close();
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            LogUtils.error(TAG, ex);
        }
        db.endTransaction();
        return result;
    }

    /**
     * Replaces the coupons not assigned to any card with the given list
     * @param listOfCoupons
     */
    public static void updateCoupons(SQLiteDatabase db, List<CouponResponse> listOfCoupons) {
        // Deleting and reinserting inside one transaction means that a failure in any nested add
        // or delete rolls back the whole replacement and keeps the previous list.
        db.beginTransaction();
        try {
            // Only coupons not linked to a card are cleared, so card coupons survive a refresh of
            // the general list.
            deleteCouponsCore( db);
            for (CouponResponse couponResponse : listOfCoupons) {
                addCoupon( db, couponResponse);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            LogUtils.error(TAG, ex);
        }
        db.endTransaction();
    }

    /**
     * This method will assume that the database instance passed uses a manually created transaction
     */
    private static void deleteCouponsCore(SQLiteDatabase db) {
        String query = "select * from %s where %s not in (select %s from %s)";
        String finalQuery = String.format(query, "coupon", "instanceid",
                "couponId", "cardcoupons");
        try {
            Cursor c = db.rawQuery(finalQuery, null);
            while (c.moveToNext()) {
                // deleteCoupon also removes the coupon's offer locations, each time in its own
                // nested transaction.
                deleteCoupon( db, c.getString(c.getColumnIndex("instanceid")));
            }
            c.close();
        } catch (Exception ex) {
            LogUtils.error(TAG, ex);
        }
    }

    public static void deleteLoyaltyCoupon(SQLiteDatabase db, String couponInstanceId) {
        db.beginTransaction();
        try {
            // The coupon row, its locations and its card link are removed together, and a failure
            // in any of them rolls back all three.
            deleteCoupon( db, couponInstanceId );
            // The link is matched by coupon id alone, so it is dropped from every card that
            // references that coupon.
            db.delete("cardcoupons", "couponId=?", new String[]{String.valueOf(couponInstanceId)});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            LogUtils.error(TAG, ex);
        }
        db.endTransaction();

    }

    //endregion

    //region[card coupons]

    public static List<CouponResponse> getLoyaltyCardCoupons( SQLiteDatabase db, String cardId) {
        List<CouponResponse> result = new ArrayList<>();
        String condition = "cardId=?";
        // Runs without its own transaction. A failed query yields an empty list, and entries are
        // null where getCouponByInstanceId could not read the linked coupon.
        try {
            Cursor c = db.query("cardcoupons", new String[]{ "couponId"}, condition,
                    new String[]{String.valueOf(cardId)}, null, null,null);
            while (c.moveToNext()) {
                result.add(getCouponByInstanceId( db, c.getString(c.getColumnIndex("couponId"))));
            }
            c.close();
        } catch (Exception ex) {
            LogUtils.error(TAG, ex);
        }
        return result;
    }

    public static void updateLoyaltyCoupons(SQLiteDatabase db, List<CouponResponse> coupons, String cardId) {
        db.beginTransaction();
        try {
            // The card's current coupons and links are cleared first, so the card ends up holding
            // exactly the given list.
            deleteLoyaltyCardCoupons( db, cardId );
            for (CouponResponse couponResponse : coupons) {
                // A coupon without an instance throws here. The catch below then skips
                // setTransactionSuccessful, so the whole update rolls back.
                String couponInstanceId = couponResponse.getInstance().getId();
                // An existing row with the same instance id is deleted first, so the incoming data
                // replaces it.
                if (couponInStorage(db, couponInstanceId)) {
                    deleteCoupon( db, couponInstanceId);
                }
                addCoupon( db, couponResponse);
                insertIntoCardCoupons( db, couponResponse.getInstance().getId(), cardId );
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            LogUtils.error(TAG, ex);
        }
        db.endTransaction();
    }

    /**
     * @param cardId - id of the card for which to delete the coupons
     */
    private static void deleteLoyaltyCardCoupons(SQLiteDatabase db, String cardId) {
        // Called from inside updateLoyaltyCoupons, so this transaction nests in that one.
        db.beginTransaction();
        try {
            // The coupons are read before the links are deleted, because the link rows are what
            // identify them.
            List<CouponResponse> coupons = getLoyaltyCardCoupons( db, cardId );
            if (coupons!= null && !coupons.isEmpty()) {
                for (CouponResponse coupon : coupons) {
                    // Null entries come from coupons that getCoupon could not read. They are
                    // skipped here, and their cardcoupons rows still go with the delete below.
                    if (coupon != null) {
                        deleteCoupon( db, coupon.getInstance().getId());
                    }
                }
            }
            db.delete("cardcoupons", "cardId=?", new String[]{String.valueOf(cardId)});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            LogUtils.error(TAG, ex);
        }
        db.endTransaction();
    }

    /**
     * Failures from insertOrThrow are caught and logged here, so they do not reach callers as the
     * declared exception. The nested transaction then ends unsuccessful and forces the caller's
     * transaction to roll back.
     */
    private static void insertIntoCardCoupons(SQLiteDatabase db, String couponId, String cardId) throws Exception {
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("cardId", cardId);
            cv.put("couponId", couponId);
            db.insertOrThrow("cardcoupons", null, cv);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            LogUtils.error(TAG, ex);
        }
        db.endTransaction();

    }

    //endregion

    //region[basic crud methods]

    private static boolean couponInStorage(SQLiteDatabase db, String couponInstanceId) {

        String condition = "instanceid=?";

        // Only the instanceid column is fetched because only presence matters. moveToNext is true
        // when at least one row matched.
        Cursor c = db.query("coupon", new String[]{"instanceid"},
                condition, new String[]{String.valueOf(couponInstanceId)}, null, null, null);
        boolean found = c.moveToNext();
        c.close();
        return found;
    }

    public static void addCoupon(SQLiteDatabase db, CouponResponse coupon) {
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            CouponTemplateResponse couponTemplate = coupon.getTemplate();
            cv.put("templateid", couponTemplate.getId() );
            cv.put("imageId", couponTemplate.getImageId());
            cv.put("issuername", couponTemplate.getIssuerName());
            cv.put("title", couponTemplate.getTitle());
            cv.put("validfrom", couponTemplate.getValidFrom());
            cv.put("validuntil", couponTemplate.getValidUntil());
            cv.put("providername", couponTemplate.getProviderName());
            // Booleans are stored as the text "true" or "false" and read back with
            // Boolean.parseBoolean in getCoupon.
            cv.put("premium", String.valueOf(couponTemplate.isPremium()));
            cv.put("expired", String.valueOf(couponTemplate.isExpired()));
            cv.put("neartoexpire", String.valueOf(couponTemplate.isNearToExpire()));
            // Without price information the three price columns are left out of the row. getCoupon
            // builds a PriceInformation only when all three read back non-empty.
            if (couponTemplate.getPriceInformation() != null) {
                cv.put("initialprice", couponTemplate.getPriceInformation().getInitialPrice());
                cv.put("finalprice", couponTemplate.getPriceInformation().getFinalPrice());
                cv.put("currencycode", couponTemplate.getPriceInformation().getCurrency());
            }
            //coupon fields
            cv.put("description", coupon.getDescription());
            // name() stores the enum constant so that CouponType.valueOf can restore it. A null
            // type throws here and the coupon is not saved.
            cv.put("templatetype", coupon.getType().name());
            cv.put("conditions", coupon.getConditions());
            cv.put("url", coupon.getUrl());

            //coupon instance fields
            CouponInstance couponInstance = coupon.getInstance();
            cv.put("instanceid", couponInstance.getId() );
            cv.put("barcodeImageId", couponInstance.getBarcodeImageId());
            cv.put("redeemcode", couponInstance.getRedeemCode());
            cv.put("instancetype", couponInstance.getType().name());
            cv.put("cancel", String.valueOf(couponInstance.isCanceled()));
            cv.put("cancelmessage", couponInstance.getCanceledMessage());
            cv.put("redeemed", String.valueOf(couponInstance.isRedeemed()));
            cv.put("used", String.valueOf(couponInstance.isUsed()));

            // insertOrThrow sends a failed insert to the catch, so no locations are written for a
            // coupon row that was not stored.
            db.insertOrThrow("coupon", null, cv);

            //offer locations are stored in their own table
            List<OfferLocation> locations = coupon.getLocations();
            // A null location list simply stores no locations.
            if (coupon.getLocations() != null ) {
                for (OfferLocation offer : locations) {
                    // Locations are inserted inside this coupon's transaction, so if one fails the
                    // coupon row is rolled back with it.
                    addAOfferLocation(db, offer, couponInstance.getId());
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            LogUtils.error(TAG, ex);
        }
        db.endTransaction();
    }

    /**
     * Deletes the coupon and its offer locations
     * @param instanceId
     */
    public static void deleteCoupon(SQLiteDatabase db, String instanceId) {
        db.beginTransaction();
        try {
            // Both deletes match by instance id. Deleting a missing id changes nothing and still
            // commits.
            db.delete("coupon", "instanceid=?", new String[]{String.valueOf(instanceId)});
            db.delete("couponofferlocation", "instanceid=?", new String[]{String.valueOf(instanceId)});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            LogUtils.error(TAG, ex);
        }
        db.endTransaction();
    }

    public static CouponResponse getCouponByTemplateId(SQLiteDatabase db, String templateId) {
        return getCoupon( db, "templateid = ?", new String[]{String.valueOf(templateId)});
    }

    public static CouponResponse getCouponByInstanceId(SQLiteDatabase db, String instanceId) {
        return getCoupon( db, "instanceid = ?", new String[]{String.valueOf(instanceId)});
    }

    /**
     * @param whereClause
     * @param whereArgs
     * @return the matching coupon, or null if none could be read
     */
    private static CouponResponse getCoupon(SQLiteDatabase db, String whereClause, String[] whereArgs) {
        // result starts empty, and its instance stays null if no row matches.
        CouponResponse result = new CouponResponse();

        Cursor c = null;
        try {
            c = db.query("coupon", null, whereClause, whereArgs, null, null, null, null);
            // If several rows match, later rows overwrite earlier ones, so the last row wins.
            while (c.moveToNext()) {
                //setup basic instance data
                CouponInstance cInst = new CouponInstance();
                cInst.setId(c.getString(c.getColumnIndex("instanceid")));
                cInst.setBarcodeImageId(c.getString(c.getColumnIndex("barcodeImageId")));
                cInst.setRedeemed(Boolean.parseBoolean(c.getString(c.getColumnIndex("redeemed"))));
                cInst.setRedeemCode(c.getString(c.getColumnIndex("redeemcode")));
                // valueOf throws on an unknown name, which sends the whole read to the catch and
                // gives a null result.
                cInst.setType(CouponType.valueOf(c.getString(c.getColumnIndex("instancetype"))));
                cInst.setCanceled(Boolean.parseBoolean(c.getString(c.getColumnIndex("cancel"))));
                cInst.setCanceledMessage(c.getString(c.getColumnIndex("cancelmessage")));
                cInst.setUsed(Boolean.parseBoolean(c.getString(c.getColumnIndex("used"))));
                result.setInstance(cInst);

                //setup coupon template fields
                CouponTemplateResponse ctr = new CouponTemplateResponse();
                ctr.setId(c.getString(c.getColumnIndex("templateid")));
                ctr.setImageId(c.getString(c.getColumnIndex("imageId")));
                ctr.setTitle(c.getString(c.getColumnIndex("title")));
                ctr.setProviderName(c.getString(c.getColumnIndex("providername")));
                ctr.setIssuerName(c.getString(c.getColumnIndex("issuername")));
                ctr.setValidFrom(c.getString(c.getColumnIndex("validfrom")));
                ctr.setValidUntil(c.getString(c.getColumnIndex("validuntil")));
                ctr.setExpired(Boolean.parseBoolean(c.getString(c.getColumnIndex("expired"))));
                ctr.setNearToExpire(Boolean.parseBoolean(c.getString(c.getColumnIndex("neartoexpire"))));
                ctr.setPremium(Boolean.parseBoolean(c.getString(c.getColumnIndex("premium"))));
                //price information can be null
                String currencyCode = c.getString(c.getColumnIndex("currencycode"));
                String initialPrice = c.getString(c.getColumnIndex("initialprice"));
                String finalPrice = c.getString(c.getColumnIndex("finalprice"));
                if (!TextUtils.isEmpty(initialPrice) && !TextUtils.isEmpty(finalPrice) && !TextUtils.isEmpty(currencyCode)) {
                    ctr.setPriceInformation(new PriceInformation(currencyCode, initialPrice, finalPrice));
                }
                result.setTemplate(ctr);

                //setup coupon level fields
                result.setDescription(c.getString(c.getColumnIndex("description")));
                result.setConditions(c.getString(c.getColumnIndex("conditions")));
                result.setType(CouponType.valueOf(c.getString(c.getColumnIndex("templatetype"))));
                result.setUrl(c.getString(c.getColumnIndex("url")));

            }
            c.close();

            //setup locations
            ArrayList<OfferLocation> locations = new ArrayList<>();
            // If no coupon row matched, result.getInstance() is null here and the call throws, so
            // the catch returns null.
            c = db.query("couponofferlocation", null,
                    "instanceid=?", new String[]{String.valueOf(result.getInstance().getId())},
                    null, null, null, null);
            while (c.moveToNext()) {
                OfferLocation ol = new OfferLocation();
                // Coordinates are read as text and parsed. A null or non-numeric value throws, and
                // the whole coupon read then returns null.
                ol.setLatitude( Double.parseDouble(c.getString(c.getColumnIndex("latitude"))));
                ol.setLongitude( Double.parseDouble(c.getString(c.getColumnIndex("longitude"))));
                ol.setLocalId(c.getString(c.getColumnIndex("localid")));
                ol.setAddress(c.getString(c.getColumnIndex("address")));
                ol.setCity(c.getString(c.getColumnIndex("city")));
                ol.setPostalCode(c.getString(c.getColumnIndex("postalcode")));
                ol.setCountry(c.getString(c.getColumnIndex("country")));
                ol.setPhone(c.getString(c.getColumnIndex("phone")));
                ol.setDescription(c.getString(c.getColumnIndex("description")));
                locations.add(ol);
            }
            c.close();
            result.setLocations(locations);
        } catch (Exception ex) {
            LogUtils.error(TAG, ex);
            // The cursor may still be open if the exception came in the middle of an iteration.
            if (c != null && !c.isClosed()) {
                c.close();
            }
            result = null;
        }
        if (result != null) {
            // A result without an instance or a template is turned into null, so callers see null
            // both for missing and for unreadable coupons.
            if (result.getInstance() == null || result.getTemplate() == null) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Runs without its own transaction and lets insertOrThrow errors propagate. The caller's
     * transaction in addCoupon therefore decides whether the coupon is kept.
     */
    private static void addAOfferLocation(SQLiteDatabase db, OfferLocation ol, String instanceId) throws Exception  {
        ContentValues cv = new ContentValues();
        cv.put("instanceid", instanceId);
        cv.put("latitude", ol.getLatitude());
        cv.put("longitude", ol.getLongitude());
        cv.put("localid", ol.getLocalId());
        cv.put("address", ol.getAddress());
        cv.put("city", ol.getCity());
        cv.put("postalcode", ol.getPostalCode());
        cv.put("country", ol.getCountry());
        cv.put("phone", ol.getPhone());
        cv.put("description", ol.getDescription());
        db.insertOrThrow("couponofferlocation", null, cv);
    }

    //endregion
}
