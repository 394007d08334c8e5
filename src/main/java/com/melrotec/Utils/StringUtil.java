package com.melrotec.Utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text formatting and input checks shared by the screens.
 */
public class StringUtil {
    private static final String[] BANK_CODES = {"ICBC", "ABC", "BOC", "CCB", "BOCO", "CMB", "CEB",
            "CIB", "CMBC", "SPDB", "ECITIC", "PAB", "PSBC", "GDB", "HXB"};
    private static final String[] BANK_NAMES = {"工商银行", "农业银行", "中国银行", "建设银行", "交通银行",
            "招商银行", "光大银行", "兴业银行", "民生银行", "浦发银行", "中信银行", "平安银行", "邮储银行",
            "广发银行", "华夏银行"};
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * Amount with thousands separators and two decimals, e.g. 12,345.60. Callers add the unit.
     */
    public static String formatLocalCurrency(double amount) {
        return new DecimalFormat("#,##0.00").format(amount);
    }

    /**
     * Formats with the given DecimalFormat pattern using '.' as the decimal point, so the result
     * can be fed to BigDecimal.
     */
    public static String formatNumber(double number, String pattern) {
        return new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US)).format(number);
    }

    /**
     * Formats a time given in milliseconds with a SimpleDateFormat pattern.
     */
    public static String formatUnixTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /**
     * Remaining time as HH:mm:ss; hours go past 24.
     */
    public static String formatCountDownTime(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Remaining time with days, e.g. 2天03:04:05.
     */
    public static String formatDayTime(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d天%02d:%02d:%02d", seconds / 86400, seconds / 3600 % 24,
                seconds / 60 % 60, seconds % 60);
    }

    /**
     * True for an http or https URL.
     */
    public static boolean hasScheme(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 18-digit PRC identity number: 17 digits, then the check character (digit or X).
     */
    public static boolean validId18(String id) {
        if (id == null || !id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return id.charAt(17) == "10X98765432".charAt(sum % 11);
    }

    /**
     * A real name: 2 to 15 Chinese characters, or Chinese or Latin parts joined by '·'.
     */
    public static boolean isValidName(String name) {
        return name != null && (name.matches("[一-龥]{2,15}")
                || name.matches("[一-龥A-Za-z]+(·[一-龥A-Za-z]+)+"));
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isTelephoneNumber(String number) {
        return number != null && number.matches("1\\d{10}");
    }

    /**
     * Bank name for a bank code; an unknown code is returned as it is.
     */
    public static String stringBanknameWithCode(String bankCode) {
        for (int i = 0; i < BANK_CODES.length; i++) {
            if (BANK_CODES[i].equalsIgnoreCase(bankCode)) {
                return BANK_NAMES[i];
            }
        }
        return bankCode;
    }
}
