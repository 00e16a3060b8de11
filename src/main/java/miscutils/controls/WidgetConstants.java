/*
 * Builds anti-aliased Paint objects, either filled or outlined with a given stroke width. Each
 * call returns a new Paint, so a caller may change its copy without touching other controls.
 */
package miscutils.controls;

import android.graphics.Paint;

/**
 * Paints shared by the custom controls.
 */
public class WidgetConstants {

    public static Paint fillPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return paint;
    }

    public static Paint strokePaint(int color, float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        return paint;
    }
}
