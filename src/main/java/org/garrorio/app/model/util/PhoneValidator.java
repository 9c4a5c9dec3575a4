package org.garrorio.app.model.util;

import java.util.regex.Pattern;

/**
 * 手机号校验: 11 digits starting with 1 and a second digit from 3 to 9.
 */
public class PhoneValidator {
    /**
     * Example: 13800000001 matches; 1380000002 (10 digits) and 12800000001 do not.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isPhoneNumber(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }
}
