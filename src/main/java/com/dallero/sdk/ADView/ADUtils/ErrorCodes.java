/*
 * Maps numeric server and client codes to a response category and a message string. Both public
 * methods split a code the same way. code / 1000 picks the category: 2 success, 3 system, 4 user,
 * 5 client. In serverCodeMapper, the category helper then uses code % 1000 to choose the message.
 */
package com.dallero.sdk.ADView.ADUtils;

public class ErrorCodes {

	/**
	 * Each RESPONSE_ value equals the thousands digit it comes from, so serverResponseType returns
	 * 2 to 5 for those categories and -1 otherwise.
	 */
	public static final int RESPONSE_SUCCESS = 2;
	public static final int RESPONSE_USER_ERROR = 4;
	public static final int RESPONSE_SYSTEM_ERROR = 3;
    public static final int RESPONSE_CLIENT_ERROR = 5;
    public static final int RESPONSE_UNKNOWN = -1;

    /**
     * User-error codes: 4001 / 1000 = 4 routes to userError, and 4001 % 1000 = 1 yields TOKEN NOT
     * FOUND.
     */
    public static final int CODE_TOKEN_NOT_FOUND = 4001;
    public static final int CODE_NO_AD_AVAILABLE = 4002;
    public static final int CODE_NO_AD_READY = 4003;


    /**
     * The 500x constants are numbered from 5001 to 5003; clientError gives the messages of 5002
     * and 5003, and 5001, which is no error, yields UNKNOWN MESSAGE.
     */
    public static final int CODE_HAS_INTERNET_ACCESS = 5001;
    public static final int CODE_NO_NETWORK_CONNECT = 5002;
    public static final int CODE_NO_INTERNET_ACCESS = 5003;






    private static final String EXCEPTION_ERROR = "EXCEPTION_ERROR";
    private static final String UNKNOWN_MESSAGE = "UNKNOWN MESSAGE";
    private static final String SPAM_DETECTOR = "SPAM_DETECTOR";
    private static final String SUCCESS_MESSEGE = "SUCCESS";

    // ** system errors **
    private static final String DB_NOT_AVAILABLE = "DB NOT AVAILABLE";
    private static final String BAD_REQUEST = "BAD REQUEST";
    private static final String DEVICE_ID_NOT_FOUND = "DEVICE Id NOT FOUND";


	// ** user errors **
	private static final String TOKEN_NOT_FOUND = "TOKEN NOT FOUND";
	private static final String NO_Ad_AVAILABLE = "NO Ad AVAILABLE";
	private static final String NO_Ad_READY = "NO Ad READY";
    // ** client errors **
    private static final String NO_NETWORK_CONNECT = "NO NETWORK CONNECT";
    private static final String NO_INTERNET_ACCESS = "NO INTERNET ACCESS";

    private static String successResponse(int code) {

        // Every success code maps to the same message, whatever its low digits.
        switch (code) {
            default:
                return SUCCESS_MESSEGE;

        }
    }

    private static String systemError(int code) {
        // Only remainders 1 to 3 have messages; 3000 or 3004 fall to UNKNOWN MESSAGE.
        switch (code % 1000) {
            case 1:
                return DB_NOT_AVAILABLE;
            case 2:
                return BAD_REQUEST;
            case 3:
                return DEVICE_ID_NOT_FOUND;

            default:
                return UNKNOWN_MESSAGE;

        }
    }

    private static String userError(int code) {
        switch (code % 1000) {

            case 1:
                return TOKEN_NOT_FOUND;
            case 2:
                return NO_Ad_AVAILABLE;
            case 3:
                return NO_Ad_READY;

            default:
                return UNKNOWN_MESSAGE;

        }
    }

    private static String clientError(int code) {
        switch (code % 1000) {
            case 2:
                return NO_NETWORK_CONNECT;
            case 3:
                return NO_INTERNET_ACCESS;
            default:
                return UNKNOWN_MESSAGE;

            }
        }

    public static int serverResponseType(int code) {
        // Integer division truncates toward zero, so negative codes give a quotient of zero or
        // less, and codes of 10000 and above give 10 or more; both land in RESPONSE_UNKNOWN.
        switch (code / 1000) {
            case 2:
                return RESPONSE_SUCCESS;
            case 3:
                return RESPONSE_SYSTEM_ERROR;
            case 4:
                return RESPONSE_USER_ERROR;
            case 5:
                return RESPONSE_CLIENT_ERROR;
            default:
                return RESPONSE_UNKNOWN;
        }
    }

    /**
     * Worked example: 4002 gives 4, so userError(4002) runs, and 4002 % 1000 = 2 returns NO Ad
     * AVAILABLE; 5001 reaches clientError but returns UNKNOWN MESSAGE.
     */
    public static String serverCodeMapper(int code) {
        switch (code / 1000) {
            case 2:
                return successResponse(code);
            case 3:
                return systemError(code);
            case 4:
                return userError(code);

            case 5:
                return clientError(code);

            default:
                return UNKNOWN_MESSAGE;

        }
    }
}
