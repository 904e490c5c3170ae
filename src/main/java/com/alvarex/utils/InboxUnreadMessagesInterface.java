package com.alvarex.utils;

/**
 * Told the inbox's unread message count when InboxUnreadMessagesUtil has read it from the server.
 */
public interface InboxUnreadMessagesInterface {

	void messageCounterReceived(int unreadMessages);
}
