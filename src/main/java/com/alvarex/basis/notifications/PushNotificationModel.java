/*
 * Holds one push notification's type, title and extra text, all read by build from the string
 * extras of an Intent; the class is Serializable with a fixed serialVersionUID.
 */
package com.alvarex.basis.notifications;

import android.content.Intent;

import com.alvarex.basis.utils.LogUtils;

import java.io.Serializable;

public class PushNotificationModel implements Serializable {

	private static final long serialVersionUID = 6902268723662365940L;
	private PushNotificationType notificationType;
	private String extraInfo;
	private String notificationTitle;

	public PushNotificationType getNotificationType() {
		return notificationType;
	}

	public void setNotificationType(PushNotificationType notificationType) {
		this.notificationType = notificationType;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
	
	public String getNotificationTitle() {
		return this.notificationTitle;
	}
	
	public void setNotificationTitle(String notificationTitle) {
		this.notificationTitle = notificationTitle;
	}

	/**
	 * Returns null instead of throwing when parsing fails, so callers must check the result before
	 * using it.
	 */
	public static PushNotificationModel build(Intent intent) {
		PushNotificationModel result = new PushNotificationModel();

		try {
			// Fails if the intent has no extras or no notificationType, or if the name matches no
			// PushNotificationType constant exactly (case included), because valueOf throws for
			// unknown and null names; the catch below then turns the result into null.
			result.setNotificationType(PushNotificationType.valueOf(intent.getExtras().getString("notificationType")));
			result.setExtraInfo(intent.getExtras().getString("extraInfo"));
			// A missing title or extraInfo does not fail the build, because getString just returns
			// null for it.
			result.setNotificationTitle(intent.getExtras().getString("notificationTitle"));
		}
		catch(Exception ex) {
			LogUtils.error("PushNotificationModel", ex);
			result = null;
		}

		return result;
	}
}
