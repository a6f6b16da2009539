package ir.tapsell.tapsellvideosdk.services.models.db;

import java.util.Date;

/**
 * The server's last availability answer, cached for validityDuration milliseconds.
 */
public class CtaAvailabilityState {

    /**
     * 5 × 60 × 1000 = 300000 ms, or five minutes. The field is static and not final, so a change
     * applies to every instance.
     */
    public static long validityDuration = 5 * 60 * 1000;

    private boolean connected;
    private boolean available;
    private long savedTime;

    public CtaAvailabilityState(boolean connected, boolean available) {
        this.connected = connected;
        this.available = available;
        // Wall-clock time at construction, in milliseconds since the epoch.
        this.savedTime = new Date().getTime();
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isAvailable() {
        return available;
    }

    public long getSavedTime() {
        return savedTime;
    }
}
