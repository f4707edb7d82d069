/*
 * Draws a list bullet in the leading margin: a filled circle, hollow circle or filled square
 * chosen by bullet type, placed at the left edge of this span's indent step and centred between
 * the line's top and bottom. Hardware-accelerated canvases get cached paths moved into place, and
 * other canvases get direct shape draws.
 */
package com.prilavik.one.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.prilavik.one.imagetools.ImageUtils;

class BulletMarginSpan extends IndentedMarginSpan {
    private static final int bulletSize = ImageUtils.dpToPx(3);
    private final int bulletType;
    private static Path circlePath = null;
    private static Path squarePath = null;

    BulletMarginSpan(int indentWidth, int bulletType, int level) {
        super(indentWidth, level);
        this.bulletType = bulletType;
    }

    @Override
    public void drawContent(Canvas c, Paint p, int x, int dir, int top,
                            int baseline, int bottom, CharSequence text,
                            int start, int end) {
        Paint.Style current = p.getStyle();
        boolean drawCircle;

        // Type modulo 3 picks the shape: 0 is a filled circle, 1 a stroked circle and 2 a filled
        // square, so type 4 gives a stroked circle.
        drawCircle = bulletType % 3 != 2;

        if (bulletType % 3 == 1) {
            p.setStyle(Paint.Style.STROKE);
        } else {
            p.setStyle(Paint.Style.FILL);
        }


        if (c.isHardwareAccelerated()) {
            if (drawCircle) {
                // The paths are static, built once at the origin and shared by all spans, so the
                // translate below is what positions them.
                if (circlePath == null) {
                    circlePath = new Path();
                    circlePath.addCircle(0, 0, bulletSize, Path.Direction.CW );
                }
            } else {
                if (squarePath == null) {
                    squarePath = new Path();
                    squarePath.addRect(0, 0, bulletSize * 2, bulletSize * 2, Path.Direction.CW);
                }
            }

            c.save();
            // offset - indentWidth equals level * indentWidth, so level 1 with a 20px indent
            // starts the bullet at x=20.
            c.translate((offset - indentWidth) + (drawCircle ? bulletSize : 0), (top + bottom) / 2.0f - (drawCircle ? 0 : bulletSize));
            c.drawPath(drawCircle ? circlePath : squarePath, p);
            c.restore();
        } else {
            if (drawCircle) {
                c.drawCircle((offset - indentWidth) + bulletSize, (top + bottom) / 2.0f, bulletSize, p);
            } else {
                c.drawRect(offset - indentWidth, (top + bottom) / 2.0f - bulletSize, (offset - indentWidth) + bulletSize * 2, (top + bottom) / 2.0f - bulletSize + bulletSize * 2, p);
            }
        }

        // Restores the caller's paint style so later text drawing is unaffected.
        p.setStyle(current);
    }
}
