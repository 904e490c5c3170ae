package com.alvarex.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.GetUnreadMessagesService;
import com.alvarex.basis.webservices.enduser.resources.UnreadMessages;

import org.springframework.http.ResponseEntity;

/**
 * The count of unread inbox messages: the last one read from the server (0 until then), and a
 * background refresh of it.
 */
public class InboxUnreadMessagesUtil {

	private static InboxUnreadMessagesUtil instance;

	private int unreadMessages = 0;

	private InboxUnreadMessagesUtil() {
	}

	public static synchronized InboxUnreadMessagesUtil getInstance() {
		if (instance == null) {
			instance = new InboxUnreadMessagesUtil();
		}
		return instance;
	}

	public int getUnreadMessages() {
		return unreadMessages;
	}

	/**
	 * Reads the count from the server and, on success, keeps it and tells the listener on the UI
	 * thread. A failed request leaves the count as it was and tells nobody.
	 */
	public void refreshValue(Context context, InboxUnreadMessagesInterface listener) {
		new GetUnreadMessagesTask(context, listener).execute();
	}

	private class GetUnreadMessagesTask extends AsyncTask<Void, Void, ResponseEntity<UnreadMessages>> {

		private Context context;
		private InboxUnreadMessagesInterface listener;

		public GetUnreadMessagesTask(Context context, InboxUnreadMessagesInterface listener) {
			this.context = context;
			this.listener = listener;
		}

		@Override
		protected ResponseEntity<UnreadMessages> doInBackground(Void... params) {
			return GetUnreadMessagesService.getUnreadMessages(context);
		}

		@Override
		protected void onPostExecute(ResponseEntity<UnreadMessages> result) {
			super.onPostExecute(result);
			if (WebServicesUtils.isSuccessResponse(result) && result.getBody() != null) {
				unreadMessages = result.getBody().getUnreadMessages();
				listener.messageCounterReceived(unreadMessages);
			}
		}
	}
}
