/*
 * Keeps inbox messages in one SQLite table. addMessages replaces the whole table with a fresh list
 * by clearing it and calling addmessage for each message. getAllMessages reads rows back into
 * message objects, and removeMessage deletes one by id. Column names and encodings written in
 * addmessage must match those read in getAllMessages.
 */
package com.alvarex.basis.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alvarex.basis.webservices.enduser.resources.InboxMessageResponse;
import com.alvarex.basis.webservices.enduser.resources.MessageType;

import java.util.ArrayList;
import java.util.List;

public class MessagesDatabase {

	public static void addMessages(SQLiteDatabase db, List<InboxMessageResponse> response) {
		db.beginTransaction();
		try {
			// Clearing first makes the table mirror the given list, and because the delete and
			// inserts share a transaction, an exception rolls back the delete and keeps the old
			// messages. insert reports failure by returning -1 rather than throwing, so a rejected
			// row is skipped without undoing the rest.
			db.delete("messages", null, null);
			
			for (InboxMessageResponse m : response) {
				addmessage(db, m);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.endTransaction();
	}
	
	/**
	 * adds a message into the database, returning whether the insert succeeded
	 * 
	 */
	public synchronized static boolean addmessage(SQLiteDatabase db, InboxMessageResponse msg) {
		ContentValues cv = new ContentValues();
		cv.put( "id", msg.getId());
		cv.put( "cardId", msg.getCardId());
		cv.put( "title", msg.getTitle());
		cv.put( "body", msg.getBody());
		cv.put( "read", msg.isRead());
		cv.put( "sentDate", msg.getSentDate());
		cv.put( "imageId", msg.getImageId());
		cv.put( "cardimageId", msg.getCardImageId());
		cv.put( "isTemporary", msg.getIsTemporary());
		cv.put( "type", msg.getType().name());

		// insert returns -1 when the row could not be written, which becomes false here.
		return db.insert("messages", null, cv) != -1L;
	}
	
	
	/**
	 * Get all messages for specified cardID, or all messages if no cardID is given
	 */
	public synchronized static List<InboxMessageResponse> getAllMessages(SQLiteDatabase db, String cardID) {
		List<InboxMessageResponse> messages = new ArrayList<InboxMessageResponse>();
		Cursor c =  null;
		String whereClause = null;
		String[] whereArgs = null;
		// A null or empty cardID leaves the clause and arguments null, which selects every
		// message.
		if (!TextUtils.isEmpty(cardID)) {
			whereClause = "cardId= ?";
			whereArgs = new String[] { cardID };
		}
		c = db.query("messages", null, whereClause, whereArgs, null, null, null);
		
		while(c.moveToNext()){
			InboxMessageResponse msg = new InboxMessageResponse();
			msg.setId(c.getString(c.getColumnIndex("id")));
			msg.setCardId(c.getString(c.getColumnIndex("cardId")));
			msg.setBody(c.getString(c.getColumnIndex("body")));
			msg.setTitle(c.getString(c.getColumnIndex("title")));
			// read and isTemporary were put as booleans and come back as integers, and type must
			// be a MessageType name as written by name().
			msg.setRead((c.getInt(c.getColumnIndex(("read")))>0));
			msg.setSentDate(c.getString(c.getColumnIndex(("sentDate"))));
			msg.setImageId(c.getString(c.getColumnIndex(("imageId"))));
			msg.setCardImageId(c.getString(c.getColumnIndex(("cardimageId"))));
			msg.setIsTemporary(c.getInt(c.getColumnIndex(("isTemporary")))>0);
			msg.setType(MessageType.valueOf(c.getString(c.getColumnIndex(("type")))));
			messages.add(msg);
		}
		c.close();
		
		
		return messages;
	}
	
	
	/**
	 * Remove a message based on its id
	 */
	public synchronized static void removeMessage(SQLiteDatabase db, String messageId) {
		String condition = "id= ?";
		db.delete("messages", condition, new String[] { String.valueOf(messageId) });
		
	}
}
