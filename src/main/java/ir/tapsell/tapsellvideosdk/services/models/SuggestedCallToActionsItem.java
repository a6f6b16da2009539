package ir.tapsell.tapsellvideosdk.services.models;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import ir.tapsell.tapsellvideosdk.VideoPage;

import java.io.Serializable;
import java.util.UUID;

/**
 * One suggestion from the server. actionOnClick tells what opening it does; a PlayVideo one reads
 * "PlayVideo:::video:::#:::endCard:::#:::actionUrl...", which VideoPage parses.
 */
public class SuggestedCallToActionsItem implements Serializable {

    /**
     * UUID is Serializable, so the whole item can travel as an Intent extra.
     */
    private UUID suggestionId;
    private String title;
    private String iconUrl;
    private String actionOnClick;

    public UUID getSuggestionId() {
        return suggestionId;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getActionOnClick() {
        return actionOnClick;
    }

    boolean isPlayVideo() {
        // A null action counts as not PlayVideo.
        return actionOnClick != null && actionOnClick.startsWith("PlayVideo:::");
    }

    /**
     * Opens the suggestion: a PlayVideo one in VideoPage.
     */
    public void selectItem(Activity activity, ProgressDialog progressDialog) {
        // The dialog is dismissed for every suggestion, even one that opens nothing.
        progressDialog.dismiss();
        if (isPlayVideo()) {
            Intent intent = new Intent(activity, VideoPage.class);
            // The key "suggestion" must match what VideoPage reads.
            intent.putExtra("suggestion", this);
            activity.startActivity(intent);
        }
    }
}
