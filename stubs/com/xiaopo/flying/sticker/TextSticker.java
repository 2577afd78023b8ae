/*
 * Stand-in for TextSticker of com.xiaopo.flying.sticker (StickerView), which no registry here
 * serves: a text drawn in its colour, alignment, typeface and size, sized to the text.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

public class TextSticker extends Sticker {
    private final Context context;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private StaticLayout layout;

    public TextSticker(Context context) {
        this.context = context;
        setTextSize(32);
    }

    public TextSticker setText(String text) {
        this.text = text;
        layout = null;
        return this;
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        layout = null;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        layout = null;
    }

    /**
     * The size in sp.
     */
    public void setTextSize(float size) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                context.getResources().getDisplayMetrics()));
        layout = null;
    }

    /**
     * Lays the text out as wide as its longest line, which gives the sticker its size.
     */
    public TextSticker resizeText() {
        int width = (int) Math.ceil(StaticLayout.getDesiredWidth(text, paint));
        layout = new StaticLayout(text, paint, Math.max(width, 1), alignment, 1f, 0f, false);
        return this;
    }

    private StaticLayout layout() {
        if (layout == null) {
            resizeText();
        }
        return layout;
    }

    @Override
    public void draw(Canvas canvas) {
        layout().draw(canvas);
    }

    @Override
    public int getWidth() {
        return layout().getWidth();
    }

    @Override
    public int getHeight() {
        return layout().getHeight();
    }
}
