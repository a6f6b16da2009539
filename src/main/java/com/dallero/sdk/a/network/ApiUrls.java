package com.dallero.sdk.a.network;

/**
 * آدرس‌های API سرور DALLERO.
 */
public class ApiUrls {

    /**
     * تبدیل یک endpoint نسبی به آدرس کامل.
     */
    public static final String apiUrl(String path) {
        return "http://203.0.113.10/api/" + path;
    }

    /**
     * انتخاب بین endpoint دریافت تبلیغ و اعتبارسنجی بر اساس پرچم ورودی.
     */
    public static final String adEndpoint(boolean isValidationQuery) {
        return isValidationQuery
                ? apiUrl("checkValidity")
                : apiUrl("getad");
    }
}
