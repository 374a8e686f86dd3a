/*
 * Draws a horizontal colour gradient and turns a touch into the colour under the finger. Colour
 * comes from the x position as a fraction of the width, and colorAt interpolates it. A hue view
 * can be linked to a second view whose range becomes black, the picked colour, white. Every pick
 * on the hue view resets the linked view's range and centres its marker. Each view tells its own
 * listener about its own picks.
 */
package com.cylevel.zenergy.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal colour gradient; a tap picks the colour under it. By default it shows the hue
 * spectrum. A view linked with setBrightnessGradientView shows the picked colour from black to
 * white and reports its own picks to its OnColorChangedListener.
 */
public class iHomeGradientView extends View {
    /**
     * Red appears at both ends so the spectrum wraps. colorAt maps fraction 0 and fraction 1 to
     * the same colour.
     */
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
            Color.MAGENTA, Color.RED};
    private final Paint paint = new Paint();
    private final Paint marker = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * These are the gradient stops, spaced evenly. onDraw and colorAt must read the same array so
     * that the drawn colour matches the picked colour.
     */
    private int[] colors = HUES;
    private int selectedColor = Color.RED;
    /**
     * Where the marker line is drawn, as a share of the width. A touch stores it unclamped, so a
     * drag past either edge can put it outside 0 to 1.
     */
    private float selectedFraction = 0f;
    private iHomeGradientView brightnessView;
    private OnColorChangedListener onColorChangedListener;

    public iHomeGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        marker.setStyle(Paint.Style.STROKE);
        marker.setStrokeWidth(4);
        marker.setColor(Color.WHITE);
    }

    public interface OnColorChangedListener {
        void onColorChanged(iHomeGradientView view, int color);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        onColorChangedListener = listener;
    }

    /** Links a view that shows the brightness range of the colour picked here. */
    public void setBrightnessGradientView(iHomeGradientView view) {
        brightnessView = view;
        // The linked view shows the current pick at once, not only after the next touch.
        view.setBaseColor(selectedColor);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setColor(int color) {
        selectedColor = color;
        if (brightnessView != null) {
            // Only the hue view has a linked view, so this call does not recurse. A pick on the
            // brightness view changes only its own colour and leaves its stops alone.
            brightnessView.setBaseColor(color);
        }
        invalidate();
    }

    private void setBaseColor(int color) {
        // The picked colour sits exactly in the middle, which is why the fraction below is 0.5.
        // For that fraction colorAt returns the colour itself.
        colors = new int[]{Color.BLACK, color, Color.WHITE};
        selectedColor = color;
        selectedFraction = 0.5f;
        invalidate();
    }

    /** The colour at a fraction (0 to 1) of the gradient's width. */
    private int colorAt(float fraction) {
        // Scales the clamped fraction onto the segments between stops. With the 7 hue stops, 0.5
        // gives position 3, i 3, t 0, which is cyan. The clamp on i keeps fraction 1 in the last
        // segment: position 6, i 5, t 1, which is colors[6].
        float position = Math.max(0f, Math.min(1f, fraction)) * (colors.length - 1);
        int i = Math.min((int) position, colors.length - 2);
        float t = position - i;
        int a = colors[i], b = colors[i + 1];
        // Blends each channel linearly and truncates it. Color.rgb makes the result opaque. With
        // black to red to white, fraction 0.25 gives position 0.5 and red channel 127.
        return Color.rgb((int) (Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                (int) (Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                (int) (Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no width yet, x / width cannot be computed, so the touch is refused.
        if (getWidth() <= 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                selectedFraction = event.getX() / getWidth();
                setColor(colorAt(selectedFraction));
                if (onColorChangedListener != null) {
                    onColorChangedListener.onColorChanged(this, selectedColor);
                }
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                return true;
            // Returns true for any other action, such as cancel, so the view keeps getting the
            // rest of the gesture.
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The null positions spread the stops evenly across the width, which matches the segments
        // colorAt uses.
        paint.setShader(new LinearGradient(0, 0, getWidth(), 0, colors, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        float x = selectedFraction * getWidth();
        canvas.drawLine(x, 0, x, getHeight(), marker);
    }
}
