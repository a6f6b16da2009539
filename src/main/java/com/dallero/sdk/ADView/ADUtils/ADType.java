package com.dallero.sdk.ADView.ADUtils;

/**
 * Ad types a publisher may ask for: 0 is an image ad, 1 a video ad.
 */
public class ADType {

    public static boolean isInputValid(int adType) {
        // Any other value, including negatives, is rejected.
        return adType == 0 || adType == 1;
    }
}
