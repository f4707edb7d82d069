/*
 * Draws an ordered-list label such as "3.", "c." or "iii." in the leading margin, formatting the
 * index as decimal, lowercase letters or lowercase Roman numerals according to the order type.
 */
package com.prilavik.one.text;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.prilavik.one.imagetools.ImageUtils;

class OrderedListMarginSpan extends IndentedMarginSpan {
    private String label;
    private static final int spacing = ImageUtils.dpToPx(2);

    OrderedListMarginSpan(int index, int indentWidth, int orderType, int level) {
        super(indentWidth, level);
        switch (orderType) {
            case 1:
                label = LetterSequence.toLetters(index);
                break;
            case 2:
                label = RomanNumerals.toRoman(index);
                break;
            default:
                label = String.valueOf(index);
                break;
        }
    }

    @Override
    public void drawContent(Canvas c, Paint p, int x, int dir, int top,
                           int baseline, int bottom, CharSequence text,
                           int start, int end) {
        Paint.Align align = p.getTextAlign();
        p.setTextAlign(Paint.Align.LEFT);
        String text_label = label + ".";
        float labelWidth = p.measureText(text_label);

        // A label that fits starts at the indent step's left edge (offset - indentWidth); a wider
        // one ends spacing pixels before offset, so with a 20px indent a 30px label starts at
        // offset - 30 - spacing.
        c.drawText(text_label, offset - ((labelWidth > indentWidth) ? labelWidth + spacing : indentWidth), baseline, p);
        p.setTextAlign(align);
    }
}
