/*
 * Holds a single unread-message count, which is zero until setUnreadMessages is called.
 */
package com.alvarex.basis.webservices.enduser.resources;

public class UnreadMessages {

	private int unreadMessages;

	public void setUnreadMessages(int unreadMessages) {
		this.unreadMessages = unreadMessages;
	}

	public int getUnreadMessages() {
		return unreadMessages;
	}

}
