package com.dallero.sdk.ui.text;

/**
 * Thrown when a drawable the ad views need is missing.
 */
public class ResourceNotFoundException extends Exception {

    /**
     * A checked exception, so callers must catch or declare it.
     */
    public ResourceNotFoundException(String message) {
        super(message);
    }
}
