package com.alvarex.basis.webservices.enduser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvarex.basis.webservices.WebServicesUtils;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registering against the replacement server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class RegisterUserServiceTest {

    @Test
    public void aTakenIdentifierGives20015() {
        String login = UUID.randomUUID() + "@mail.example";
        assertTrue(WebServicesUtils.isSuccessResponse(RegisterUserService.registerUser(login, "secret1", "PT").first));

        assertEquals("20015", RegisterUserService.registerUser(login, "other", "PT").second.getCode());
    }
}
