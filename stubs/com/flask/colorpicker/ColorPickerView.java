// Stand-in for the colour picker library, which no registry here serves: a wheel of `density`
// colours of even hue round a swatch of the selected colour; a touch on one selects it.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The wheel here is one ring of `density` fully saturated, full-brightness hues, so a touch can
 * only select one of those colours; the library's flower wheel also offers lighter, less saturated
 * tones.
 */
public class ColorPickerView extends View {

    public enum WHEEL_TYPE {
        FLOWER
    }

    private final int[] colors;
    private int selectedColor;
    private OnColorSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context, int density, int initialColor, OnColorSelectedListener listener) {
        super(context);
        colors = new int[density];
        for (int i = 0; i < density; i++) {
            colors[i] = Color.HSVToColor(new float[]{360f * i / density, 1f, 1f});
        }
        selectedColor = initialColor;
        this.listener = listener;
        setMinimumHeight((int) (240 * getResources().getDisplayMetrics().density));
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        for (int i = 0; i < colors.length; i++) {
            double angle = 2 * Math.PI * i / colors.length;
            paint.setColor(colors[i]);
            canvas.drawCircle(cx + (float) Math.cos(angle) * r * 0.75f, cy + (float) Math.sin(angle) * r * 0.75f, r * 0.15f, paint);
        }
        paint.setColor(selectedColor);
        canvas.drawCircle(cx, cy, r * 0.35f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        // Only the ring of colours selects, not the swatch in its middle.
        if (event.getAction() == MotionEvent.ACTION_UP && Math.hypot(dx, dy) > radius() * 0.5f) {
            double turn = (Math.atan2(dy, dx) / (2 * Math.PI) + 1) % 1;
            selectedColor = colors[(int) Math.round(turn * colors.length) % colors.length];
            invalidate();
            if (listener != null) {
                listener.onColorSelected(selectedColor);
            }
        }
        return true;
    }
}
