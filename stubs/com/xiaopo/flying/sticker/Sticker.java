/*
 * Stand-in for Sticker of com.xiaopo.flying.sticker (StickerView), which no registry here
 * serves: something drawn over a StickerView, placed by its own matrix.
 */
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

public abstract class Sticker {
    private final Matrix matrix = new Matrix();

    /**
     * Draws the sticker in its own frame, from (0, 0) to (getWidth(), getHeight()).
     */
    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * True when the point of the view falls inside the sticker as placed.
     */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= getWidth() && point[1] <= getHeight();
    }
}
