/*
 * Turns the custom tags sul, sol and sli, plus code and del, into margin, text appearance and
 * strikethrough spans while Html builds styled text. Each opening tag leaves a zero-length open
 * marker at the end of the output; its closing tag finds the latest open marker and sets a fixed
 * span from there to the current end. List nesting is tracked in the stack and counter fields,
 * which handleTag updates on list tags and handleList reads when an item closes.
 */
package com.prilavik.one.text;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.text.style.TextAppearanceSpan;

import com.prilavik.one.PrilavikOne;
import com.prilavik.one.logging.AppLogger;
import com.prilavik.one.mytemobile.R;
import com.prilavik.one.imagetools.ImageUtils;

import java.util.Stack;

import org.xml.sax.XMLReader;

public class PrilavikTagHandler implements Html.TagHandler {
    private int listDepth;
    /**
     * Open sul/sol tags, innermost on top; size minus one is an item's nesting level, so an item
     * in a sol inside a sul gets level 1.
     */
    private Stack<String> tagStack = new Stack<>();
    /**
     * One entry per open sol, holding the number of its next item.
     */
    private Stack<Integer> listCounters = new Stack<>();
    private static final int listIndent = ImageUtils.dpToPx(20);

    /**
     * This finds the last span of type o that is still marked as open (SPAN_INCLUSIVE_EXCLUSIVE).
     */
    private Object findSpan(Editable output, Class<?> o) {
        try {
            Object[] spans = output.getSpans(0, output.length(), o);
            if (spans.length == 0) {
                return null;
            }

            // Scans from the end so the latest open marker wins; closed spans carry other flags
            // and are skipped.
            for (int i = spans.length; i > 0; i--) {
                if (output.getSpanFlags(spans[i - 1]) == Spanned.SPAN_INCLUSIVE_EXCLUSIVE) {
                    return spans[i - 1];
                }
            }
        } catch (Exception e) {
            AppLogger.info(e.getMessage(), e);
        }
        return null;
    }

    private void handleList(boolean opening, Editable output) {
        try {
            // Each item starts its own paragraph, since leading margin spans apply per paragraph.
            if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                output.append("\n");
            }
            int len = output.length();
            if (opening) {
                // This is only a placeholder marker; the real bullet or numbered span is chosen at
                // close from the enclosing list.
                output.setSpan(new BulletMarginSpan(listIndent, 0, 0), len, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                Object obj = findSpan(output, BulletMarginSpan.class);
                int where = output.getSpanStart(obj);

                output.removeSpan(obj);

                int level = tagStack.isEmpty() ? 0 : tagStack.size() - 1;
                if (tagStack.isEmpty() || tagStack.peek().equals("sul")) {
                    // Bullet type is the open sul count minus one, so outer lists get filled
                    // circles, the next level hollow circles, then squares; exclusive flags keep
                    // findSpan from matching this span again.
                    output.setSpan(new BulletMarginSpan(listIndent, listDepth - 1, level), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                else if (tagStack.peek().equalsIgnoreCase("sol")) {
                    // Takes this item's number and formats it by how many sol lists enclose this
                    // one (0 decimal, 1 letters, 2 Roman), then stores the next number.
                    int number = listCounters.pop();
                    int listType = listCounters.size();
                    output.setSpan(new OrderedListMarginSpan(number, listIndent, listType, level), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    listCounters.push(number + 1);
                }
            }
        } catch (Exception e) {
            AppLogger.info(e.getMessage(), e);
        }
    }

    private void handleStrike(boolean opening, Editable output) {
        try {
            int where = output.length();
            if (opening) {
                output.setSpan(new StrikethroughSpan(), where, where, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                Object obj = findSpan(output, StrikethroughSpan.class);
                int start = output.getSpanStart(obj);

                output.removeSpan(obj);
                // The fixed exclusive span stops later appended text from being struck through.
                output.setSpan(new StrikethroughSpan(), start, where, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            AppLogger.info(e.getMessage(), e);
        }
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        try {
            if (tag.equalsIgnoreCase("sul") || tag.equalsIgnoreCase("sol")) {
                if (opening) {
                    tagStack.push(tag);
                } else  {
                    tagStack.pop();
                }
                if (tag.equalsIgnoreCase("sul")) {
                    if (opening) {
                        listDepth++;
                    } else {
                        listDepth--;
                    }
                }
                if (tag.equalsIgnoreCase("sol")) {
                    if (opening) {
                        listCounters.push(1);
                    } else {
                        listCounters.pop();
                    }
                }
            } else if (tag.equals("sli")) {
                handleList(opening, output);
            } else if (tag.equalsIgnoreCase("code")) {
                if (opening) {
                    output.setSpan(
                            new TextAppearanceSpan(PrilavikOne.requireInstance(), R.style.TextAppearance_Prilavik_Code),
                            output.length(), output.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    );
                } else {
                    // The closing span uses flag 0, unlike the open marker's flag, so findSpan
                    // skips it.
                    Object obj = findSpan(output, TextAppearanceSpan.class);
                    int start = output.getSpanStart(obj);
                    output.setSpan(
                            new TextAppearanceSpan(PrilavikOne.requireInstance(), R.style.TextAppearance_Prilavik_Code),
                            start, output.length(),
                            0
                    );
                }
            } else if (tag.equalsIgnoreCase("del")) {
                handleStrike(opening, output);
            }
        } catch (Exception e) {
            AppLogger.info(e.getMessage(), e);
        }
    }
}
