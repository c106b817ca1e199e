package com.draroza.zenfolio.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;

/**
 * Text field of comma-separated keywords that draws each keyword as a chip. The text itself is
 * left unchanged, so it reads back as the plain comma-separated list. A keyword becomes a chip
 * once a comma follows it, when the field loses focus, or on createChips.
 */
public class ChipView extends AppCompatEditText {

    private static final char SEPARATOR = ',';

    /**
     * Makes the span that draws one keyword as a chip.
     */
    public interface ChipBuilder {
        ReplacementSpan createChip(CharSequence keyword);
    }

    private ChipBuilder chipBuilder;

    public ChipView(Context context) {
        super(context);
        init();
    }

    public ChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                createChips(false);
            }
        });
    }

    public void setChipBuilder(ChipBuilder chipBuilder) {
        this.chipBuilder = chipBuilder;
    }

    /**
     * Draws every keyword as a chip, the last one included.
     */
    public void createChips() {
        createChips(true);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            createChips();
        }
    }

    /**
     * Replaces all chips. Without includeLast, text after the last comma is still being typed and
     * stays plain.
     */
    private void createChips(boolean includeLast) {
        Editable text = getText();
        if (chipBuilder == null) {
            return;
        }
        for (ReplacementSpan span : text.getSpans(0, text.length(), ReplacementSpan.class)) {
            text.removeSpan(span);
        }
        int start = 0;
        while (start < text.length()) {
            int end = start;
            while (end < text.length() && text.charAt(end) != SEPARATOR) {
                end++;
            }
            if (end == text.length() && !includeLast) {
                break;
            }
            if (end > start) {
                text.setSpan(chipBuilder.createChip(text.subSequence(start, end)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            start = end + 1;
        }
    }

    /**
     * Draws the keyword's own text on a rounded grey background.
     */
    public static class SimpleChipBuilder implements ChipBuilder {
        @Override
        public ReplacementSpan createChip(CharSequence keyword) {
            return new ReplacementSpan() {
                @Override
                public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
                    if (fm != null) {
                        paint.getFontMetricsInt(fm);
                    }
                    return Math.round(paint.measureText(text, start, end) + paint.getTextSize());
                }

                @Override
                public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                    float padding = paint.getTextSize() / 2;
                    float width = paint.measureText(text, start, end) + 2 * padding;
                    int color = paint.getColor();
                    paint.setColor(Color.LTGRAY);
                    canvas.drawRoundRect(new RectF(x, top, x + width, bottom), padding, padding, paint);
                    paint.setColor(Color.BLACK);
                    canvas.drawText(text, start, end, x + padding, y, paint);
                    paint.setColor(color);
                }
            };
        }
    }
}
