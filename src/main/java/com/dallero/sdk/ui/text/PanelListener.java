package com.dallero.sdk.ui.text;

/**
 * Told which panel the ad view shows.
 */
public interface PanelListener {

    enum PanelState {
        VideoView,
        ImageView,
        AfterVideoView
    }

    /**
     * Called with the panel that is now shown.
     */
    void onPanelStateChanged(PanelState state);
}
