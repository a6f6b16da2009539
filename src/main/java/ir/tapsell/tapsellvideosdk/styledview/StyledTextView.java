package ir.tapsell.tapsellvideosdk.styledview;

import android.content.Context;
import android.widget.TextView;

/**
 * VideoPage's title text.
 */
public class StyledTextView extends TextView {

    /**
     * There is only the code constructor, so this view cannot be inflated from layout XML.
     */
    public StyledTextView(Context context) {
        super(context);
    }
}
