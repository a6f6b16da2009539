package com.dallero.sdk.ui.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dallero.sdk.storage.ResourceFiles;

/**
 * Text view with auto-loaded custom font
 */
public class FontTextView extends TextView {

    private Context context;

    /**
     * Constructs the text view
     *
     * @param context context to obtain resources from
     */
    public FontTextView(Context context) {
        this(context, null);
    }

    /**
     * Constructs the text view
     *
     * @param context context to obtain resources from
     * @param attrs   attributes for layout
     */
    public FontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructs the text view
     *
     * @param context  context to obtain resources from
     * @param attrs    atributes for the layout
     * @param defStyle default style
     */
    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // The typeface is read from a file on storage, so the font file must already exist when
        // any constructor runs; every constructor funnels through this one.
        setTypeface(loadTypeface());
    }

    /**
     * Loads typeface from storage
     *
     * @return typeface object
     */
    private Typeface loadTypeface() {
        // Typeface.createFromFile throws when the file is missing or not a valid font, which fails
        // construction of the view.
        return Typeface.createFromFile(ResourceFiles.getFile(context, ResourceFiles.fontFileName).getPath());
    }
}
