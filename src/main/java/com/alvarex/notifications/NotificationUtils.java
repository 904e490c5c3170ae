/*
 * Posts a notification of a given type that opens the supplied intent when tapped. Also turns a
 * stored loyalty card into a PIN flag. The notification id is the type's ordinal, so a new
 * notification replaces any earlier one of the same type still shown.
 */
package com.alvarex.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.alvarex.android.R;
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.utils.DateUtils;
import com.alvarex.utils.LoyaltyCardPinFlag;

public class NotificationUtils {

    public static void showNotification(Context context, NotificationType type, String title, String message, Intent notificationIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.notification_new_message);
        builder.setAutoCancel(true);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setGroup(type.name());

        // unique data keeps each pending intent distinct
        notificationIntent.setData(Uri.parse(type.name().toLowerCase(DateUtils.getUTCLocale()) + System.currentTimeMillis()));
        // With request code 0 and FLAG_UPDATE_CURRENT, an equal pending intent would have its
        // extras overwritten. The lowercased type name plus current milliseconds set above makes
        // each intent differ. The caller's intent is modified in place.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(type.ordinal(), builder.build());
    }

    public static LoyaltyCardPinFlag buildLoyaltyCardPinFlag(CardInstanceDAO instanceDAO) {
        LoyaltyCardPinFlag result = null;
        // Returns null for a null card or one without a PIN, so callers must check before use.
        if (instanceDAO != null && instanceDAO.hasPin()) {
            result = new LoyaltyCardPinFlag();
            result.setCardPin(instanceDAO.getPin());
            result.setCardTitle(instanceDAO.getProgramName());
        }
        return result;
    }
}
