/*
 * Defines the local SQLite schema as table-name and column-name constants, plus CREATE TABLE
 * strings built from those constants, and handles the SQLiteOpenHelper lifecycle. onCreate runs
 * each CREATE string on a new database. onUpgrade and onDowngrade issue no statements on the
 * tables. Instead they fill a DatabaseUpdateDAO and pass it to
 * ApplicationUpdateStorage.markUpdate, and for upgrades from versions below 24 it carries login
 * details and a PIN read from a legacy User table. deleteAllTables empties every table that
 * onCreate creates, then compacts the file. Several column constants share a value such as cardId,
 * uid or description, so a column name identifies a column only together with its table.
 */
package com.alvarex.basis.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvarex.basis.update.ApplicationUpdateStorage;
import com.alvarex.basis.update.DatabaseUpdateDAO;
import com.alvarex.basis.utils.LogRescuerUtil;
import com.alvarex.basis.utils.LogUtils;
import com.alvarex.basis.webservices.enduser.resources.OAuthAuthorizationRequest;

/**
 * SQLiteOpenHelper subclass: the framework decides which callback to run by comparing the stored
 * schema version with the version given to the constructor, and runs it the first time a readable
 * or writable database is requested.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * The version argument drives the callbacks. For a new file onCreate runs. With a stored
     * version of 23 and a version argument of 30, onUpgrade runs with 23 and 30. With a stored
     * version higher than the argument, onDowngrade runs.
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Tag passed with every LogRescuerUtil and LogUtils entry written by this class.
     */
    private static String TAG = "DBOpenHelper";

    /*
     * Table names
     */

    public static final String TABLE_CARD = "card";
    /**
     * SQLite treats table names case-insensitively, so cardpunchReward also matches a query that
     * spells it in lower case. Every name in this list is created in onCreate and cleared in
     * deleteAllTables.
     */
    public static final String TABLE_CARD_EXTRAINFO = "cardextrainfo";
    public static final String TABLE_CARD_PUNCH_REWARD = "cardpunchReward";
    public static final String TABLE_CARD_FEATURE = "cardfeature";
    public static final String TABLE_IMAGE = "image";
    public static final String TABLE_COUPON = "coupon";
    public static final String TABLE_CARDCOUPONS = "cardcoupons";
    public static final String TABLE_MESSAGE = "messages";
    public static final String TABLE_OFFERLOCATION = "couponofferlocation";
    public static final String TABLE_CARDCONTENT = "cardcontent";
    public static final String TABLE_POINTSINFO = "pointsinfo";
    public static final String TABLE_BEACONS_EVENTS = "beaconslog";
    public static final String TABLE_SHOP_BASKET = "shopbasket";
    public static final String TABLE_METRICS = "metrics";

    /*
     * Card table fields
     */
    public static final String TABLE_CARD_ID = "cardId";
    /**
     * cardId is the TEXT primary key of card, so inserting a second row with the same cardId
     * violates the key. The extra info, punch reward, feature, content, points, card-coupon and
     * message tables each hold their own cardId column, but no foreign key ties them to card rows.
     */
    public static final String TABLE_CARD_TEMPLATE_ID = "cardTemplateId";
    public static final String TABLE_CARD_IMAGE_ID = "imageId";
    public static final String TABLE_CARD_BARCODE_IMAGE_ID = "barcodeImageId";
    public static final String TABLE_CARD_MERCHANT_IMAGE_ID = "merchantImageId";
    public static final String TABLE_CARD_PUNCH_IMAGE_ID = "punchImageId";
    public static final String TABLE_CARD_DISCLAIMER_AGREEMENT = "disclaimerAgreement";
    public static final String TABLE_CARD_NUMBER = "cardNumber";
    public static final String TABLE_CARD_BARCODE_NUMBER = "barcodeNumber";
    public static final String TABLE_CARD_EXPIRATION_DATE = "expirationDate";
    public static final String TABLE_CARD_PROGRAM_NAME = "programName";
    /**
     * Columns declared NUMERIC take numeric affinity; a Boolean put through ContentValues is bound
     * as 1 or 0 and read back with getInt.
     */
    public static final String TABLE_CARD_NEEDS_MERCHANT_VALIDATION = "needsMerchantValidation";
    public static final String TABLE_CARD_TERMS_AND_CONDITIONS = "termsAndConditions";
    public static final String TABLE_CARD_DESCRIPTION = "description";
    public static final String TABLE_CARD_TEMPLATE_NAME = "templateName";
    public static final String TABLE_CARD_MERCHANT_NAME = "merchantName";
    public static final String TABLE_CARD_MERCHANT_PHONE_NUMBER = "merchantPhoneNumber";
    public static final String TABLE_CARD_NEEDS_SUBSCRIBER_VALIDATION = "needSubscriberValidation";
    public static final String TABLE_CARD_DELETED_BY_MERCHANT = "deletedByMerchant";
    public static final String TABLE_CARD_UPDATE_ALLOWED = "updateAllowed";
    public static final String TABLE_CARD_MERCHANT_URL = "merchantUrl";
    public static final String TABLE_CARD_IS_FAVORITE = "isFavorite";
    public static final String TABLE_CARD_PIN = "pin";
    public static final String TABLE_CARD_REMOVED_FORBIDDEN = "isRemovedForbidden";
    public static final String TABLE_CARD_REMOVED_FORBIDDEN_REASON = "removedForbiddenReason";
    public static final String TABLE_CARD_OWNER_FIRST_NAME = "ownerFirstName";
    public static final String TABLE_CARD_GROUP_TYPE = "groupType";
    public static final String TABLE_CARD_IS_SHARED_CARD = "isSharedCard";
    public static final String TABLE_CARD_IS_CARD_SHARED = "isCardShared";
    public static final String TABLE_CARD_SHARE_ALLOWED = "isShareAllowed";
    public static final String TABLE_CARD_SHARE_FORBIDDEN_REASON = "shareForbiddenReason";
    public static final String TABLE_CARD_UNSHARE_ALLOWED = "isUnshareAllowed";
    public static final String TABLE_CARD_UNSHARE_FORBIDDEN_REASON = "unshareForbiddenReason";
    public static final String TABLE_CARD_KEYWORDS = "keywords";
    public static final String TABLE_CARD_DEFINITION_TYPE = "cardDefinitionType";
    /**
     * These columns are declared TEXT, so a number written here is stored as text: writing 1
     * stores '1', and it must be read back with getString or converted.
     */
    public static final String TABLE_CARD_IS_EXPIRED = "isExpired";
    public static final String TABLE_CARD_SHOW_CARD_NUMBER_SPACES = "showCardNumberSpaces";
    public static final String TABLE_CARD_PUNCH_TOTAL_NUMBER_EVENTS = "totalNumberEvents";
    public static final String TABLE_CARD_PUNCH_CURRENT_NUMBER_PUNCHES = "currentNumberOfPunches";
    /*
     * Card extra info fields
     */
    public static final String TABLE_CARD_EXTRAINFO_UID = "uid";
    public static final String TABLE_CARD_EXTRAINFO_CARD_ID = "cardId";
    public static final String TABLE_CARD_EXTRAINFO_LABEL = "label";
    public static final String TABLE_CARD_EXTRAINFO_VALUE = "value";

    /*
     * Card punch reward fields
     */
    public static final String TABLE_CARD_PUNCH_REWARD_UID = "uid";
    /**
     * One row per reward slot of a punch card, keyed by uid; position, the achieved and redeemed
     * flags and the barcode id are all stored as TEXT.
     */
    public static final String TABLE_CARD_PUNCH_REWARD_CARD_ID = "cardId";
    public static final String TABLE_CARD_PUNCH_REWARD_POSITION = "position";
    public static final String TABLE_CARD_PUNCH_REWARD_TITLE = "title";
    public static final String TABLE_CARD_PUNCH_REWARD_DESCRIPTION = "description";
    public static final String TABLE_CARD_PUNCH_REWARD_IS_ACHIEVED = "isAchieved";
    public static final String TABLE_CARD_PUNCH_REWARD_CODE = "code";
    public static final String TABLE_CARD_PUNCH_REWARD_IS_REDEEMED = "isRedeemed";
    public static final String TABLE_CARD_PUNCH_REWARD_BARCODE_ID = "barcodeId";

    /*
     * Card feature fields
     */
    public static final String TABLE_CARD_FEATURE_UID = "uid";
    /**
     * Named features of a card with a hasContent flag kept as TEXT; several rows may share one
     * cardId.
     */
    public static final String TABLE_CARD_FEATURE_CARD_ID = "cardId";
    public static final String TABLE_CARD_FEATURE_NAME = "name";
    public static final String TABLE_CARD_FEATURE_HAS_CONTENT = "hasContent";

    /*
     * Card contents fields
     */
    public static final String TABLE_CARDCONTENT_ID = "id";
    public static final String TABLE_CARDCONTENT_CARD_ID = "cardId";
    public static final String TABLE_CARDCONTENT_TYPE = "type";
    public static final String TABLE_CARDCONTENT_NAME = "name";
    public static final String TABLE_CARDCONTENT_CONTENT = "content";
    public static final String TABLE_CARDCONTENT_UID = "uid";

    /*
     * Card's points table
     */
    public static final String TABLE_POINTSINFO_CARD_ID = "cardId";
    /**
     * Points entries per card; points is the only INTEGER column here, so arithmetic in SQL works
     * on it directly, while the expiry date and flag are TEXT.
     */
    public static final String TABLE_POINTSINFO_POINTS = "points";
    public static final String TABLE_POINTSINFO_EXPIRATION_DATE = "expirationdate";
    public static final String TABLE_POINTSINFO_IS_EXPIRED = "isexpired";
    public static final String TABLE_POINTSINFO_UID = "uid";

    /*
     * Shop Basket table
     */
    public static final String TABLE_SHOP_BASKET_PRODUCT_ID = "id";
    /**
     * Shop basket rows are keyed by the TEXT id; productqty is the only INTEGER column, and every
     * other value, price included, is stored as text.
     */
    public static final String TABLE_SHOP_BASKET_TAG_TYPE = "tagtype";
    public static final String TABLE_SHOP_BASKET_TAG_VALIDITY = "tagvalidity";
    public static final String TABLE_SHOP_BASKET_MERCHANT_ID = "merchantid";
    public static final String TABLE_SHOP_BASKET_EXTERNAL_PRODUCT_ID = "externalproductid";
    public static final String TABLE_SHOP_BASKET_PRESENTATION_MERCHANT_NAME = "presentationmerchantname";
    public static final String TABLE_SHOP_BASKET_PRODUCT_NAME = "productname";
    public static final String TABLE_SHOP_BASKET_PRODUCT_DESCRIPTION = "productdesc";
    public static final String TABLE_SHOP_BASKET_PRODUCT_PRICE = "producttype";
    public static final String TABLE_SHOP_BASKET_PRODUCT_IMAGE_URL = "productimageurl";
    public static final String TABLE_SHOP_BASKET_PRODUCT_CURRENCY = "productcurrency";
    public static final String TABLE_SHOP_BASKET_PRODUCT_QTY = "productqty";


    public static final String TABLE_CARDCOUPONS_ID = "id";
    public static final String TABLE_CARDCOUPONS_CARD_ID = "cardId";
    public static final String TABLE_CARDCOUPONS_COUPON_ID = "couponId";

    /*
     * Message table
     */
    public static final String TABLE_MESSAGE_ID = "id";
    /**
     * Messages are keyed by a TEXT id; isTemporary is NUMERIC while the read flag and sent date
     * are TEXT.
     */
    public static final String TABLE_MESSAGE_CARD_ID = "cardId";
    public static final String TABLE_MESSAGE_SUBJECT = "title";
    public static final String TABLE_MESSAGE_MESSAGE = "body";
    public static final String TABLE_MESSAGE_UNREAD = "read";
    public static final String TABLE_MESSAGE_CREATION_DATE = "sentDate";
    public static final String TABLE_MESSAGE_IMAGE_ID = "imageId";
    public static final String TABLE_MESSAGE_CARD_IMAGE_ID = "cardimageId";
    public static final String TABLE_MESSAGE_IS_TEMPORARY = "isTemporary";
    public static final String TABLE_MESSAGE_TYPE = "type";

    /*
     * Coupon table
     */
    public static final String TABLE_COUPON_INSTANCE_ID = "instanceid";
    /**
     * Coupons are keyed by the TEXT instanceid, and every other coupon column, prices and flags
     * included, is declared TEXT.
     */
    public static final String TABLE_COUPON_PROVIDER_NAME = "providername";
    public static final String TABLE_COUPON_TEMPLATE_ID = "templateid";
    public static final String TABLE_COUPON_ISSUERNAME = "issuername";
    public static final String TABLE_COUPON_TITLE = "title";
    public static final String TABLE_COUPON_VALIDFROM = "validfrom";
    public static final String TABLE_COUPON_VALIDUNTIL = "validuntil";
    public static final String TABLE_COUPON_IMAGE_ID = "imageId";
    public static final String TABLE_COUPON_BARCODE_IMAGE_ID = "barcodeImageId";
    public static final String TABLE_COUPON_PREMIUM = "premium";
    public static final String TABLE_COUPON_EXPIRED = "expired";
    public static final String TABLE_COUPON_NEARTOEXPIRE = "neartoexpire"; // is the near to expire coupon.
    public static final String TABLE_COUPON_INITIALPRICE = "initialprice";
    public static final String TABLE_COUPON_FINALPRICE = "finalprice";
    public static final String TABLE_COUPON_CURRENCYCODE = "currencycode";
    public static final String TABLE_COUPON_DESCRIPTION = "description";
    public static final String TABLE_COUPON_TEMPLATE_TYPE = "templatetype";
    public static final String TABLE_COUPON_CONDITIONS = "conditions";
    public static final String TABLE_COUPON_REDEEMCODE = "redeemcode";
    public static final String TABLE_COUPON_INSTANCE_TYPE = "instancetype";
    public static final String TABLE_COUPON_URL = "url";
    public static final String TABLE_COUPON_CANCEL = "cancel";
    public static final String TABLE_COUPON_CANCELMESSAGE = "cancelmessage";
    public static final String TABLE_COUPON_REDEEMED = "redeemed";
    public static final String TABLE_COUPON_USED = "used";

    /*
     * Coupon offers locations
     */
    public static final String TABLE_OFFER_LOCATION_INSTANCE_ID = "instanceid";
    public static final String TABLE_OFFERLOCATION_ID = "id";
    public static final String TABLE_OFFERLOCATION_LATITUDE = "latitude";
    public static final String TABLE_OFFERLOCATION_LONGITUDE = "longitude";
    public static final String TABLE_OFFERLOCATION_LOCALID = "localid";
    public static final String TABLE_OFFERLOCATION_ADDRESS = "address";
    public static final String TABLE_OFFERLOCATION_CITY = "city";
    public static final String TABLE_OFFERLOCATION_POSTALCODE = "postalcode";
    public static final String TABLE_OFFERLOCATION_COUNTRY = "country";
    public static final String TABLE_OFFERLOCATION_PHONE = "phone";
    public static final String TABLE_OFFERLOCATION_DESCRIPTION = "description";

    /*
     *  Images table
     */
    public static final String TABLE_IMAGE_AREA = "area";
    /**
     * Image rows are keyed by uid; imageId is not declared unique, so several rows may share one
     * imageId, for example with different area values.
     */
    public static final String TABLE_IMAGE_SYSTEM_NAME = "imageSystemName";
    public static final String TABLE_IMAGE_LAST_TOUCH = "lastTouch";
    public static final String TABLE_IMAGE_ID = "imageId";
    public static final String TABLE_IMAGE_UID = "uid";

    /*
     * Records beacons
     */
    public static final String TABLE_BEACONS_ID = "beaconId";
    public static final String TABLE_BEACONS_UUID = "uuid";
    public static final String TABLE_BEACONS_MINOR = "minor";
    public static final String TABLE_BEACONS_MAJOR = "major";
    public static final String TABLE_BEACONS_DATE_TIME = "datetime";
    public static final String TABLE_BEACONS_MAX_NOTIFICATION_PER_USER = "maxNotificationsPerUser";
    public static final String TABLE_BEACONS_MAX_NOTIFICATIONS_PER_BEACON = "maxNotificationsPerBeacon";

    /*
     * Metrics table
     */
    public static final String TABLE_METRICS_ID = "id";
    /**
     * Metrics rows are keyed by a TEXT id; readings and the expiry date are stored as text.
     */
    public static final String TABLE_METRICS_EXTERNAL_MERCHANT_ID = "externalMerchantId";
    public static final String TABLE_METRICS_PRODUCT_ID = "productId";
    public static final String TABLE_METRICS_EXPIRATION_DATE = "expirationDate";
    public static final String TABLE_METRICS_READINGS = "readings";

    /*
     * Create statements
     */
    public static final String tableCard = "CREATE TABLE " + TABLE_CARD + " ("
            + TABLE_CARD_ID + " TEXT PRIMARY KEY,"
            + TABLE_CARD_TEMPLATE_ID + " TEXT,"
            + TABLE_CARD_IMAGE_ID + " TEXT,"
            + TABLE_CARD_BARCODE_IMAGE_ID + " TEXT,"
            + TABLE_CARD_MERCHANT_IMAGE_ID + " TEXT,"
            + TABLE_CARD_DISCLAIMER_AGREEMENT + " TEXT,"
            + TABLE_CARD_NUMBER + " TEXT,"
            + TABLE_CARD_BARCODE_NUMBER + " TEXT,"
            + TABLE_CARD_EXPIRATION_DATE + " TEXT,"
            + TABLE_CARD_PROGRAM_NAME + " TEXT,"
            + TABLE_CARD_NEEDS_MERCHANT_VALIDATION + " NUMERIC,"
            + TABLE_CARD_TERMS_AND_CONDITIONS + " TEXT,"
            + TABLE_CARD_DESCRIPTION + " TEXT,"
            + TABLE_CARD_TEMPLATE_NAME + " TEXT,"
            + TABLE_CARD_MERCHANT_NAME + " TEXT,"
            + TABLE_CARD_MERCHANT_PHONE_NUMBER + " TEXT,"
            + TABLE_CARD_NEEDS_SUBSCRIBER_VALIDATION + " NUMERIC,"
            + TABLE_CARD_DELETED_BY_MERCHANT + " NUMERIC,"
            + TABLE_CARD_UPDATE_ALLOWED + " NUMERIC,"
            + TABLE_CARD_MERCHANT_URL + " TEXT,"
            + TABLE_CARD_IS_FAVORITE + " NUMERIC,"
            + TABLE_CARD_PIN + " TEXT,"
            + TABLE_CARD_REMOVED_FORBIDDEN + " NUMERIC,"
            + TABLE_CARD_REMOVED_FORBIDDEN_REASON + " TEXT,"
            + TABLE_CARD_OWNER_FIRST_NAME + " TEXT,"
            + TABLE_CARD_GROUP_TYPE + " TEXT,"
            + TABLE_CARD_IS_SHARED_CARD + " NUMERIC,"
            + TABLE_CARD_IS_CARD_SHARED + " NUMERIC,"
            + TABLE_CARD_SHARE_ALLOWED + " NUMERIC,"
            + TABLE_CARD_SHARE_FORBIDDEN_REASON + " TEXT,"
            + TABLE_CARD_UNSHARE_ALLOWED + " NUMERIC,"
            + TABLE_CARD_UNSHARE_FORBIDDEN_REASON + " TEXT,"
            + TABLE_CARD_KEYWORDS + " TEXT,"
            + TABLE_CARD_DEFINITION_TYPE + " TEXT,"
            + TABLE_CARD_IS_EXPIRED + " TEXT,"
            + TABLE_CARD_SHOW_CARD_NUMBER_SPACES + " TEXT,"
            + TABLE_CARD_PUNCH_IMAGE_ID + " TEXT,"
            + TABLE_CARD_PUNCH_TOTAL_NUMBER_EVENTS + " TEXT,"
            + TABLE_CARD_PUNCH_CURRENT_NUMBER_PUNCHES + " TEXT"
            + ");";
    /**
     * Each CREATE string is assembled from the column constants in the order written. That order
     * is the column order returned by a query that asks for all columns. None uses IF NOT EXISTS,
     * so running one against a database that already has the table throws SQLiteException.
     */
    private static final String tableCardContent = "CREATE TABLE " + TABLE_CARDCONTENT + " ("
            + TABLE_CARDCONTENT_UID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + TABLE_CARDCONTENT_ID + " INTEGER,"
            + TABLE_CARDCONTENT_TYPE + " TEXT,"
            + TABLE_CARDCONTENT_CARD_ID + " TEXT KEY,"
            + TABLE_CARDCONTENT_NAME + " TEXT,"
            + TABLE_CARDCONTENT_CONTENT + " TEXT"
            + ");";
    /**
     * Points table: uid is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite never reuses a uid, even
     * after rows are deleted.
     */
    private static final String tableCardPoints = "CREATE TABLE " + TABLE_POINTSINFO + " ("
            + TABLE_POINTSINFO_UID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + TABLE_POINTSINFO_CARD_ID + " TEXT KEY,"
            + TABLE_POINTSINFO_POINTS + " INTEGER,"
            + TABLE_POINTSINFO_EXPIRATION_DATE + " TEXT,"
            + TABLE_POINTSINFO_IS_EXPIRED + " TEXT"
            + ");";
    /**
     * Extra info table: one row per label, with the owning card named in cardId.
     */
    private static final String tableCardExtraInfo = "CREATE TABLE " + TABLE_CARD_EXTRAINFO + " ("
            + TABLE_CARD_EXTRAINFO_UID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + TABLE_CARD_EXTRAINFO_CARD_ID + " TEXT KEY,"
            + TABLE_CARD_EXTRAINFO_LABEL + " TEXT,"
            + TABLE_CARD_EXTRAINFO_VALUE + " TEXT"
            + ");";
    /**
     * Punch reward table: the column order here differs from the constant order, because
     * isRedeemed comes before code.
     */
    private static final String tableCardPunchReward = "CREATE TABLE " + TABLE_CARD_PUNCH_REWARD + " ("
            + TABLE_CARD_PUNCH_REWARD_UID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + TABLE_CARD_PUNCH_REWARD_CARD_ID + " TEXT KEY,"
            + TABLE_CARD_PUNCH_REWARD_POSITION + " TEXT,"
            + TABLE_CARD_PUNCH_REWARD_TITLE + " TEXT,"
            + TABLE_CARD_PUNCH_REWARD_DESCRIPTION + " TEXT,"
            + TABLE_CARD_PUNCH_REWARD_IS_ACHIEVED + " TEXT,"
            + TABLE_CARD_PUNCH_REWARD_IS_REDEEMED + " TEXT,"
            + TABLE_CARD_PUNCH_REWARD_CODE + " TEXT,"
            + TABLE_CARD_PUNCH_REWARD_BARCODE_ID + " TEXT"
            + ");";

    /**
     * Feature table: uid is the key, and cardId, name and hasContent are plain text columns.
     */
    private static final String tableCardFeature = "CREATE TABLE " + TABLE_CARD_FEATURE + " ("
            + TABLE_CARD_FEATURE_UID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + TABLE_CARD_FEATURE_CARD_ID + " TEXT KEY,"
            + TABLE_CARD_FEATURE_NAME + " TEXT,"
            + TABLE_CARD_FEATURE_HAS_CONTENT + " TEXT"
            + ");";

    /**
     * Image table: lastTouch is TEXT, so any ordering by it compares strings rather than numbers.
     */
    private static final String tableImage = "CREATE TABLE " + TABLE_IMAGE + " ("
            + TABLE_IMAGE_UID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + TABLE_IMAGE_ID + " TEXT KEY,"
            + TABLE_IMAGE_AREA + " TEXT,"
            + TABLE_IMAGE_SYSTEM_NAME + " TEXT,"
            + TABLE_IMAGE_LAST_TOUCH + " TEXT"
            + ");";

    /**
     * Beacon log table: the two maximum-notification columns are INTEGER, and the beacon
     * identifiers uuid, major and minor are TEXT.
     */
    private static final String tableBeaconsLog = "CREATE TABLE " + TABLE_BEACONS_EVENTS + " ("
            + TABLE_BEACONS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + TABLE_BEACONS_UUID + " TEXT,"
            + TABLE_BEACONS_MAJOR + " TEXT,"
            + TABLE_BEACONS_MINOR + " TEXT,"
            + TABLE_BEACONS_DATE_TIME + " DATETIME,"
            + TABLE_BEACONS_MAX_NOTIFICATION_PER_USER + " INTEGER,"
            + TABLE_BEACONS_MAX_NOTIFICATIONS_PER_BEACON + " INTEGER"
            + ");";

    /**
     * Coupon table: instanceid is the primary key, so a second insert with the same instanceid
     * violates the key.
     */
    public static final String tablecoupon = "CREATE TABLE " + TABLE_COUPON + " ("
            + TABLE_COUPON_INSTANCE_ID + " TEXT PRIMARY KEY,"
            + TABLE_COUPON_TEMPLATE_ID + " TEXT,"
            + TABLE_COUPON_IMAGE_ID + " TEXT,"
            + TABLE_COUPON_BARCODE_IMAGE_ID + " TEXT,"
            + TABLE_COUPON_ISSUERNAME + " TEXT,"
            + TABLE_COUPON_TITLE + " TEXT,"
            + TABLE_COUPON_VALIDFROM + " TEXT,"
            + TABLE_COUPON_VALIDUNTIL + " TEXT,"
            + TABLE_COUPON_PROVIDER_NAME + " TEXT,"
            + TABLE_COUPON_PREMIUM + " TEXT,"
            + TABLE_COUPON_EXPIRED + " TEXT,"
            + TABLE_COUPON_NEARTOEXPIRE + " TEXT,"
            + TABLE_COUPON_INITIALPRICE + " TEXT,"
            + TABLE_COUPON_FINALPRICE + " TEXT,"
            + TABLE_COUPON_CURRENCYCODE + " TEXT,"
            + TABLE_COUPON_DESCRIPTION + " TEXT,"
            + TABLE_COUPON_TEMPLATE_TYPE + " TEXT,"
            + TABLE_COUPON_CONDITIONS + " TEXT,"
            + TABLE_COUPON_REDEEMCODE + " TEXT,"
            + TABLE_COUPON_INSTANCE_TYPE + " TEXT,"
            + TABLE_COUPON_URL + " TEXT,"
            + TABLE_COUPON_CANCEL + " TEXT,"
            + TABLE_COUPON_CANCELMESSAGE + " TEXT,"
            + TABLE_COUPON_REDEEMED + " TEXT,"
            + TABLE_COUPON_USED + " TEXT"
            + ");";

    /**
     * Card-coupon link table: only id is constrained; cardId and couponId accept any text,
     * including values with no matching card or coupon.
     */
    public static final String tableCardCoupons = "CREATE TABLE "
            + TABLE_CARDCOUPONS + " ("
            + TABLE_CARDCOUPONS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + TABLE_CARDCOUPONS_CARD_ID + " TEXT,"
            + TABLE_CARDCOUPONS_COUPON_ID + " TEXT"
            + ");";

    public static final String tableofferlocation = "CREATE TABLE "
            + TABLE_OFFERLOCATION + " ("
            + TABLE_OFFERLOCATION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + TABLE_OFFER_LOCATION_INSTANCE_ID + " TEXT,"
            + TABLE_OFFERLOCATION_LATITUDE + " TEXT,"
            + TABLE_OFFERLOCATION_LONGITUDE + " TEXT,"
            + TABLE_OFFERLOCATION_LOCALID + " TEXT,"
            + TABLE_OFFERLOCATION_ADDRESS + " TEXT,"
            + TABLE_OFFERLOCATION_CITY + " TEXT,"
            + TABLE_OFFERLOCATION_POSTALCODE + " TEXT,"
            + TABLE_OFFERLOCATION_COUNTRY + " TEXT,"
            + TABLE_OFFERLOCATION_PHONE + " TEXT,"
            + TABLE_OFFERLOCATION_DESCRIPTION + " TEXT"
            + ");";

    /**
     * Shop basket table: id is a TEXT primary key supplied by the caller, not generated, so a
     * second insert with the same id violates the key.
     */
    public static final String tableshopbasket = "CREATE TABLE "
            + TABLE_SHOP_BASKET + " ("
            + TABLE_SHOP_BASKET_PRODUCT_ID + " TEXT PRIMARY KEY,"
            + TABLE_SHOP_BASKET_TAG_TYPE + " TEXT,"
            + TABLE_SHOP_BASKET_TAG_VALIDITY + " TEXT,"
            + TABLE_SHOP_BASKET_MERCHANT_ID + " TEXT,"
            + TABLE_SHOP_BASKET_EXTERNAL_PRODUCT_ID + " TEXT,"
            + TABLE_SHOP_BASKET_PRESENTATION_MERCHANT_NAME + " TEXT,"
            + TABLE_SHOP_BASKET_PRODUCT_NAME + " TEXT,"
            + TABLE_SHOP_BASKET_PRODUCT_DESCRIPTION + " TEXT,"
            + TABLE_SHOP_BASKET_PRODUCT_PRICE + " TEXT,"
            + TABLE_SHOP_BASKET_PRODUCT_IMAGE_URL + " TEXT,"
            + TABLE_SHOP_BASKET_PRODUCT_CURRENCY + " TEXT,"
            + TABLE_SHOP_BASKET_PRODUCT_QTY + " INTEGER"
            + ");";

    /**
     * Message table: id is a caller-supplied TEXT primary key, like the card and coupon tables.
     */
    public static final String tableMessage = "CREATE TABLE "
            + TABLE_MESSAGE + " ("
            + TABLE_MESSAGE_ID + " TEXT PRIMARY KEY,"
            + TABLE_MESSAGE_CARD_ID + " TEXT,"
            + TABLE_MESSAGE_SUBJECT + " TEXT,"
            + TABLE_MESSAGE_MESSAGE + " TEXT,"
            + TABLE_MESSAGE_UNREAD + " TEXT,"
            + TABLE_MESSAGE_CREATION_DATE + " TEXT,"
            + TABLE_MESSAGE_IMAGE_ID + " TEXT,"
            + TABLE_MESSAGE_CARD_IMAGE_ID + " TEXT,"
            + TABLE_MESSAGE_IS_TEMPORARY + " NUMERIC,"
            + TABLE_MESSAGE_TYPE + " TEXT"
            + ");";

    /**
     * Metrics table: id is a caller-supplied TEXT primary key, with four text columns.
     */
    public static final String tableMetrics = "CREATE TABLE "
            + TABLE_METRICS + " ("
            + TABLE_METRICS_ID + " TEXT PRIMARY KEY,"
            + TABLE_METRICS_EXTERNAL_MERCHANT_ID + " TEXT,"
            + TABLE_METRICS_PRODUCT_ID + " TEXT,"
            + TABLE_METRICS_EXPIRATION_DATE + " TEXT,"
            + TABLE_METRICS_READINGS + " TEXT"
            + ");";

    /**
     * Runs only when the database file has no tables yet. SQLiteOpenHelper wraps the call in a
     * transaction, so if any CREATE statement throws, every table created before it is rolled back
     * and opening the database fails.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogRescuerUtil.addLog(TAG, "Database onCreate method");
        // No table declares a foreign key, so the order of these statements does not matter; it
        // only needs to create each of the tables once.
        db.execSQL(tableCard);
        db.execSQL(tableCardContent);
        db.execSQL(tableCardPoints);
        db.execSQL(tableCardExtraInfo);
        db.execSQL(tableCardPunchReward);
        db.execSQL(tableCardFeature);
        db.execSQL(tablecoupon);
        db.execSQL(tableofferlocation);
        db.execSQL(tableCardCoupons);
        db.execSQL(tableBeaconsLog);
        db.execSQL(tableImage);
        db.execSQL(tableshopbasket);
        db.execSQL(tableMessage);
        db.execSQL(tableMetrics);

        // SQLiteOpenHelper writes the constructor's version over this value once onCreate returns.
        // The log line below reports this version, but the stored version follows the constructor
        // argument.
        db.setVersion(Database.DATABASE_VERSION);
        LogRescuerUtil.addLog(TAG, "Database version " + db.getVersion() + " created");
    }

    /**
     * Runs when the stored version is lower than the constructor version. No table is created,
     * altered or dropped here. The method only decides what to record through
     * ApplicationUpdateStorage.markUpdate, and keeps any login data found in a legacy User table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogRescuerUtil.addLog(TAG, "Upgrading from version " + oldVersion + " to " + newVersion);

        // Shared result of both branches below; it is passed to markUpdate once the branch has
        // run.
        DatabaseUpdateDAO dao = new DatabaseUpdateDAO();
        // Versions 24 and up skip the legacy read. Upgrading from 25 to 30 records an update with
        // no request, while upgrading from 23 to 30 takes the else branch and queries the User
        // table.
        if (oldVersion >= 24) {
            // We've already update the database: avoid updating the data again and again...
            dao.setUpdate(true);
            dao.setUpdateRequest(null);
        } else {
            // Both stay null unless an active user row is read, so an old database with no such
            // row still records an update, but with a null request and PIN.
            OAuthAuthorizationRequest authorizationRequest = null;
            String applicationPin = null;
            // We need to check if there old are information that we need to preserve:
            Cursor userInformations = null;
            try {
                // Selects rows whose userActiveUser is above zero. If the User table does not
                // exist, query throws, the catch below runs and userInformations is still null.
                userInformations = db.query("User", null, "userActiveUser > 0", null, null, null, null);
                // The second condition ends the loop after the first matching row, because
                // authorizationRequest is set inside the body. With three active users, only the
                // first row returned is read.
                while (userInformations.moveToNext() && authorizationRequest == null) {
                    // Only one
                    LogRescuerUtil.addLog(TAG, "User information found");
                    authorizationRequest = new OAuthAuthorizationRequest();
                    // getColumnIndex returns -1 for a missing column, and getString(-1) then
                    // throws. If that happens after the request object is created, the catch keeps
                    // the partly filled object, and it is still passed on below.
                    authorizationRequest.setUserId(userInformations.getString(userInformations.getColumnIndex("userId")));
                    authorizationRequest.setUserMail(userInformations.getString(userInformations.getColumnIndex("userMail")));
                    authorizationRequest.setUserInternalSessionPassword(userInformations.getString(userInformations.getColumnIndex("userInternalSessionPassword")));
                    authorizationRequest.setUserMobileSession(userInformations.getString(userInformations.getColumnIndex("userMobileSession")));
                    authorizationRequest.setUserPasswordMd5(userInformations.getString(userInformations.getColumnIndex("userPasswordMd5")));

                    // The PIN is read from the same row as the login details, so the request and
                    // the PIN belong to one user.
                    applicationPin = userInformations.getString(userInformations.getColumnIndex("userPin"));
                }
                // Closed here on success; the catch closes it on failure, so the cursor is
                // released on both paths.
                userInformations.close();
            } catch (Exception anyException) {
                // Any failure while reading is only logged; the upgrade goes on with whatever
                // values were set before the exception.
                LogUtils.error(TAG, anyException);
                if (userInformations != null) {
                    userInformations.close();
                }
            }

            // The update flag is set whether or not a user was found, so the legacy data may be
            // null when it reaches markUpdate.
            dao.setUpdate(true);
            dao.setUpdateRequest(authorizationRequest);
            dao.setApplicationPin(applicationPin);
        }

        // The record is stored only after the legacy cursor has been read and closed, so the DAO
        // holds final values.
        ApplicationUpdateStorage.markUpdate(dao);
        LogRescuerUtil.addLog(TAG, "Database onUpgrade end");
    }

    /**
     * Overriding this replaces SQLiteOpenHelper's default, which throws SQLiteException on a
     * downgrade. The file opens with its existing tables, and the helper then stores the lower
     * version.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogRescuerUtil.addLog(TAG, "Downgrading from version " + oldVersion + " to " + newVersion);

        DatabaseUpdateDAO dao = new DatabaseUpdateDAO();
        // A downgrade is recorded with the update flag false and no request, unlike either branch
        // of onUpgrade.
        dao.setUpdate(false);
        dao.setUpdateRequest(null);

        // Uses the same storage call as onUpgrade, so the last callback to run decides which
        // record is stored.
        ApplicationUpdateStorage.markUpdate(dao);
        LogRescuerUtil.addLog(TAG, "Database onDowngrade end");
    }

    /**
     * Removes every row from each of the tables created in onCreate but keeps the tables
     * themselves. AUTOINCREMENT counters are not reset: if the last card content uid was 57, the
     * next insert gets 58. Nothing here opens a transaction, so each delete takes effect on its
     * own.
     */
    public void deleteAllTables(SQLiteDatabase db) {
        db.delete(TABLE_CARD, null, null);
        db.delete(TABLE_CARDCONTENT, null, null);
        db.delete(TABLE_POINTSINFO, null, null);
        db.delete(TABLE_CARD_EXTRAINFO, null, null);
        db.delete(TABLE_CARD_PUNCH_REWARD, null, null);
        db.delete(TABLE_CARD_FEATURE, null, null);
        db.delete(TABLE_COUPON, null, null);
        db.delete(TABLE_OFFERLOCATION, null, null);
        db.delete(TABLE_SHOP_BASKET, null, null);
        db.delete(TABLE_IMAGE, null, null);
        db.delete(TABLE_BEACONS_EVENTS, null, null);
        db.delete(TABLE_MESSAGE, null, null);
        db.delete(TABLE_METRICS, null, null);
        // This is the last delete before the file is compacted. SQLite rejects VACUUM inside an
        // open transaction, so the caller must not hold one when calling this method.
        db.delete(TABLE_CARDCOUPONS, null, null);
        // Compact the database.
        db.execSQL("VACUUM");
    }
}
