package com.alvarex.activities.abstracts;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alvarex.activities.BaseSlidingActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.utils.PinUtils;

/**
 * Sliding-menu variant of the PIN-aware base activity. It reports resume and pause to the
 * application and shows the PIN screen on resume when the flag was raised by leaving through
 * onUserLeaveHint or by starting a VIEW intent.
 */
public class AbstractPinBaseSlidingActivity extends BaseSlidingActivity {

    // in the current activity use this variable at the resume method to launch
    // pin (set it accordingly)
    private boolean launchPin;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        launchPin = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        AlvaRexApplication.activityResumed();

        // Reads the flag before it is cleared below. Swapping these two steps would mean the PIN
        // screen is never shown.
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
            // Skipped when startActivity already set the flag, so that decision is kept.
            launchPin = PinUtils.verifyLaunchPin();
        }
    }

    @Override
    public void startActivity(final Intent intent) {
        // don't override the bahavior enabled in onUserLeaveHint
        if (launchPin == false && intent != null) {
            // Intents without an action never raise the flag.
            final String action = intent.getAction();
            // launch the pin only for VIEW intents
            launchPin = !TextUtils.isEmpty(action)
                    && action.equals(Intent.ACTION_VIEW);
        }
        super.startActivity(intent);
    }
}
