/*
 * Stand-in for StickerView of com.xiaopo.flying.sticker, which no registry here serves. A
 * FrameLayout that draws its stickers over its children. A touch on a sticker makes it the
 * current one, a drag moves it, a pinch scales it and a second tap soon after a tap is a double
 * tap; touches elsewhere go to the children. A locked view ignores touches and draws no selection
 * mark around the current sticker.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Keeps stickers in drawing order, draws them over the children with the current one outlined, and
 * turns touches into changes to the current sticker's matrix. Intercepting a down over a sticker
 * sends the gesture to onTouchEvent, which picks the topmost sticker hit, drags it with one
 * finger, scales it once a second finger lands, and reports to the listener on up.
 */
public class StickerView extends FrameLayout {
    private final ArrayList<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    private Sticker currentSticker;
    private boolean locked;
    private OnStickerOperationListener onStickerOperationListener;
    private float downX, downY, lastX, lastY;
    private boolean dragged, zoomed, twoFingers;
    private long lastTapTime;

    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        /**
         * This stub has no remove or flip methods, unlike the library, so nothing here calls
         * onStickerDeleted or onStickerFlipped.
         */
        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.rgb(0x15, 0x65, 0xC0));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Two fingers only scale here, while the library's two-finger gesture also rotates
                // the sticker.
                currentSticker.getMatrix().postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                zoomed = true;
                invalidate();
                return true;
            }
        });
    }

    public void setOnStickerOperationListener(OnStickerOperationListener onStickerOperationListener) {
        this.onStickerOperationListener = onStickerOperationListener;
    }

    /**
     * Centres the sticker on the view and makes it the current one.
     */
    public void addSticker(Sticker sticker) {
        // This only centres the sticker, while the library's addSticker also scales it to half the
        // size that fits the view.
        sticker.getMatrix().setTranslate((getWidth() - sticker.getWidth()) / 2f,
                (getHeight() - sticker.getHeight()) / 2f);
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(sticker);
        }
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /**
     * Puts the sticker where the current one is, in its place, and makes it the current one.
     */
    public void replace(Sticker sticker) {
        if (currentSticker == null) {
            return;
        }
        sticker.getMatrix().set(currentSticker.getMatrix());
        stickers.set(stickers.indexOf(currentSticker), sticker);
        currentSticker = sticker;
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            canvas.save();
            canvas.concat(sticker.getMatrix());
            sticker.draw(canvas);
            if (sticker == currentSticker && !locked) {
                canvas.drawRect(0, 0, sticker.getWidth(), sticker.getHeight(), borderPaint);
            }
            canvas.restore();
        }
    }

    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !locked && event.getActionMasked() == MotionEvent.ACTION_DOWN
                && findSticker(event.getX(), event.getY()) != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                Sticker touched = findSticker(event.getX(), event.getY());
                if (touched == null) {
                    return false;
                }
                boolean doubleTap = touched == currentSticker
                        && event.getEventTime() - lastTapTime <= ViewConfiguration.getDoubleTapTimeout();
                currentSticker = touched;
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragged = zoomed = twoFingers = false;
                invalidate();
                if (onStickerOperationListener != null) {
                    onStickerOperationListener.onStickerTouchedDown(touched);
                    if (doubleTap) {
                        onStickerOperationListener.onStickerDoubleTapped(touched);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                twoFingers = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!twoFingers) {
                    currentSticker.getMatrix().postTranslate(event.getX() - lastX, event.getY() - lastY);
                    dragged |= Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop;
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                lastTapTime = dragged || zoomed ? 0 : event.getEventTime();
                if (onStickerOperationListener != null) {
                    if (zoomed) {
                        onStickerOperationListener.onStickerZoomFinished(currentSticker);
                    } else if (dragged) {
                        onStickerOperationListener.onStickerDragFinished(currentSticker);
                    } else {
                        onStickerOperationListener.onStickerClicked(currentSticker);
                    }
                }
                break;
        }
        scaleDetector.onTouchEvent(event);
        return true;
    }
}
