package com.alvarex.activities.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alvarex.basis.utils.AccountStatus;
import com.alvarex.basis.utils.UserStorage;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.RegisterUserService;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.http.HttpStatus;

/** Logging in against the replacement server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {

    @Test
    public void theRightPasswordStoresTheUser() {
        String login = UUID.randomUUID() + "@mail.example";
        assertTrue(WebServicesUtils.isSuccessResponse(RegisterUserService.registerUser(login, "secret1", "PT").first));

        assertEquals(HttpStatus.OK, LoginService.login(RuntimeEnvironment.getApplication(), login, "secret1"));
        assertEquals(AccountStatus.ACTIVE, UserStorage.getAccountStatus());
        assertNotNull(UserStorage.getUserId());
    }

    @Test
    public void aWrongPasswordIsUnauthorized() {
        String login = UUID.randomUUID() + "@mail.example";
        RegisterUserService.registerUser(login, "secret1", "PT");

        assertEquals(HttpStatus.UNAUTHORIZED, LoginService.login(RuntimeEnvironment.getApplication(), login, "wrong"));
        assertEquals(AccountStatus.UNDEFINED, UserStorage.getAccountStatus());
    }
}
