/*
 * Draws the image into an offscreen bitmap, exactly as a plain ImageView would. It then paints
 * that bitmap through a circle centred in the view, whose diameter is the shorter side.
 */
package com.belrimex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn as a circle. Without a scaleType in the layout it crops to the centre.
 */
public class RoundImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * An offscreen copy the size of the view. It is kept between draws and recreated only when the
     * width or height changes.
     */
    private Bitmap buffer;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only an android:scaleType written on the layout element is kept. The raw attribute is
        // read here, so a value coming from a style is not seen and CENTER_CROP is still set.
        if (attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Nothing is drawn without a drawable or before layout gives a size, because
        // Bitmap.createBitmap below rejects a zero width or height.
        if (getDrawable() == null || w == 0 || h == 0) {
            return;
        }
        if (buffer == null || buffer.getWidth() != w || buffer.getHeight() != h) {
            buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        // Draw the image as ImageView would, then paint that through a circle
        buffer.eraseColor(Color.TRANSPARENT);
        super.onDraw(new Canvas(buffer));
        paint.setShader(new BitmapShader(buffer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The CLAMP shader maps buffer pixels one to one onto the view, so only the circle's area
        // shows. For example, a 200×120 view gets a circle of radius 60 centred at (100, 60).
        canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
    }
}
