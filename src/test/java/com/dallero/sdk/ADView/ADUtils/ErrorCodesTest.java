/*
 * Checks ErrorCodes' two mappings of integer server codes. serverResponseType picks the response
 * category from the thousands digit. serverCodeMapper picks a message from the code's category and
 * remainder, and falls back to "UNKNOWN MESSAGE" for codes it has no message for.
 */
package com.dallero.sdk.ADView.ADUtils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ErrorCodesTest {

    @Test
    public void theThousandsDigitGivesTheResponseType() {
        // 2001, 3002, 4999 and 5001 fall in the 2, 3, 4 and 5 thousands. 999 has a thousands digit
        // of 0, so it maps to unknown.
        assertEquals(ErrorCodes.RESPONSE_SUCCESS, ErrorCodes.serverResponseType(2001));
        assertEquals(ErrorCodes.RESPONSE_SYSTEM_ERROR, ErrorCodes.serverResponseType(3002));
        assertEquals(ErrorCodes.RESPONSE_USER_ERROR, ErrorCodes.serverResponseType(4999));
        assertEquals(ErrorCodes.RESPONSE_CLIENT_ERROR, ErrorCodes.serverResponseType(5001));
        assertEquals(ErrorCodes.RESPONSE_UNKNOWN, ErrorCodes.serverResponseType(999));
    }

    @Test
    public void theRemainderGivesTheMessageOfItsCategory() {
        assertEquals("SUCCESS", ErrorCodes.serverCodeMapper(2002));
        assertEquals("DB NOT AVAILABLE", ErrorCodes.serverCodeMapper(3001));
        assertEquals("DEVICE Id NOT FOUND", ErrorCodes.serverCodeMapper(3003));
        assertEquals("TOKEN NOT FOUND", ErrorCodes.serverCodeMapper(ErrorCodes.CODE_TOKEN_NOT_FOUND));
        assertEquals("NO Ad AVAILABLE", ErrorCodes.serverCodeMapper(ErrorCodes.CODE_NO_AD_AVAILABLE));
        assertEquals("NO Ad READY", ErrorCodes.serverCodeMapper(ErrorCodes.CODE_NO_AD_READY));
        assertEquals("NO NETWORK CONNECT", ErrorCodes.serverCodeMapper(ErrorCodes.CODE_NO_NETWORK_CONNECT));
        assertEquals("NO INTERNET ACCESS", ErrorCodes.serverCodeMapper(ErrorCodes.CODE_NO_INTERNET_ACCESS));
        // A named constant can still lack a message. CODE_HAS_INTERNET_ACCESS, 4004 and 12 all get
        // the fallback text.
        assertEquals("UNKNOWN MESSAGE", ErrorCodes.serverCodeMapper(ErrorCodes.CODE_HAS_INTERNET_ACCESS));
        assertEquals("UNKNOWN MESSAGE", ErrorCodes.serverCodeMapper(4004));
        assertEquals("UNKNOWN MESSAGE", ErrorCodes.serverCodeMapper(12));
    }
}
