/*
 * Paints a filled circle in the top-right corner of its bounds with the count in white bold digits
 * at its centre. The circle's radius is a quarter of the shorter side of the bounds, times a
 * scale. The three setters change the count, the scale or the talking state, and each ends in
 * setCount, so every change redraws once. Only setCountAndTalking changes the colour;
 * setCountAndScale changes only the size.
 */
package atakplugin.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * A count in a circle at the top right of an icon (the ic_badge layer): red, or green while someone is talking.
 * Nothing is drawn for a count of 0 unless talking.
 */
public class BadgeDrawable extends Drawable {

    private static final float TEXT_SIZE_SP = 10f;

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private final float textSize;
    private int count;
    private boolean talking;
    /**
     * Multiplies both the radius and the text size; 1 gives a radius of a quarter of the shorter
     * side.
     */
    private float scale = 1f;

    public BadgeDrawable(Context context) {
        // Converts sp to pixels with scaledDensity, which also carries the user's font scale; at a
        // scaledDensity of 2.0 the text is 20 px.
        textSize = TEXT_SIZE_SP * context.getResources().getDisplayMetrics().scaledDensity;
        badgePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCount(int count) {
        this.count = count;
        invalidateSelf();
    }

    public void setCountAndScale(int count, float scale) {
        this.scale = scale;
        // The scale is stored before setCount so that the redraw requested there already uses it.
        setCount(count);
    }

    public void setCountAndTalking(int count, boolean talking) {
        this.talking = talking;
        // Only this setter changes the colour, so a badge stays green until it is called again
        // with talking false.
        badgePaint.setColor(talking ? Color.GREEN : Color.RED);
        setCount(count);
    }

    @Override
    public void draw(Canvas canvas) {
        // A count of 0 or less draws nothing unless someone is talking; while talking, a count of
        // 0 draws an empty green circle.
        if (count <= 0 && !talking) {
            return;
        }
        Rect bounds = getBounds();
        // For 48x40 bounds at scale 1, the radius is 40/4 = 10, and the centre is 10 px in from
        // the right and top edges, so the circle touches both edges.
        float radius = Math.min(bounds.width(), bounds.height()) / 4f * scale;
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;
        canvas.drawCircle(centerX, centerY, radius, badgePaint);

        if (count > 0) {
            String text = Integer.toString(count);
            // Set on every draw because the scale can change between draws.
            textPaint.setTextSize(textSize * scale);
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // drawText takes a baseline, so adding half the digits' measured height lowers them to
            // sit about centred; with a height of 14, the baseline is 7 px below the centre.
            canvas.drawText(text, centerX, centerY + textBounds.height() / 2f, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        badgePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        badgePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the circle covers only part of the bounds and the rest stays
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
