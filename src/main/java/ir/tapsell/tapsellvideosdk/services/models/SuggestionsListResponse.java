package ir.tapsell.tapsellvideosdk.services.models;

import android.content.Context;

import ir.tapsell.tapsellvideosdk.utils.SharedPrefrencesHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The server's answer to a suggestions request, read by Gson.
 */
public class SuggestionsListResponse {

    private List<SuggestedCallToActionsItem> suggestions;
    private Boolean selectDirectAdRandomly;
    private Integer userTapCoinAmount;
    private Integer awardedCoin;

    public List<SuggestedCallToActionsItem> getSuggestions() {
        return suggestions;
    }

    public Boolean getSelectDirectAdRandomly() {
        return selectDirectAdRandomly;
    }

    public Integer getUserTapCoinAmount() {
        return userTapCoinAmount;
    }

    public Integer getAwardedCoin() {
        return awardedCoin;
    }

    public void shuffleSuggestions() {
        // Throws if suggestions is null, so initSuggestions must run first.
        Collections.shuffle(suggestions);
    }

    /**
     * An answer without a suggestions list holds an empty one.
     */
    public void initSuggestions() {
        if (suggestions == null) {
            suggestions = new ArrayList<>();
        }
    }

    /**
     * Keeps the suggestions this SDK can open (PlayVideo) whose video is not already marked done
     * on this device.
     */
    public void filter(Context context) {
        List<String> doneIds = SharedPrefrencesHandler.getInstance(context).getAlwaysOks();
        // Iterator.remove lets items be dropped during the loop without a
        // ConcurrentModificationException.
        for (Iterator<SuggestedCallToActionsItem> iterator = suggestions.iterator(); iterator.hasNext(); ) {
            SuggestedCallToActionsItem item = iterator.next();
            // Compared by the suggestion id's string form. A null id becomes "null".
            if (!item.isPlayVideo() || doneIds.contains(String.valueOf(item.getSuggestionId()))) {
                iterator.remove();
            }
        }
    }
}
