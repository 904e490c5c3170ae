package com.alvarex.activities.abstracts;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.utils.PinUtils;

/**
 * Fragment variant of the PIN-aware base activity. It tracks resume and pause in the application
 * and, on resume, requests the PIN screen if the flag was raised by onUserLeaveHint or by starting
 * a VIEW intent.
 */
public class AbstractPinSherlockFragmentActivity extends
        SherlockFragmentActivity {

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

        // Must read the flag before the reset below, otherwise the PIN screen would never be
        // shown.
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
            // Not re-evaluated when startActivity already raised the flag, so that decision
            // survives.
            launchPin = PinUtils.verifyLaunchPin();
        }
    }

    @Override
    public void startActivity(final Intent intent) {
        // don't override the bahavior enabled in onUserLeaveHint
        if (launchPin == false && intent != null) {
            // A null or empty action keeps the flag false; only ACTION_VIEW raises it.
            final String action = intent.getAction();
            // launch the pin only for VIEW intents
            launchPin = !TextUtils.isEmpty(action)
                    && action.equals(Intent.ACTION_VIEW);
        }
        super.startActivity(intent);
    }
}
