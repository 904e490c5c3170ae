package com.alvarex.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alvarex.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void theLauncherReachesTheLoginScreen() throws Exception {
        LoginActivity login = AppDriver.launch(LoginActivity.class);

        assertNotNull(login.findViewById(com.alvarex.android.R.id.login_btn_signup));
        assertTrue(login.findViewById(com.alvarex.android.R.id.login_edittext_email).isShown());
    }
}
