/*
 * Gives the rest of the app one object for stored data: loyalty cards, coupons, cached image
 * records, the shopping basket, inbox messages, scan metrics and beacon events. open() must run
 * before anything else, because every method uses the shared db field that it sets, and close()
 * releases that handle. Card, coupon, message, metric and beacon work is handed to static helper
 * classes along with the same handle. Image, basket and some card queries build their SQL here.
 * Many methods are synchronized on this instance, so multi-step card transactions and the
 * integrity probe do not interleave with other synchronized calls on the same object.
 */
package com.alvarex.basis.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.alvarex.basis.App;
import com.alvarex.basis.database.dao.BeaconDAO;
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.database.dao.ImageDAO;
import com.alvarex.basis.images.ImageDefinitionType;
import com.alvarex.basis.utils.ListUtils;
import com.alvarex.basis.utils.LogRescuerUtil;
import com.alvarex.basis.webservices.enduser.resources.CardContentFeature;
import com.alvarex.basis.webservices.enduser.resources.CardFieldContentResponse;
import com.alvarex.basis.webservices.enduser.resources.CardTemplateExtraInfo;
import com.alvarex.basis.webservices.enduser.resources.CouponResponse;
import com.alvarex.basis.webservices.enduser.resources.InboxMessageResponse;
import com.alvarex.basis.webservices.enduser.resources.MessageType;
import com.alvarex.basis.webservices.enduser.resources.Points;
import com.alvarex.basis.webservices.enduser.resources.Product;
import com.alvarex.basis.webservices.enduser.resources.ProductBasket;
import com.alvarex.basis.webservices.enduser.resources.TagReadingRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Database {
	/**
	 * Version handed to the helper; isDatabaseOk treats an opened database whose reported version
	 * differs from this value as unusable.
	 */
	public static final int DATABASE_VERSION = 29;
	public static final String DATABASE_NAME = "alvarex_db.db";
	private static final String TAG = "Database";

	private final DBHelper dbHelper;
	/**
	 * Shared handle for every query, null until open() assigns it, so every other method relies on
	 * open() having run first.
	 */
	private SQLiteDatabase db;

	/** Database constructor */
	public Database(App context) {
		// Only the helper is created here; db stays null until open().
		dbHelper = new DBHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Asks for a writable handle first and falls back to a readable one only when that throws
	 * SQLiteException. An exception from the fallback call is not caught here and reaches the
	 * caller.
	 */
	public void open() {
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			Log.d(TAG, "Error opening database for writing. Open in reading mode.");
			// Fall back to opening in reading mode
			db = dbHelper.getReadableDatabase();
			e.printStackTrace();
		}
		// Logged after either branch, so the recorded version is the one isDatabaseOk compares
		// against DATABASE_VERSION.
		LogRescuerUtil.addLog(TAG, "Database version " + db.getVersion());
		LogRescuerUtil.addLog(TAG, "Database path " + db.getPath());
	}

	public void close() {
		db.close();
	}

	public String getPath() {
		return db.getPath();
	}

	/**
	 * Returns true only when a handle exists, its version equals DATABASE_VERSION and the
	 * integrity probe passes. Any exception from the probe becomes false instead of being thrown.
	 * For example, a file reporting version 28 yields false without touching any table.
	 */
	public boolean isDatabaseOk() {
		LogRescuerUtil.addLog(TAG, "isDatabaseOk started");
		boolean isDatabaseOk = db != null && db.getVersion() == DATABASE_VERSION;
		if (isDatabaseOk) {
			try {
				isDatabaseOk = checkDatabaseIntegrity();
			} catch (Exception ex) {
				LogRescuerUtil.addLog(TAG, "isDatabaseOk error detected");
				isDatabaseOk = false;
			}

		}
		LogRescuerUtil.addLog(TAG, "isDatabaseOk ended with " + String.valueOf(isDatabaseOk));
		return isDatabaseOk;
	}

	/**
	 * Executes request on the database to check if the database is usable.
	 */
	private synchronized boolean checkDatabaseIntegrity() {
		// Reading every message (null card id) is the first probe; if any rows come back, the read
		// alone counts as proof and the method returns true without writing.
		List<InboxMessageResponse> existingMessages = getAllMessages(null);
		if (ListUtils.isEmpty(existingMessages)) {
			InboxMessageResponse msg = new InboxMessageResponse();
			// The timestamp suffix keeps the probe id apart from real ids, and the same id is
			// reused to remove the row afterwards.
			String messageId = "FAKEMESSAGEID=" + System.currentTimeMillis();
			msg.setId(messageId);
			msg.setTitle("title");
			msg.setBody("body");
			msg.setIsTemporary(false);
			msg.setRead(true);
			msg.setType(MessageType.TENANT_MESSAGE);
			// On an empty inbox a write is tested too: the probe row is removed only when the
			// insert reported success, and that insert result becomes the answer.
			boolean insertSuccessful = addmessage(msg);
			if(insertSuccessful){
				removeMessage(messageId);
			}
			return insertSuccessful;
		}
		return true;
	}

	/**
	 * Clears and re-adds the card set inside one transaction. deleteCards gets a null where clause
	 * here, unlike the cardId filters built by the other card update methods.
	 */
	public synchronized void updateLoyaltyCards(List<CardInstanceDAO> cards) {
		db.beginTransaction();
		LoyaltyCardsDatabase.deleteCards(db, null);
		for (CardInstanceDAO card : cards) {
			addCard(card);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Replaces only the listed cards: rows whose cardId is in the list are deleted and each card
	 * is added again in one transaction. Cards not in the list do not match the clause. Null or
	 * empty input does nothing. Example: ids 7 and 12 give cardId IN ('7','12').
	 */
	public synchronized void updateOrInsertLoyaltyCards(List<CardInstanceDAO> loyaltyCards) {
		if (loyaltyCards != null && !loyaltyCards.isEmpty()) {
			int numberIds = loyaltyCards.size();
			StringBuffer idsBuffer = new StringBuffer();
			idsBuffer.append("cardId");
			idsBuffer.append(" IN (");
			for (int i = 0; i < numberIds; ++i) {
				// Ids are inlined as escaped SQL literals because deleteCards takes only a where
				// string; String.valueOf turns a null id into the text 'null'.
				idsBuffer.append(DatabaseUtils.sqlEscapeString(String.valueOf(loyaltyCards.get(i).getCardId())));
				if (i < numberIds - 1) {
					idsBuffer.append(",");
				}
			}
			idsBuffer.append(")");
			db.beginTransaction();
			LoyaltyCardsDatabase.deleteCards(db, idsBuffer.toString());
			for (CardInstanceDAO card : loyaltyCards) {
				addCard(card);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/**
	 * Deletes and re-adds a single card in one transaction; deleteCard builds the escaped cardId
	 * filter.
	 */
	public synchronized void updateLoyaltyCard(CardInstanceDAO card) {
		db.beginTransaction();
		deleteCard(card.getCardId());
		addCard(card);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Looks up the owning card in the cardcoupons link table and reads only the first matching
	 * row. Returns null when nothing matches or reading fails. Not synchronized, unlike the card
	 * methods around it.
	 */
	public String getCouponCardId(String couponInstanceId) {
		String cardId = null;
		String whereClause = "couponId= ?";
		Cursor c = db.query("cardcoupons", null, whereClause, new String[] { String.valueOf(couponInstanceId) },
				null, null, null);
		try {
			if (c.moveToFirst()) {
				cardId = c.getString(c.getColumnIndex("cardId"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		c.close();
		return cardId;
	}

	/**
	 * Each bulk card update here calls this inside its own transaction.
	 */
	public synchronized void addCard(CardInstanceDAO card) {
		LoyaltyCardsDatabase.addCard(db, card);
	}

	public synchronized CardInstanceDAO getCard(String cardId) {
		return LoyaltyCardsDatabase.getCard(db, cardId);
	}

	public synchronized CardInstanceDAO getCardUsingCardDefinitionId(String cardDefinitionId) {
		return LoyaltyCardsDatabase.getCardUsingCardDefinitionId(db, cardDefinitionId);
	}

	public synchronized List<Points> getCardPoints(String cardId) {
		return LoyaltyCardsDatabase.getCardPoints(db, cardId);
	}

	public synchronized List<CardTemplateExtraInfo> getCardExtraInfo(String cardId) {
		return LoyaltyCardsDatabase.getCardExtraInfo(db, cardId);
	}

	public synchronized List<CardFieldContentResponse> getCardFieldContents(String cardId) {
		return LoyaltyCardsDatabase.getCardFieldContents(db, cardId);
	}

	public synchronized void updateCardFeatures(String cardId, List<CardContentFeature> features) {
		LoyaltyCardsDatabase.updateCardFeatures(db, cardId, features);
	}

	/**
	 * Reads only ids, ordered by programName without regard to case and then by cardId, and loads
	 * each full card with getCard. One call therefore costs one query plus one getCard per row.
	 * Example: programs 'beta' and 'Alpha' come back as Alpha, then beta.
	 */
	public synchronized List<CardInstanceDAO> getAllCards() {
		List<CardInstanceDAO> list = new ArrayList<CardInstanceDAO>();
		String order = "programName COLLATE NOCASE ASC, cardId ASC";
		Cursor c = db.query("card", new String[] { "cardId" }, null, null, null, null, order);
		while (c.moveToNext()) {
			String id = c.getString(c.getColumnIndex("cardId"));
			CardInstanceDAO card = getCard(id);
			list.add(card);
		}
		c.close();
		return list;
	}

	/**
	 * This method returns all loyalty cards marked as favorites
	 */
	public synchronized List<CardInstanceDAO> getAllFavoriteCards() {
		// Same id-then-getCard pattern and order as getAllCards, limited to rows whose isFavorite
		// is 1. markFavoriteCard writes that column, and a boolean true is stored there as 1.
		List<CardInstanceDAO> list = new ArrayList<CardInstanceDAO>();
		String whereClause = "isFavorite= 1";
		String order = "programName COLLATE NOCASE ASC, cardId ASC";
		Cursor c = db.query("card", new String[] { "cardId" }, whereClause, null, null, null, order);
		while (c.moveToNext()) {
			String id = c.getString(c.getColumnIndex("cardId"));
			CardInstanceDAO card = getCard(id);
			list.add(card);
		}
		c.close();
		return list;
	}

	public synchronized List<CardInstanceDAO> getAllCardsForATemplate(String cardTemplateId) {
		// Same pattern, filtered by a bound cardTemplateId; a null id is bound as the text 'null'.
		List<CardInstanceDAO> list = new ArrayList<CardInstanceDAO>();
		String whereClause = "cardTemplateId= ?";
		String order = "programName COLLATE NOCASE ASC, cardId ASC";
		Cursor c = db.query("card", new String[] { "cardId" }, whereClause,
				new String[] { String.valueOf(cardTemplateId) }, null, null, order);
		while (c.moveToNext()) {
			String id = c.getString(c.getColumnIndex("cardId"));
			CardInstanceDAO card = getCard(id);
			list.add(card);
		}
		c.close();
		return list;
	}

	/**
	 * Changes only the flag column; an unknown cardId updates zero rows and nothing is reported.
	 */
	public synchronized void markFavoriteCard(String cardId, boolean isFavorite) {
		ContentValues isFavoriteValue = new ContentValues();
		isFavoriteValue.put("isFavorite", isFavorite);
		db.update("card", isFavoriteValue, "cardId=?", new String[] { String.valueOf(cardId) });
	}

	/**
	 * Deletes both the incoming cards and every card currently flagged as favourite, then re-adds
	 * the incoming list, all inside one outer transaction. A former favourite missing from
	 * favCards is removed entirely, not just unflagged. favCards must not be null, because the
	 * loop iterates it directly.
	 */
	public synchronized void updateFavoriteCards(List<CardInstanceDAO> favCards) {
		db.beginTransaction();
		deleteLoyaltyFavoriteCards(favCards);
		for (CardInstanceDAO c : favCards) {
			addCard(c);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Return the card associated to one of the template ids if present into the database
	 * 
	 * @param templateIds
	 * @return CardInstanceDAO
	 */
	public synchronized CardInstanceDAO cardExists(List<String> templateIds) {
		CardInstanceDAO cardDao = null;
		String cardId = null;

		if (templateIds != null && !templateIds.isEmpty()) {
			int numberIds = templateIds.size();
			String[] selectionArgs = new String[numberIds];
			StringBuffer idsBuffer = new StringBuffer();
			idsBuffer.append("cardTemplateId");
			idsBuffer.append(" IN (");
			for (int i = 0; i < numberIds; ++i) {
				idsBuffer.append("?");
				selectionArgs[i] = String.valueOf(templateIds.get(i));
				if (i < numberIds - 1) {
					idsBuffer.append(",");
				}
			}
			idsBuffer.append(")");

			Cursor cursor = db.query("card", new String[] { "cardId" }, idsBuffer.toString(),
					selectionArgs, null, null, null);
			// Stops at the first non-empty id; rows whose cardId is empty are stepped over.
			while (cursor.moveToNext() && TextUtils.isEmpty(cardId)) {
				cardId = cursor.getString(cursor.getColumnIndex("cardId"));
			}
			cursor.close();

		}
		if (!TextUtils.isEmpty(cardId)) {
			cardDao = getCard(cardId);
		}
		return cardDao;
	}

	/**
	 * Return the card associated to the offerId if present into the database
	 * 
	 * @param offerId
	 * @return CardInstanceDAO
	 */
	public synchronized CardInstanceDAO cardAssociated(String offerId) {
		// Same cardcoupons lookup as getCouponCardId, but an empty offer id short-circuits to null
		// and the full card is loaded through getCard.
		CardInstanceDAO cardDao = null;
		String cardId = null;
		if (!TextUtils.isEmpty(offerId)) {
			String whereClause = "couponId = ?";

			Cursor cursor = db.query("cardcoupons", new String[] { "cardId" }, whereClause,
					new String[] { offerId }, null, null, null);
			while (cursor.moveToNext() && TextUtils.isEmpty(cardId)) {
				cardId = cursor.getString(cursor.getColumnIndex("cardId"));
			}
			cursor.close();
		}
		if (!TextUtils.isEmpty(cardId)) {
			cardDao = getCard(cardId);
		}
		return cardDao;

	}

	/**
	 * Gathers the given ids and all current favourite ids into a set, so an id in both lists is
	 * deleted once. This opens its own transaction, which nests inside the caller's in
	 * updateFavoriteCards. If a SQLiteException skips setTransactionSuccessful, Android rolls back
	 * the whole outer transaction when it ends.
	 */
	private void deleteLoyaltyFavoriteCards(List<CardInstanceDAO> cards) {
		db.beginTransaction();
		Set<String> cardToDelete = new HashSet<String>();
		if (cards != null) {
			for (CardInstanceDAO dao : cards) {
				cardToDelete.add(dao.getCardId());
			}
		}
		// Read before any delete, while the current favourites still exist in the table.
		List<CardInstanceDAO> currentFavorites = getAllFavoriteCards();
		if (currentFavorites != null) {
			for (CardInstanceDAO dao : currentFavorites) {
				cardToDelete.add(dao.getCardId());
			}
		}
		try {
			for (String cardId : cardToDelete) {
				deleteCard(cardId);
			}
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		db.endTransaction();
	}

	public synchronized void deleteCard(String cardId) {
		// The id is escaped into a literal because deleteCards receives only a where string; for
		// example ab'c becomes cardId= 'ab''c'.
		String whereClause = "cardId= " + DatabaseUtils.sqlEscapeString(String.valueOf(cardId));
		LoyaltyCardsDatabase.deleteCards(db, whereClause);
	}

	/**
	 * Stores the flag exactly as passed into needSubscriberValidation of the matching card; not
	 * synchronized.
	 */
	public void setCardAsValid(String cardId, boolean needsSubscriberValidation) {
		final String whereClause = "cardId=?";
		ContentValues cv = new ContentValues();
		cv.put("needSubscriberValidation", needsSubscriberValidation);
		db.update("card", cv, whereClause, new String[] { String.valueOf(cardId) });
	}

	/**
	 * Returns a list of all coupons in the database.
	 * 
	 * @return list of coupons
	 * */
	public synchronized ArrayList<CouponResponse> getCoupons() {
		return CouponsDatabase.getCoupons(db);
	}

	public synchronized void addCoupon(CouponResponse coupon) {
		CouponsDatabase.addCoupon(db, coupon);
	}

	/**
	 * Returns the coupon for the given instance ID.
	 * 
	 * @param instanceId
	 * @return CouponResponse
	 * */
	public synchronized CouponResponse getCouponByInstanceId(String instanceId) {
		return CouponsDatabase.getCouponByInstanceId(db, instanceId);
	}

	/**
	 * Returns the coupon for the given template ID.
	 * 
	 * @param templateId
	 * @return CouponResponse
	 * */
	public synchronized CouponResponse getCouponByTemplateId(String templateId) {
		return CouponsDatabase.getCouponByTemplateId(db, templateId);
	}

	public synchronized void updateCoupons(List<CouponResponse> listOfCoupons) {
		CouponsDatabase.updateCoupons(db, listOfCoupons);
	}

	public synchronized void deleteCoupon(String couponId) {
		CouponsDatabase.deleteCoupon(db, couponId);
	}

	public synchronized void deleteLoyaltyCoupon(String couponId) {
		CouponsDatabase.deleteLoyaltyCoupon(db, couponId);
	}

	public synchronized void updateLoyaltyCoupons(List<CouponResponse> couponList, String cardId) {
		CouponsDatabase.updateLoyaltyCoupons(db, couponList, cardId);
	}

	/**
	 * Query the database by cardId to retrieve associated coupons
	 * 
	 * @param cardId
	 * @return coupon list
	 * */
	public List<CouponResponse> getLoyaltyCardCoupons(String cardId) {
		// Unlike the other coupon accessors, this one is not synchronized.
		return CouponsDatabase.getLoyaltyCardCoupons(db, cardId);
	}

	public synchronized void deleteCouponsTable() {
		// Empties coupon data by dropping and recreating both tables, so all rows are lost and the
		// columns become exactly those written below.
		db.execSQL("DROP TABLE IF EXISTS coupon");
		db.execSQL("DROP TABLE IF EXISTS couponofferlocation");

		// Offer locations carry their own autoincrement key and link to coupons only through the
		// instanceid text.
		db.execSQL("CREATE TABLE couponofferlocation (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "instanceid TEXT,"
				+ "latitude TEXT,"
				+ "longitude TEXT,"
				+ "localid TEXT,"
				+ "address TEXT,"
				+ "city TEXT,"
				+ "postalcode TEXT,"
				+ "country TEXT,"
				+ "phone TEXT,"
				+ "description TEXT" + ");");

		// instanceid is the primary key, so each coupon instance fits in one row.
		db.execSQL("CREATE TABLE coupon ("
				+ "instanceid TEXT PRIMARY KEY,"
				+ "templateid TEXT,"
				+ "imageId TEXT,"
				+ "barcodeImageId TEXT,"
				+ "issuername TEXT,"
				+ "title INTEGER,"
				+ "validfrom TEXT,"
				+ "validuntil TEXT,"
				+ "providername TEXT,"
				+ "premium TEXT,"
				+ "expired TEXT,"
				+ "neartoexpire TEXT,"
				+ "initialprice TEXT,"
				+ "finalprice TEXT,"
				+ "currencycode TEXT,"
				+ "description TEXT,"
				+ "templatetype TEXT,"
				+ "conditions TEXT,"
				+ "redeemcode TEXT,"
				+ "instancetype TEXT,"
				+ "url TEXT,"
				+ "cancel TEXT,"
				+ "cancelmessage TEXT,"
				+ "redeemed TEXT,"
				+ "used TEXT"
				+ ");");

	}

	/**
	 * Add image to database; failures (e.g. an existing entry) are only logged.
	 */
	private void addImage(String imageId, String systemName, String area) {
		ContentValues cv = new ContentValues();
		cv.put("imageId", imageId);
		cv.put("imageSystemName", systemName);
		cv.put("area", area);
		// Wall-clock milliseconds; getAllImagesOrderByLastTouch sorts on this value.
		cv.put("lastTouch", System.currentTimeMillis());
		try {
			// insertOrThrow raises on constraint failures, and the catch reduces that to a printed
			// trace.
			db.insertOrThrow("image", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Update touch information (timestamp for cache) for an image. Inserts the
	 * image if it is not yet in the database.
	 */
	public void updateImageTouch(String imageId, String systemName, String area) {
		// Matches on all three columns and inserts only when no row was updated. Example: the
		// first call for (img1, sysA, X) updates 0 rows and adds one; later calls for the same
		// triple only refresh lastTouch.
		String whereClause = "imageId=? AND imageSystemName=? AND area = ?";
		ContentValues cv = new ContentValues();
		cv.put("lastTouch", System.currentTimeMillis());
		int updateCount = db.update("image", cv, whereClause, new String[] { String.valueOf(imageId),
				String.valueOf(systemName), String.valueOf(area) });
		if (updateCount == 0) {
			addImage(imageId, systemName, area);
		}
	}

	/**
	 * Returns a list of ImageDAO for a specific area, or null on error.
	 */
	public List<ImageDAO> getAllImages(String area) {
		// The area comes from the argument, not the row, and is parsed with
		// ImageDefinitionType.valueOf. A name that is not an enum constant throws inside the try,
		// and the method returns null instead of an empty list.
		List<ImageDAO> data = new ArrayList<ImageDAO>();
		String whereClause = "area= ?";
		try {
			Cursor c = db.query("image", null, whereClause, new String[] { String.valueOf(area) }, null, null, null);
			while (c.moveToNext()) {
				ImageDAO dao = new ImageDAO();
				dao.setId(c.getString(c.getColumnIndex("imageId")));
				dao.setSystemName(c.getString(c.getColumnIndex("imageSystemName")));
				dao.setArea(ImageDefinitionType.valueOf(area));
				dao.setLastTouch(c.getLong(c.getColumnIndex("lastTouch")));
				data.add(dao);
			}
			c.close();
		} catch (Exception e) {
			data = null;
		}
		return data;
	}

	/**
	 * Returns a list of ImageDAO ordered by last touch.
	 */
	public List<ImageDAO> getAllImagesOrderByLastTouch() {
		// Oldest touch comes first because lastTouch sorts ascending by default. An unknown area
		// string in any row turns the whole result into null.
		List<ImageDAO> data = new ArrayList<ImageDAO>();
		try {
			Cursor c = db.query("image", null, null, null, null, null, "lastTouch");
			while (c.moveToNext()) {
				ImageDAO dao = new ImageDAO();
				dao.setId(c.getString(c.getColumnIndex("imageId")));
				dao.setSystemName(c.getString(c.getColumnIndex("imageSystemName")));
				dao.setArea(ImageDefinitionType.valueOf(c.getString(c.getColumnIndex("area"))));
				dao.setLastTouch(c.getLong(c.getColumnIndex("lastTouch")));
				data.add(dao);
			}
			c.close();
		} catch (Exception e) {
			data = null;
		}
		return data;
	}

	/**
	 * Delete a specific image definition from db.
	 */
	public void deleteImage(String imageId, String systemName, String area) {
		try {
			// Uses the same three-column key as updateImageTouch.
			String whereClause = "imageId=? AND imageSystemName=? AND area = ?";
			db.delete("image", whereClause, new String[] { String.valueOf(imageId), String.valueOf(systemName),
					String.valueOf(area) });
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The row key joins merchantId, externalProductId and tagValidity with +; for strings M1, P9
	 * and 30 it is M1P930. The same product with another validity therefore gets a separate row. A
	 * new row copies every product field, while an existing one only has its quantity replaced,
	 * not added to. Exceptions are printed and swallowed.
	 */
	public void addOrUpdateBasketProduct(Product p, int quantity) {
		try {
			Cursor c = db.query("shopbasket", null, "id= ?",
					new String[] { p.getMerchantId() + p.getExternalProductId() + p.getTagValidity() }, null, null,
					null);
			int count = c.getCount();
			c.close();
			if (count == 0) {
				ContentValues cv = new ContentValues();
				cv.put("id", p.getMerchantId() + p.getExternalProductId() + p.getTagValidity());
				cv.put("tagtype", p.getTagType());
				cv.put("tagvalidity", p.getTagValidity());
				cv.put("merchantid", p.getMerchantId());
				cv.put("externalproductid", p.getExternalProductId());
				cv.put("presentationmerchantname", p.getPresentationMerchantName());
				cv.put("productname", p.getPresentationProductName());
				cv.put("productdesc", p.getPresentationProductDescription());
				// producttype receives getPresentationProductPrice(), and getAllBasketProducts
				// passes this column back as the eighth Product constructor argument.
				cv.put("producttype", p.getPresentationProductPrice());
				cv.put("productimageurl", p.getProductImageURL());
				cv.put("productcurrency", p.getCurrency());
				cv.put("productqty", quantity);
				db.insertOrThrow("shopbasket", null, cv);
			} else {
				ContentValues cv = new ContentValues();
				cv.put("productqty", quantity);
				db.update("shopbasket", cv, "id= ?",
						new String[] { p.getMerchantId() + p.getExternalProductId() + p.getTagValidity() });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same key and insert-or-replace rule as the Product overload, using the quantity the
	 * ProductBasket carries. Existence is tested with moveToNext rather than a row count.
	 */
	public void addOrUpdateBasketProduct(ProductBasket p) {
		try {
			String whereClause = "id = ?";
			Cursor c = db.query("shopbasket", null, whereClause,
					new String[] { p.getMerchantId() + p.getExternalProductId() + p.getTagValidity() }, null, null,
					null);
			boolean exists = c.moveToNext();
			c.close();
			if (!exists) {
				ContentValues cv = new ContentValues();
				cv.put("id", p.getMerchantId() + p.getExternalProductId() + p.getTagValidity());
				cv.put("tagtype", p.getTagType());
				cv.put("tagvalidity", p.getTagValidity());
				cv.put("merchantid", p.getMerchantId());
				cv.put("externalproductid", p.getExternalProductId());
				cv.put("presentationmerchantname", p.getPresentationMerchantName());
				cv.put("productname", p.getPresentationProductName());
				cv.put("productdesc", p.getPresentationProductDescription());
				cv.put("producttype", p.getPresentationProductPrice());
				cv.put("productimageurl", p.getProductImageURL());
				cv.put("productcurrency", p.getCurrency());
				cv.put("productqty", p.getQty());
				db.insertOrThrow("shopbasket", null, cv);
			} else {
				ContentValues cv = new ContentValues();
				cv.put("productqty", p.getQty());
				db.update("shopbasket", cv, "id= ?",
						new String[] { p.getMerchantId() + p.getExternalProductId() + p.getTagValidity() });

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeBasketProduct(String id) {
		// id must be the joined key stored in the id column, as carried by the ProductBasket
		// objects built in getAllBasketProducts.
		db.delete("shopbasket", "id= ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Rebuilds each Product from the stored columns in constructor order and wraps it with the row
	 * key and quantity; an empty table gives an empty list.
	 */
	public ArrayList<ProductBasket> getAllBasketProducts() {
		ArrayList<ProductBasket> listOfProduct = new ArrayList<ProductBasket>();
		try {
			Cursor cprod = db.query("shopbasket", null, null, null, null, null, null, null);
			while (cprod.moveToNext()) {
				Product p = new Product(
						cprod.getString(cprod.getColumnIndex("tagtype")),
						cprod.getString(cprod.getColumnIndex("tagvalidity")),
						cprod.getString(cprod.getColumnIndex("merchantid")),
						cprod.getString(cprod.getColumnIndex("externalproductid")),
						cprod.getString(cprod.getColumnIndex("presentationmerchantname")),
						cprod.getString(cprod.getColumnIndex("productname")),
						cprod.getString(cprod.getColumnIndex("productdesc")),
						cprod.getString(cprod.getColumnIndex("producttype")),
						cprod.getString(cprod.getColumnIndex("productimageurl")),
						cprod.getString(cprod.getColumnIndex("productcurrency")));
				ProductBasket pb = new ProductBasket(
						p,
						cprod.getString(cprod.getColumnIndex("id")),
						Integer.parseInt(cprod.getString(cprod.getColumnIndex("productqty"))));
				listOfProduct.add(pb);
			}
			cprod.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listOfProduct;
	}

	/**
	 * This method erases all rows within the shopbasket table.
	 * */
	public synchronized void deleteBasket() {
		// Clears the basket by dropping and recreating the table; the id primary key is the joined
		// product key used by both add methods.
		db.execSQL("DROP TABLE IF EXISTS shopbasket");
		db.execSQL("CREATE TABLE shopbasket ("
				+ "id TEXT PRIMARY KEY,"
				+ "tagtype TEXT,"
				+ "tagvalidity TEXT,"
				+ "merchantid TEXT,"
				+ "externalproductid TEXT,"
				+ "presentationmerchantname TEXT,"
				+ "productname TEXT,"
				+ "productdesc TEXT,"
				+ "producttype TEXT,"
				+ "productimageurl TEXT,"
				+ "productcurrency TEXT,"
				+ "productqty INTEGER);");
	}

	/**
	 * Add messages to database.
	 * 
	 * @param messages
	 *            List of InboxMessageResponse to add.
	 */
	public void addMessages(List<InboxMessageResponse> messages) {
		// Not synchronized, unlike addmessage, which the integrity probe uses.
		MessagesDatabase.addMessages(db, messages);
	}

	/**
	 * Add a message to database.
	 * 
	 * @param inbox
	 *            {@link InboxMessageResponse} object to add to database
	 */
	public synchronized boolean addmessage(InboxMessageResponse inbox) {
		// checkDatabaseIntegrity takes this boolean as proof that writes succeed.
		return MessagesDatabase.addmessage(db, inbox);
	}

	/**
	 * Get messages from database.
	 * 
	 * @param cardId
	 *            If not <code>null</code> or empty, return messages associated
	 *            to specified card id
	 * @return list of messages from database
	 */
	public synchronized List<InboxMessageResponse> getAllMessages(String cardId) {
		// checkDatabaseIntegrity calls this with null as its read probe.
		return MessagesDatabase.getAllMessages(db, cardId);
	}

	/**
	 * Remove a message from database.
	 * 
	 * @param messageId
	 *            The id of the message to remove
	 */
	public synchronized void removeMessage(String messageId) {
		MessagesDatabase.removeMessage(db, messageId);
	}

	/**
	 * Add metrics (scan and shop) in the Database
	 * 
	 * @param metrics
	 *            list of metrics to store
	 */
	public synchronized void addMetrics(List<TagReadingRequest> metrics) {
		ScanAndShopDatabase.addMetrics(db, metrics);
	}

	/**
	 * Clear metrics (scan and shop) in the Database
	 */
	public synchronized void clearMetricsDB() {
		ScanAndShopDatabase.clearMetricsDB(db);
	}

	/**
	 * Get the full list of metrics (scan and shop) in the Database
	 * 
	 * @return the full list of metrics
	 */
	public synchronized List<TagReadingRequest> getAllMetrics() {
		return ScanAndShopDatabase.getAllMetrics(db);
	}

	/**
	 * Delete the entire database
	 */
	public synchronized void deleteDB() {
		// Hands the open handle to the helper, so open() must have run first.
		dbHelper.deleteAllTables(db);
	}

	public void addBeaconEvent(String uuid, String major, String minor, Integer maxNotificationPerUser,
			Integer maxNotificationPerBeacon) {
		// Not synchronized, although getAllBeaconEvents is.
		BeaconsDatabase.addBeaconEvent(db, uuid, major, minor, maxNotificationPerUser, maxNotificationPerBeacon);
	}

	public synchronized List<BeaconDAO> getAllBeaconEvents() {
		return BeaconsDatabase.getAllBeaconEvents(db);
	}

}
