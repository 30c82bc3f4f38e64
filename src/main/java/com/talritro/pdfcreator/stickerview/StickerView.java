/*
 * Custom view that keeps a list of images, tracks one current image and moves it by touch.
 * addSticker sizes and centres a new image and makes it current. onTouchEvent shifts the current
 * image's bounds, and onDraw paints all images, then outlines the current one in red. Two flags
 * gate interaction: the public imgLock and locked, set through setLocked. Both must be false for
 * touches to move an image and for the outline to show.
 */
package com.talritro.pdfcreator.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The images of a page, laid over its text. While imgLock is false, a drag moves the current
 * image, which is marked; setLocked(true) (preview) drops the mark and every touch.
 */
public class StickerView extends View {

    /**
     * Starts true, so no image moves until another class clears it.
     */
    public boolean imgLock = true;
    private boolean locked = false;
    private final ArrayList<DrawableSticker> stickers = new ArrayList<DrawableSticker>();
    private DrawableSticker currentSticker;
    /*Where the drag began, and the current image's place then*/
    private float downX, downY;
    /**
     * Bounds at the down event; each move offsets from these, so rounding never accumulates.
     */
    private Rect downBounds;
    private final Paint markPaint = new Paint();

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(4);
        markPaint.setColor(Color.RED);
    }

    /**
     * Puts the image on the page, centred and scaled down to fit inside the view, and makes it
     * the current one.
     */
    public void addSticker(DrawableSticker sticker) {
        int width = sticker.drawable.getIntrinsicWidth();
        int height = sticker.drawable.getIntrinsicHeight();
        // The scale never exceeds 1, so images only shrink. Example: a 60x40 image in a 400x300
        // view gives min(1, 6.67, 7.5) = 1 and bounds from (170, 130) to (230, 170). An 800x600
        // image gives 0.5 and fills the view exactly.
        float scale = Math.min(1f, Math.min((float) getWidth() / width, (float) getHeight() / height));
        width = (int) (width * scale);
        height = (int) (height * scale);
        int left = (getWidth() - width) / 2;
        int top = (getHeight() - height) / 2;
        sticker.drawable.setBounds(left, top, left + width, top + height);
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
    }

    public void removeCurrentSticker() {
        stickers.remove(currentSticker);
        // No image is current afterwards, so touches and the outline stay off until the next
        // addSticker.
        currentSticker = null;
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Images paint in order of adding, so later ones cover earlier ones.
        for (DrawableSticker sticker : stickers) {
            sticker.drawable.draw(canvas);
        }
        if (!locked && !imgLock && currentSticker != null) {
            canvas.drawRect(currentSticker.drawable.getBounds(), markPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked || imgLock || currentSticker == null) {
            // Returning false lets the touch reach the views underneath, such as the text.
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            downBounds = currentSticker.drawable.copyBounds();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            Rect bounds = new Rect(downBounds);
            // Example: a down at (200, 150) and a move to (200, 250) offset the down bounds by (0,
            // 100).
            bounds.offset(Math.round(event.getX() - downX), Math.round(event.getY() - downY));
            currentSticker.drawable.setBounds(bounds);
            invalidate();
        }
        // Taking the down event is what makes the view receive the following moves.
        return true;
    }
}
