package com.alvarex.activities.abstracts;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.actionbarsherlock.app.SherlockActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.utils.PinUtils;

/**
 * Action bar variant of the PIN-aware base activity. Resume and pause are reported to the
 * application, and the PIN screen is requested on resume if leaving via onUserLeaveHint or
 * starting a VIEW intent set the flag.
 */
public class AbstractPinSherlockActivity extends SherlockActivity {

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

        // This call consumes the flag, and it is cleared right after, so each leave triggers at
        // most one check.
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
            // Left alone when already true from startActivity, so one path cannot undo the other.
            launchPin = PinUtils.verifyLaunchPin();
        }
    }

    @Override
    public void startActivity(final Intent intent) {
        // don't override the bahavior enabled in onUserLeaveHint
        if (launchPin == false && intent != null) {
            // Only ACTION_VIEW raises the flag; any other or empty action leaves it false.
            final String action = intent.getAction();
            // launch the pin only for VIEW intents
            launchPin = !TextUtils.isEmpty(action)
                    && action.equals(Intent.ACTION_VIEW);
        }
        super.startActivity(intent);
    }
}
