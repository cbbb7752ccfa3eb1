/*
 * Paints an opaque full-bounds background. A diagonal linear gradient comes first, then four
 * radial glows are blended over it, each placed and sized as a fraction of the bounds. Light or
 * dark colors are chosen once, at construction. One Paint is shared by the base fill and every
 * glow; its shader is replaced before each shape is drawn.
 */
package app.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Opaque background: a diagonal gradient with four soft radial glows,
 * in a dark or a light palette.
 */
public final class BackgroundDrawable extends Drawable {

    /**
     * Reused for every shape, so each draw sets a new shader before painting; draw calls must not
     * interleave on this drawable.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Read once from the context, so a later theme change is not picked up until a new drawable is
     * built.
     */
    public final boolean dark;

    public BackgroundDrawable(Context context) {
        dark = ScanHelpers.isDarkMode(context);
    }

    /** Radial glow: full color in the middle, half alpha at 45 %, transparent at the edge. */
    public void drawGlow(Canvas canvas, float cx, float cy, float radius, int color) {
        // The middle stop halves the alpha and keeps the RGB. For example, 0x66FF6B2D shifted
        // right by 25 gives 0x33, and shifting back by 24 yields 0x33FF6B2D. The outer stop is the
        // same RGB at zero alpha.
        paint.setShader(new RadialGradient(cx, cy, radius,
                new int[]{color, ((color >>> 25) << 24) | (color & 0x00FFFFFF), color & 0x00FFFFFF},
                new float[]{0f, 0.45f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, radius, paint);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float w = bounds.width();
        float h = bounds.height();
        // The gradient runs from the top-left corner to a point 30 % across the bottom edge, so it
        // is mostly vertical with a slight slant; CLAMP holds the end colors beyond it.
        paint.setShader(new LinearGradient(0f, 0f, w * 0.3f, h,
                dark ? 0xFF130F0C : 0xFFFFF5EC,
                dark ? 0xFF15111D : 0xFFF5F0FA, Shader.TileMode.CLAMP));
        // Both base colors have full alpha, so this fill covers every pixel; that is what backs
        // the OPAQUE answer below.
        canvas.drawRect(bounds, paint);
        if (dark) {
            // All centers and radii scale with the bounds. The radius uses only the width, so on a
            // tall view the glows stay circular rather than stretching.
            drawGlow(canvas, 0.05f * w, 0.05f * h, 0.85f * w, 0x66FF6B2D);
            drawGlow(canvas, 1.0f * w, 0.30f * h, 0.75f * w, 0x4DB0407A);
            drawGlow(canvas, 0.10f * w, 0.70f * h, 0.85f * w, 0x401F8A7A);
            drawGlow(canvas, 0.95f * w, 0.98f * h, 0.70f * w, 0x403D4FB0);
        } else {
            drawGlow(canvas, 0.05f * w, 0.04f * h, 0.85f * w, 0x80FF8A4C);
            drawGlow(canvas, 1.0f * w, 0.30f * h, 0.75f * w, 0x66FF9EC4);
            drawGlow(canvas, 0.10f * w, 0.72f * h, 0.85f * w, 0x5582D9C8);
            drawGlow(canvas, 0.95f * w, 0.98f * h, 0.70f * w, 0x59FFC46B);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        /* ignored */
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        /* ignored */
    }

    @Override
    public int getOpacity() {
        // Holds only because the base rectangle is fully opaque and setAlpha ignores any requested
        // transparency.
        return PixelFormat.OPAQUE;
    }
}
