package ir.tapsell.tapsellvideosdk.services.tokenhelper;

/**
 * A key with the date it is valid until and the clock difference to the server.
 */
public class KeyInfo {

    private String key;
    private String validityDate;
    /**
     * Difference between the local clock and the server's clock.
     */
    private long timeDiff;

    /**
     * All three values are fixed here; there are no setters.
     */
    public KeyInfo(String key, String validityDate, long timeDiff) {
        this.key = key;
        this.validityDate = validityDate;
        this.timeDiff = timeDiff;
    }

    public String getKey() {
        return key;
    }

    public String getValidityDate() {
        return validityDate;
    }

    public long getTimeDiff() {
        return timeDiff;
    }
}
