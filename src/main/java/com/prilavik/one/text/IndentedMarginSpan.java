/*
 * Base for list margin spans: each span reserves one indent step, and because stacked spans add
 * their margins, the nesting level decides where the marker goes. Subclasses draw the marker
 * through drawContent, which is called only on the span's first line.
 */
package com.prilavik.one.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

public abstract class IndentedMarginSpan implements LeadingMarginSpan {
    protected final int indentWidth;
    protected final int offset;
    protected final int level;

    protected IndentedMarginSpan(int indentWidth, int level) {
        this.indentWidth = indentWidth;
        this.level = level;
        // Right edge of this level's indent step; level 2 with a 20px indent gives 60.
        this.offset = (level + 1) * indentWidth;
    }

    protected abstract void drawContent(Canvas c, Paint p, int x, int dir, int top,
                               int baseline, int bottom, CharSequence text,
                               int start, int end);

    @Override
    public final void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top,
                          int baseline, int bottom, CharSequence text,
                          int start, int end, boolean first, Layout layout) {
        // Only draw the marker on the first line of the span.
        if (((Spanned) text).getSpanStart(this) == start) {
            drawContent(c, p, x, dir, top, baseline, bottom, text, start, end);
        }
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // The same width applies on every line, so wrapped lines stay aligned with the first.
        return indentWidth;
    }
}
