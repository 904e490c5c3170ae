package com.alvarex.activities.abstracts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alvarex.android.AlvaRexApplication;
import com.alvarex.utils.PinUtils;

/**
 * Base activity that reports resume and pause to the application and, on resume, asks PinUtils
 * whether to show the PIN screen. The flag is raised when the user leaves through onUserLeaveHint
 * or when this activity starts a VIEW intent.
 */
public class AbstractPinActivity extends Activity {

    // in the current activity use this variable at the resume method to launch
    // pin (set it accordingly)
    private boolean launchPin;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        launchPin = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        AlvaRexApplication.activityResumed();

        // Must run before the reset below, because it consumes the flag recorded when the activity
        // was last left.
        PinUtils.verifyAndLaunchPin(this, launchPin);

        // set to false, after this point dont launch pin
        // this value can be modified in the onUserLeaveHint method or on the
        // startActivity(Intent intent)
        launchPin = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        AlvaRexApplication.activityPaused();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // don't override the behavior enabled in the startActivity method
        if (launchPin == false) {
            // Only asked when startActivity has not already raised the flag, so a raised flag is
            // never lowered here.
            launchPin = PinUtils.verifyLaunchPin();
        }
    }

    @Override
    public void startActivity(final Intent intent) {
        // don't override the bahavior enabled in onUserLeaveHint
        if (launchPin == false && intent != null) {
            // A null intent is skipped here and passed on unchanged.
            final String action = intent.getAction();
            // launch the pin only for VIEW intents
            launchPin = !TextUtils.isEmpty(action)
                    && action.equals(Intent.ACTION_VIEW);
        }
        super.startActivity(intent);
    }
}
