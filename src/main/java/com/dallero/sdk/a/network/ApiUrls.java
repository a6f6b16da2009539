package com.dallero.sdk.a.network;

/**
 * آدرس‌های API سرور DALLERO.
 */
public class ApiUrls {

    /**
     * The server's address; the system property "dallero.server" points it at another host.
     */
    public static String server() {
        // This is read on every call, so a changed property affects the next URL built.
        return System.getProperty("dallero.server", "http://203.0.113.10");
    }

    /**
     * تبدیل یک endpoint نسبی به آدرس کامل.
     */
    public static final String apiUrl(String path) {
        // The path has no leading slash. For example, apiUrl("getad") gives server() +
        // "/api/getad".
        return server() + "/api/" + path;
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
