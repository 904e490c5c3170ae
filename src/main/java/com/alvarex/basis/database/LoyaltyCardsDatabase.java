/*
 * Stores loyalty cards in SQLite and rebuilds them: one row in "card" plus child rows keyed by
 * cardId in cardfeature, cardcontent, pointsinfo, cardextrainfo and cardpunchReward. addCard
 * writes the card and all its children in one transaction through the private build helpers.
 * getCard reads the row back and calls the per-table getters to refill the lists. deleteCards and
 * updateCardFeatures remove or replace rows table by table. Each builder must agree with its
 * reader on column names and encodings: some flags go in as Java booleans and come back through
 * getInt > 0, others as "true"/"false" text read with Boolean.valueOf.
 */
package com.alvarex.basis.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.utils.ListUtils;
import com.alvarex.basis.webservices.enduser.resources.CardContentFeature;
import com.alvarex.basis.webservices.enduser.resources.CardDefinitionType;
import com.alvarex.basis.webservices.enduser.resources.CardFeature;
import com.alvarex.basis.webservices.enduser.resources.CardFieldContentResponse;
import com.alvarex.basis.webservices.enduser.resources.CardTemplateExtraInfo;
import com.alvarex.basis.webservices.enduser.resources.FieldType;
import com.alvarex.basis.webservices.enduser.resources.GroupType;
import com.alvarex.basis.webservices.enduser.resources.Points;
import com.alvarex.basis.webservices.enduser.resources.PunchCardResponse;
import com.alvarex.basis.webservices.enduser.resources.PunchCardRewardResponse;

import java.util.ArrayList;
import java.util.List;

public class LoyaltyCardsDatabase {

	/**
	 * Log tag used when addCard hits a constraint failure.
	 */
	private final static String TAG = "LoyaltyCardDatabase";

