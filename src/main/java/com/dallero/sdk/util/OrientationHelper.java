package com.dallero.sdk.util;

import android.content.Context;

/**
 * Screen orientation and size, and the digit formatting of the texts built from them.
 */
public class OrientationHelper {

    private static final String PERSIAN_DIGITS = "۰۱۲۳۴۵۶۷۸۹";

    /**
     * One of the Configuration.ORIENTATION_* constants.
     */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The diagonal as the server reads it: String.format follows the device locale, so any
     * localized digit becomes ASCII and the decimal separator a dot, e.g. "۴٫۵۹" gives "4.59".
     */
    public static String formatDiagonal(String diagonal) {
        StringBuilder builder = new StringBuilder();
        for (char c : diagonal.toCharArray()) {
            if (Character.isDigit(c)) {
                // Character.digit accepts any Unicode decimal digit, and forDigit always returns
                // an ASCII '0' to '9'.
                builder.append(Character.forDigit(Character.digit(c, 10), 10));
            } else if (c == ',' || c == '٫') {
                builder.append('.');
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * The remaining-time label in Persian digits, e.g. "05" gives "۰۵".
     */
    public static String formatRemaining(String seconds) {
        StringBuilder builder = new StringBuilder();
        for (char c : seconds.toCharArray()) {
            // ASCII and other Unicode digits are both mapped, and non-digits pass through, so
            // "01:05" gives "۰۱:۰۵".
            builder.append(Character.isDigit(c) ? PERSIAN_DIGITS.charAt(Character.digit(c, 10)) : c);
        }
        return builder.toString();
    }
}
