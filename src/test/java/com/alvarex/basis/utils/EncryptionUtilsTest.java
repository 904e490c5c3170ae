package com.alvarex.basis.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptionUtilsTest {

    @Test
    public void anEncryptedFieldComesBackWithTheSamePin() {
        String encrypted = EncryptionUtils.encryptStringUsingAES("1234", "secret value");

        assertFalse("secret value".equals(encrypted));
        assertEquals("secret value", EncryptionUtils.decryptStringUsingAES("1234", encrypted));
    }
}