	/**
	 * Method that handles the adding of a card
	 */
	public synchronized static void addCard (SQLiteDatabase db, CardInstanceDAO card) {
		// Everything up to setTransactionSuccessful is one unit: if any insert throws, the success
		// mark is skipped and endTransaction in the finally block rolls back the card row and any
		// child rows already written.
		db.beginTransaction();
		String cardID = card.getCardId();
		try {
			// insertOrThrow raises an exception on failure, unlike insert which returns -1, and
			// that is what lets the catches below abandon the whole card.
			db.insertOrThrow("card", null,	
					buildCardInstanceResponseContents(card));
			// Each child row carries the parent cardID so the getters and deleteCards can find it;
			// a null or empty list simply adds no rows.
			if (!ListUtils.isEmpty(card.getCardFeatures())) {
				for (CardContentFeature feature : card.getCardFeatures()) {
					db.insertOrThrow("cardfeature", null, buildCardFeature(cardID, feature));
				}
			}
			if(card.getCardFieldContents()!=null)
				for(CardFieldContentResponse cardFC : card.getCardFieldContents()){
					db.insertOrThrow("cardcontent", null,	
							buildCardContent(cardID, cardFC));
				}
			if(card.getPoints()!=null)
				for(Points points : card.getPoints()){
					db.insertOrThrow("pointsinfo", null,	
							buildPointsInfo(cardID, points));
				}
			if(card.getExtraInfo()!=null)
				for(CardTemplateExtraInfo extraInfo : card.getExtraInfo()){
					db.insertOrThrow("cardextrainfo", null,	
							buildCardExtraInfo(cardID, extraInfo));
				}
			
			// Rewards are stored only for punch cards; the punch image and counters themselves go
			// into the card row through buildCardInstanceResponseContents.
			if(CardDefinitionType.PUNCH_CARD_DEFINITION.equals(card.getCardDefinitionType())) {
				List<PunchCardRewardResponse> rewardResponseList = card.getPunchCardResponse().getRewards();
				if(rewardResponseList != null && !rewardResponseList.isEmpty()) {
					for(PunchCardRewardResponse reward : rewardResponseList) {
						db.insertOrThrow("cardpunchReward", null, buildPunchRewardContent(cardID, reward));
					}
				}
			}

			db.setTransactionSuccessful();
		} catch (SQLiteConstraintException e) {
			// A constraint failure, such as the schema rejecting a second row for an existing
			// card, is only logged, and the rollback leaves what was stored before unchanged.
			Log.d(TAG, "Card Already Exists");
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Looks up the cardId of a card built from the given template through the cardTemplateId
	 * column, then delegates to getCard for the full object; only the first matching row is used.
	 */
	public synchronized static CardInstanceDAO getCardUsingCardDefinitionId(SQLiteDatabase db, String cardDefinitionId) {
		String cardId = null;
		Cursor cursor = db.query("card",
				new String[] { "cardId" },
				"cardTemplateId = ?", new String[] { String.valueOf(cardDefinitionId) }, null, null, null);

		if (cursor.moveToFirst()) {
			cardId = cursor.getString(cursor
					.getColumnIndex("cardId"));
		}

		cursor.close();

		// With no match cardId stays null, and String.valueOf inside getCard turns it into the
		// text "null", so the lookup only matches a row whose id is that text and otherwise
		// returns null.
		return getCard(db, cardId);
	}

	/**
	 * Rebuilds a card from its row in "card" and fills its lists from the child tables through the
	 * getters below; returns null when no row has this cardId.
	 */
	public synchronized static CardInstanceDAO getCard (SQLiteDatabase db,String cardID) {
		CardInstanceDAO card = null; 
		Cursor c =  null;
		String whereClause = "cardId= ?";
		
		c = db.query("card", null, whereClause, new String[] { String.valueOf(cardID) }, null, null, null);
		try {
			if(c.moveToFirst()){
				card = new CardInstanceDAO();
				card.setCardId(c.getString(c.getColumnIndex("cardId")));
				card.setCardTemplateId(c.getString(c.getColumnIndex("cardTemplateId")));
				card.setCardImageId(c.getString(c.getColumnIndex("imageId")));
				card.setBarcodeImageId(c.getString(c.getColumnIndex("barcodeImageId")));
				card.setMerchantImageId(c.getString(c.getColumnIndex("merchantImageId")));
				card.setDisclaimerAgreement(c.getString(c.getColumnIndex("disclaimerAgreement")));
				card.setCardNumber(c.getString(c.getColumnIndex("cardNumber")));
				card.setBarcodeNumber(c.getString(c.getColumnIndex("barcodeNumber")));
				card.setExpirationDate(c.getString(c.getColumnIndex("expirationDate")));
				card.setProgramName(c.getString(c.getColumnIndex("programName")));
				// Flags saved with ContentValues.put(boolean) come back as integers, so any value
				// above zero means true.
				card.setNeedsMerchantValidation(c.getInt(c.getColumnIndex("needsMerchantValidation")) > 0);
				card.setTermsAndConditions(c.getString(c.getColumnIndex("termsAndConditions")));
				card.setDescription(c.getString(c.getColumnIndex("description")));
				card.setTemplateName(c.getString(c.getColumnIndex("templateName")));
				card.setMerchantName(c.getString(c.getColumnIndex("merchantName")));
				card.setMerchantPhoneNumber(c.getString(c.getColumnIndex("merchantPhoneNumber")));
				card.setMerchantUrl(c.getString(c.getColumnIndex("merchantUrl")));
				card.setNeedsSubscriberValidation(c.getInt(c.getColumnIndex("needSubscriberValidation")) > 0);
				card.setDeletedByMerchant(c.getInt(c.getColumnIndex("deletedByMerchant")) > 0);
				card.setUpdateAllowed(c.getInt(c.getColumnIndex("updateAllowed")) > 0);
				card.setFavorite(c.getInt(c.getColumnIndex("isFavorite")) > 0);
				card.setPin(c.getString(c.getColumnIndex("pin")));
				card.setRemoveForbidden(c.getInt(c.getColumnIndex("isRemovedForbidden")) > 0);
				card.setRemoveForbiddenReason(c.getString(c.getColumnIndex("removedForbiddenReason")));
				card.setCardOwnerFirstName(c.getString(c.getColumnIndex("ownerFirstName")));
				// valueOf needs the exact enum name that the builder wrote with name(); any other
				// text throws IllegalArgumentException, which the NullPointerException catch below
				// does not handle.
				card.setGroupType(GroupType.valueOf(c.getString(c.getColumnIndex("groupType"))));
				card.setSharedCard(c.getInt(c.getColumnIndex("isSharedCard")) > 0);
				card.setCardShared(c.getInt(c.getColumnIndex("isCardShared")) > 0);
				card.setShareAllowed(c.getInt(c.getColumnIndex("isShareAllowed")) > 0);
				card.setShareForbiddenCardReason(c.getString(c.getColumnIndex("shareForbiddenReason")));
				card.setUnshareCardAllowed(c.getInt(c.getColumnIndex("isUnshareAllowed")) > 0);
				card.setUnshareForbiddenCardReason(c.getString(c.getColumnIndex("unshareForbiddenReason")));
				card.setKeywords(c.getString(c.getColumnIndex("keywords")));
				card.setCardDefinitionType(CardDefinitionType.valueOf(c.getString(c.getColumnIndex("cardDefinitionType"))));
				// These two flags were saved as text; Boolean.valueOf gives true only for "true"
				// in any letter case, so a null column reads as false.
				card.setExpired(Boolean.valueOf(c.getString(c.getColumnIndex("isExpired"))));
				card.setShowCardNumberSpaces(Boolean.valueOf(c.getString(c.getColumnIndex("showCardNumberSpaces"))));
				card.setCardFeatures(getCardFeatures(db, cardID));
				card.setPoints(getCardPoints(db, cardID));
				card.setCardFieldContents(getCardFieldContents(db, cardID));
				card.setExtraInfo(getCardExtraInfo(db, cardID));

				// Punch data is read only for punch cards, matching addCard; the counters were
				// stored as text, so Integer.valueOf parses them back, e.g. "10" becomes 10.
				if(CardDefinitionType.PUNCH_CARD_DEFINITION.equals(card.getCardDefinitionType())){
					PunchCardResponse punchCard = new PunchCardResponse();
					punchCard.setImageId(c.getString(c.getColumnIndex("punchImageId")));
					punchCard.setTotalNumberEvents(Integer.valueOf(c.getString(c.getColumnIndex("totalNumberEvents"))));
					punchCard.setCurrentNumberOfPunches(Integer.valueOf(c.getString(c.getColumnIndex("currentNumberOfPunches"))));
					punchCard.setRewards(getCardPunchRewards(db, cardID));
					card.setPunchCardResponse(punchCard);
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor even when the mapping throws.
			c.close();
		}
		
		return card;
	}
	
	/**
	 * Builds one Points entry per pointsinfo row of the card, in query order, and returns an empty
	 * list when there are none.
	 */
	public synchronized static List<Points> getCardPoints (SQLiteDatabase db,String cardID) {
		List<Points> pointsList = new ArrayList<Points>();
		Cursor c = null;
		String whereClause = "cardId= ?";
		
		c = db.query("pointsinfo", null, whereClause, new String[] { String.valueOf(cardID) }, null, null, null);
		while(c.moveToNext()){
			Points points = new Points();
			points.setPoints(c.getLong(c.getColumnIndex("points")));
			points.setExpirationDate(c.getString(c.getColumnIndex("expirationdate")));
			points.setExpired(Boolean.valueOf(c.getString(c.getColumnIndex("isexpired"))));
			pointsList.add(points);
		}
		c.close();
		
		return pointsList;
	}
	
	/**
	 * Same pattern as getCardPoints, for the label/value pairs in cardextrainfo.
	 */
	public synchronized static List<CardTemplateExtraInfo> getCardExtraInfo (SQLiteDatabase db,String cardID) {
		List<CardTemplateExtraInfo> extraInfoList = new ArrayList<CardTemplateExtraInfo>();
		Cursor c = null;
		String whereClause = "cardId= ?";

		c = db.query("cardextrainfo", null, whereClause, new String[] { String.valueOf(cardID) }, null, null, null);
		while(c.moveToNext()){
			CardTemplateExtraInfo extraInfo = new CardTemplateExtraInfo();
			extraInfo.setLabel(c.getString(c.getColumnIndex("label")));
			extraInfo.setValue(c.getString(c.getColumnIndex("value")));
			extraInfoList.add(extraInfo);
		}
		c.close();

		return extraInfoList;
	}
	
	public synchronized static List<CardFieldContentResponse> getCardFieldContents (SQLiteDatabase db,String cardID) {
		List<CardFieldContentResponse> cardContents = new ArrayList<CardFieldContentResponse>();
		Cursor c = null;
		String whereClause = "cardId= ?";
		
		c = db.query("cardcontent", null, whereClause, new String[] { String.valueOf(cardID) }, null, null, null);
		while(c.moveToNext()){
			CardFieldContentResponse cardContent = new CardFieldContentResponse();
			cardContent.setId(c.getString(c.getColumnIndex("id")));
			// type must hold a FieldType constant name, as written by buildCardContent.
			cardContent.setType(FieldType.valueOf(c.getString(c.getColumnIndex("type"))));
			cardContent.setName(c.getString(c.getColumnIndex("name")));
			cardContent.setContent(c.getString(c.getColumnIndex("content")));
			cardContents.add(cardContent);
		}
		c.close();
		
		return cardContents;
	}
	
	public synchronized static List<PunchCardRewardResponse> getCardPunchRewards (SQLiteDatabase db,String cardID) {
		List<PunchCardRewardResponse> rewards = new ArrayList<PunchCardRewardResponse>();
		Cursor c = null;
		String whereClause = "cardId= ?";
		
		c = db.query("cardpunchReward", null, whereClause, new String[] { String.valueOf(cardID) }, null, null, null);
		while(c.moveToNext()){
			PunchCardRewardResponse reward = new PunchCardRewardResponse();
			// position, isAchieved and isRedeemed were stored as text and are parsed back here; a
			// non-numeric position makes Integer.valueOf throw NumberFormatException.
			reward.setRewardPosition(Integer.valueOf(c.getString(c.getColumnIndex("position"))));
			reward.setTitle(c.getString(c.getColumnIndex("title")));
			reward.setDescription(c.getString(c.getColumnIndex("description")));
			reward.setAchieved(Boolean.valueOf(c.getString(c.getColumnIndex("isAchieved"))));
			reward.setRedeemed(Boolean.valueOf(c.getString(c.getColumnIndex("isRedeemed"))));
			reward.setCode(c.getString(c.getColumnIndex("code")));
			reward.setBarcodeImageId(c.getString(c.getColumnIndex("barcodeId")));
			rewards.add(reward);
		}
		c.close();
		
		return rewards;
	}

	public synchronized static List<CardContentFeature> getCardFeatures(SQLiteDatabase db, String cardId) {
		List<CardContentFeature> result = new ArrayList<CardContentFeature>();
		Cursor cursor = null;
		String whereClause = "cardId= ?";
		cursor = db.query("cardfeature", null,
				whereClause, new String[] { String.valueOf(cardId) }, null, null, null);
		while (cursor.moveToNext()) {
			CardContentFeature feature = new CardContentFeature();
			// Each name must be a CardFeature constant name as buildCardFeature writes it, and
			// hasContent is the text form of a boolean.
			feature.setFeature(CardFeature.valueOf(cursor.getString(cursor
					.getColumnIndex("name"))));
			feature.setHasContents(Boolean.valueOf(cursor.getString(cursor
					.getColumnIndex("hasContent"))));
			result.add(feature);
		}
		cursor.close();
		return result;
	}

	/**
	 * Replaces a card's features by deleting all its cardfeature rows and then inserting the new
	 * list, both in one transaction. A null or empty list leaves the card with no features. If an
	 * insert throws, the success mark is skipped, so endTransaction rolls back and the previous
	 * features remain.
	 */
	public synchronized static void updateCardFeatures(SQLiteDatabase db,
			String cardId, List<CardContentFeature> features) {
		db.beginTransaction();

		try {
			db.delete(
					"cardfeature",
					"cardId = ?",
					new String[] { String.valueOf(cardId) });
			if (!ListUtils.isEmpty(features)) {
				for (CardContentFeature feature : features) {
					db.insertOrThrow("cardfeature",
							null, buildCardFeature(cardId, feature));
				}
			}

			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		db.endTransaction();
	}

	/**
	 * Deletes the cards matching the given where clause, together with their
	 * contents, points, extra info, punch rewards and features.
	 */
	public synchronized static void deleteCards(SQLiteDatabase db, String whereClause) {
		// whereClause is applied unchanged to all six tables with no bind arguments. It must
		// therefore be complete text and name only columns every table has, such as cardId.
		db.beginTransaction();

		try {
			db.delete("card", whereClause, null);
			db.delete("cardcontent", whereClause, null);
			db.delete("pointsinfo", whereClause, null);
			db.delete("cardextrainfo", whereClause, null);
			db.delete("cardpunchReward", whereClause, null);
			db.delete("cardfeature", whereClause, null);

			// Reached only if every delete succeeded; otherwise endTransaction rolls back all six
			// deletes.
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		db.endTransaction();
	}

	/**
	 * Maps each card field to a column of the card row; getCard reads each one back by the same
	 * name.
	 */
	private static ContentValues buildCardInstanceResponseContents(CardInstanceDAO card) {
		ContentValues cv = new ContentValues();

		cv.put( "cardId", card.getCardId());
		cv.put( "cardTemplateId", card.getCardTemplateId());
		cv.put( "imageId", card.getCardImageId());
		cv.put( "barcodeImageId", card.getBarcodeImageId());
		cv.put( "merchantImageId", card.getMerchantImageId());
		cv.put( "disclaimerAgreement", card.getDisclaimerAgreement());
		cv.put( "cardNumber", card.getCardNumber());
		cv.put( "barcodeNumber", card.getBarcodeNumber());
		cv.put( "expirationDate", card.getExpirationDate());
		cv.put( "programName", card.getProgramName());
		cv.put( "needsMerchantValidation", card.isNeedsMerchantValidation());
		cv.put( "termsAndConditions", card.getTermsAndConditions());
		cv.put( "description", card.getDescription());
		cv.put( "templateName", card.getTemplateName());
		cv.put( "merchantName", card.getMerchantName());
		cv.put( "merchantPhoneNumber", card.getMerchantPhoneNumber());
		cv.put( "merchantUrl", card.getMerchantUrl());
		cv.put( "needSubscriberValidation", card.isNeedsSubscriberValidation());
		cv.put( "deletedByMerchant", card.isDeletedByMerchant());
		cv.put( "updateAllowed", card.isUpdateAllowed());
		cv.put( "isFavorite", card.isFavorite());
		cv.put( "pin", card.getPin());
		cv.put( "isRemovedForbidden", card.isRemoveForbidden());
		cv.put( "removedForbiddenReason", card.getRemoveForbiddenReason());
		cv.put( "ownerFirstName", card.getCardOwnerFirstName());
		// Enums are stored by name() so getCard can restore them with valueOf; a null group or
		// definition type would throw here.
		cv.put( "groupType", card.getGroupType().name());
		cv.put( "isSharedCard", card.isSharedCard());
		cv.put( "isCardShared", card.isCardShared());
		cv.put( "isShareAllowed", card.isShareAllowed());
		cv.put( "shareForbiddenReason", card.getShareForbiddenCardReason());
		cv.put( "isUnshareAllowed", card.isUnshareCardAllowed());
		cv.put( "unshareForbiddenReason", card.getUnshareForbiddenCardReason());
		cv.put( "keywords", card.getKeywords());
		cv.put( "cardDefinitionType", card.getCardDefinitionType().name());
		// These go in as text to match getCard's Boolean.valueOf reads, while the plain boolean
		// puts above are read back with getInt.
		cv.put( "isExpired", String.valueOf(card.isExpired()));
		cv.put( "showCardNumberSpaces", String.valueOf(card.isShowCardNumberSpaces()));
		// Punch columns are filled only when a punch response exists; otherwise they are left out
		// of the row, and getCard reads them only for punch cards.
		if(card.getPunchCardResponse() != null) {
			cv.put( "punchImageId", card.getPunchCardResponse().getImageId());
			cv.put( "totalNumberEvents", String.valueOf(card.getPunchCardResponse().getTotalNumberEvents()));
			cv.put( "currentNumberOfPunches", String.valueOf(card.getPunchCardResponse().getCurrentNumberOfPunches()));
		}
		return cv;
	}

	/**
	 * points is read back with getLong and isexpired as boolean text, so this pairs with
	 * getCardPoints.
	 */
	private static ContentValues buildPointsInfo(String cardId, Points points){
		ContentValues cv = new ContentValues();

		cv.put( "cardId", cardId);
		cv.put( "points", points.getPoints());
		cv.put( "expirationdate", points.getExpirationDate());
		cv.put( "isexpired", String.valueOf(points.isExpired()));
		
		return cv;
	}

	private static ContentValues buildCardExtraInfo(String cardId, CardTemplateExtraInfo extraInfo){
		ContentValues cv = new ContentValues();

		cv.put( "cardId", cardId);
		cv.put( "label", extraInfo.getLabel());
		cv.put( "value", extraInfo.getValue());

		return cv;
	}

	private static ContentValues buildCardContent(String cardId, CardFieldContentResponse cardFC){
		ContentValues cv = new ContentValues();

		cv.put( "cardId", cardId);
		cv.put( "id", cardFC.getId());
		cv.put( "type", cardFC.getType().name());
		cv.put( "name", cardFC.getName());
		cv.put( "content", cardFC.getContent());
		
		return cv;
	}

	private static ContentValues buildCardFeature(String cardId, CardContentFeature feature) {
		ContentValues cv = new ContentValues();

		cv.put( "cardId", cardId);
		cv.put( "name", feature.getFeature().name());
		cv.put( "hasContent", String.valueOf(feature.isHasContents()));

		return cv;
	}

	/**
	 * position and both flags are stored as text; getCardPunchRewards parses them back with
	 * Integer.valueOf and Boolean.valueOf.
	 */
	private static ContentValues buildPunchRewardContent(String cardId, PunchCardRewardResponse reward){
		ContentValues cv = new ContentValues();
		
		cv.put( "cardId", cardId);
		cv.put( "position", String.valueOf(reward.getRewardPosition()));
		cv.put( "title", reward.getTitle());
		cv.put( "description", reward.getDescription());
		cv.put( "isAchieved", String.valueOf(reward.isAchieved()));
		cv.put( "isRedeemed", String.valueOf(reward.isRedeemed()));
		cv.put( "code", reward.getCode());
		cv.put( "barcodeId", reward.getBarcodeImageId());

		return cv;
	}

}
