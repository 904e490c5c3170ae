package com.alvarex.pin.services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvarex.activities.PinVerifyActivity;
import com.alvarex.basis.Utils;
import com.alvarex.utils.PinUtils;

/**
 * Asks for the application PIN when the screen turns on again while the app is in front, so the
 * app is locked after the screen went off. HomeActivity registers it for ACTION_SCREEN_ON, so the
 * context it receives is that activity.
 */
public class ScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) && PinUtils.isPinEnable()
				&& Utils.isApplicationActive(context)) {
			PinUtils.launchPin((Activity) context, PinVerifyActivity.class);
		}
	}
}
