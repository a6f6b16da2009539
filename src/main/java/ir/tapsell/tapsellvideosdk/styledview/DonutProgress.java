package ir.tapsell.tapsellvideosdk.styledview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress, with the progress as text in its middle.
 */
public class DonutProgress extends View {

    /**
     * The look of the ring; a null value takes the default.
     */
    public static class Attrs {
        final int max;
        final int unfinishedStrokeColor;
        final int innerBackgroundColor;
        final int finishedStrokeColor;
        final float finishedStrokeWidth;
        final float unfinishedStrokeWidth;
        final float textSize;
        final int textColor;
        final String prefixText;
        final String suffixText;
        final String text;

        public Attrs(Integer max, Integer unfinishedStrokeColor, Integer innerBackgroundColor,
                     Integer finishedStrokeColor, Float finishedStrokeWidth, Float unfinishedStrokeWidth,
                     Float textSize, Integer textColor, String prefixText, String suffixText, String text) {
            // max must be above 0, because onDraw divides by it.
            this.max = max == null ? 100 : max;
            this.unfinishedStrokeColor = unfinishedStrokeColor == null ? Color.LTGRAY : unfinishedStrokeColor;
            this.innerBackgroundColor = innerBackgroundColor == null ? Color.TRANSPARENT : innerBackgroundColor;
            this.finishedStrokeColor = finishedStrokeColor == null ? Color.WHITE : finishedStrokeColor;
            // Stroke widths and text size are used by Paint as raw pixels.
            this.finishedStrokeWidth = finishedStrokeWidth == null ? 10 : finishedStrokeWidth;
            this.unfinishedStrokeWidth = unfinishedStrokeWidth == null ? 10 : unfinishedStrokeWidth;
            this.textSize = textSize == null ? 18 : textSize;
            this.textColor = textColor == null ? Color.WHITE : textColor;
            this.prefixText = prefixText == null ? "" : prefixText;
            this.suffixText = suffixText == null ? "" : suffixText;
            // text has no default: null means the label is built from prefix, progress and suffix.
            this.text = text;
        }
    }

    private final Attrs attrs;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public DonutProgress(Context context, AttributeSet attributeSet, int defStyle, Attrs attrs) {
        super(context, attributeSet, defStyle);
        this.attrs = attrs;
    }

    public void setProgress(int progress) {
        // Clamped to 0..max, so the sweep stays within 0..360 degrees.
        this.progress = Math.max(0, Math.min(progress, attrs.max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Strokes are centred on the oval, so an inset of half the wider stroke keeps both rings
        // inside the view.
        float inset = Math.max(attrs.finishedStrokeWidth, attrs.unfinishedStrokeWidth) / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(attrs.innerBackgroundColor);
        canvas.drawOval(bounds, paint);

        // Example: progress 25 of max 100 gives a 90 degree sweep.
        float sweep = 360f * progress / attrs.max;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(attrs.unfinishedStrokeColor);
        paint.setStrokeWidth(attrs.unfinishedStrokeWidth);
        // Angles start at -90, the top, and run clockwise. The unfinished arc starts where the
        // finished one ends, so the two arcs never overlap.
        canvas.drawArc(bounds, -90 + sweep, 360 - sweep, false, paint);
        paint.setColor(attrs.finishedStrokeColor);
        paint.setStrokeWidth(attrs.finishedStrokeWidth);
        canvas.drawArc(bounds, -90, sweep, false, paint);

        String label = attrs.text != null ? attrs.text : attrs.prefixText + progress + attrs.suffixText;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(attrs.textColor);
        paint.setTextSize(attrs.textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so this baseline puts the middle of the text at the middle of the
        // view.
        canvas.drawText(label, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
