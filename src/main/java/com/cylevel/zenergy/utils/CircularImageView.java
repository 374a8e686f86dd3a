/*
 * Paints its drawable clipped to a circle on every onDraw. The drawable is rendered into a square
 * bitmap whose side is the shorter view side, that bitmap becomes a clamped shader, and a circle
 * of that diameter is filled at the view's centre.
 */
package com.cylevel.zenergy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image drawn as a circle, clickable.
 */
public class CircularImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int size = Math.min(getWidth(), getHeight());
        // A zero size would make createBitmap throw, so drawing is skipped then as well as when
        // there is no drawable.
        if (drawable == null || size <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, size, size);
        drawable.draw(new Canvas(bitmap));
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the shader so the square lines up with the centred circle: a 200 by 100 view
        // gives size 100, a shift of (50, 0), and a circle of radius 50 at (100, 50).
        matrix.setTranslate((getWidth() - size) / 2f, (getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f, paint);
    }
}
