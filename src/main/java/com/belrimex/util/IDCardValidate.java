package com.belrimex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks a mainland Chinese resident ID number (18 digits, or the old 15-digit form): format,
 * province code, birth date and, for 18 digits, the ISO 7064 MOD 11-2 check character.
 */
public class IDCardValidate {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    private static final String[] PROVINCE_CODES = {"11", "12", "13", "14", "15", "21", "22", "23",
            "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51",
            "52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91"};

    /**
     * Returns idCard itself when it is valid, otherwise the reason to show the user.
     */
    public static String validate_effective(String idCard) {
        if (idCard == null || (idCard.length() != 15 && idCard.length() != 18)) {
            return "身份证号码长度应该为15位或18位";
        }
        // Body: the 15-digit form is widened to 17 digits by adding the century "19".
        String body;
        if (idCard.length() == 18) {
            body = idCard.substring(0, 17);
            char last = idCard.charAt(17);
            if (!isDigits(body) || !((last >= '0' && last <= '9') || last == 'X' || last == 'x')) {
                return "身份证18位号码除最后一位外都应为数字，最后一位为数字或X";
            }
        } else {
            if (!isDigits(idCard)) {
                return "身份证15位号码都应为数字";
            }
            body = idCard.substring(0, 6) + "19" + idCard.substring(6, 15);
        }

        if (!isProvince(body.substring(0, 2))) {
            return "身份证地区编码错误";
        }

        String birth = body.substring(6, 14);
        int year = Integer.parseInt(birth.substring(0, 4));
        int month = Integer.parseInt(birth.substring(4, 6));
        int day = Integer.parseInt(birth.substring(6, 8));
        if (month < 1 || month > 12) {
            return "身份证月份无效";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
        sdf.setLenient(false);
        Date birthDate;
        try {
            birthDate = sdf.parse(birth);
        } catch (ParseException e) {
            return "身份证日期无效";
        }
        if (day < 1 || birthDate == null) {
            return "身份证日期无效";
        }
        if (year < 1900 || birthDate.after(new Date())) {
            return "身份证生日不在有效范围";
        }

        if (idCard.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (body.charAt(i) - '0') * WEIGHTS[i];
            }
            char expected = CHECK_CODES[sum % 11];
            if (Character.toUpperCase(idCard.charAt(17)) != expected) {
                return "身份证无效，不是合法的身份证号码";
            }
        }
        return idCard;
    }

    private static boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    private static boolean isProvince(String code) {
        for (String p : PROVINCE_CODES) {
            if (p.equals(code)) {
                return true;
            }
        }
        return false;
    }
}
