/*
 * Checks which strings RegexUtils accepts and rejects as phone, landline, captcha and password.
 */
package com.calvilia.qiji.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegexUtilsTest {

    @Test
    public void rulesOfPhoneTelCaptchaAndPassword() {
        // An 11-digit number is accepted with a leading 0, while 10 digits are rejected.
        assertTrue(RegexUtils.isPhoneNumber("013812345678"));
        assertFalse(RegexUtils.isPhoneNumber("1381234567"));
        assertTrue(RegexUtils.isTelNumber("0755-2345678"));
        // An 8-digit number after 010 is rejected, while 7 digits after 0755 are accepted.
        assertFalse(RegexUtils.isTelNumber("010-12345678"));
        assertFalse(RegexUtils.isCaptcha("12345"));
        assertTrue(RegexUtils.isPassword("a-b.c,d"));
        assertFalse(RegexUtils.isPassword("abc def"));
        // A null password gives false rather than an exception.
        assertFalse(RegexUtils.isPassword(null));
    }
}
