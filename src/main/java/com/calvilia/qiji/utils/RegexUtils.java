/*
 * Null-safe format checks; String.matches requires the whole string to match, so REG_CAPTCHA
 * accepts exactly four digits.
 */
package com.calvilia.qiji.utils;

public class RegexUtils {

    /**
     * An optional leading 0, then 1 and ten more digits.
     */
    private static final String REG_PHONE = "^0?1[0-9][0-9]{9}$";
    /**
     * A 0-led area code of two or three more digits, a hyphen, then seven or eight digits starting
     * with 2 to 9.
     */
    private static final String REG_TEL = "^0([12][0-9]|[3-9][0-9]{2})-[2-9][0-9]{6,7}$";
    private static final String REG_CAPTCHA = "\\d{4}";
    private static final String REG_PASSWORD = "[!\"#$%&'()*+,-./:;<=>?@\\[\\]\\\\^_`{|}0-9a-zA-Z]{6,20}";

    public static boolean isPhoneNumber(String phoneNumber) {
        return phoneNumber != null && phoneNumber.matches(REG_PHONE);
    }

    public static boolean isTelNumber(String telNumber) {
        return telNumber != null && telNumber.matches(REG_TEL);
    }

    public static boolean isCaptcha(String captcha) {
        return captcha != null && captcha.matches(REG_CAPTCHA);
    }

    public static boolean isPassword(String password) {
        return password != null && password.matches(REG_PASSWORD);
    }
}
