package ir.tapsell.tapsellvideosdk.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * VideoPage's art, PNG files loaded from the classpath beside this class.
 */
public class DrawableResources {

    /**
     * All fields load when the class is first used, so an error here surfaces on that first use.
     */
    public static final Bitmap closeBitmap = load("close.png");
    public static final Bitmap skipBitmap = load("skip.png");
    public static final Bitmap iconOverlayBitmap = load("icon_overlay.png");
    public static final Bitmap endCardCloseBitmap = load("end_card_close.png");
    public static final Bitmap endCardBackBitmap = load("end_card_back.png");
    /**
     * No Resources is passed, so these drawables do not take the screen's density from it.
     */
    public static final Drawable defaultLogo = new BitmapDrawable((Resources) null, load("default_logo.png"));
    public static final Drawable volumeOnDrawable = new BitmapDrawable((Resources) null, load("volume_on.png"));
    public static final Drawable volumeOffDrawable = new BitmapDrawable((Resources) null, load("volume_off.png"));
    public static final Drawable barBackground = new BitmapDrawable((Resources) null, load("bar_background.png"));

    /**
     * A name without a leading slash is looked up in this class's package.
     */
    private static Bitmap load(String name) {
        try (InputStream input = DrawableResources.class.getResourceAsStream(name)) {
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            // Only an I/O error while reading or closing becomes this exception.
            throw new IllegalStateException("missing art " + name, e);
        }
    }
}
