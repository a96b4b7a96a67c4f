package com.belrimex.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Universal Image Loader displayer: the bitmap centre-cropped to the view, with rounded corners
 * and an inner margin.
 */
public class FlexibleRoundedBitmapDisplayer implements BitmapDisplayer {
    private final int radius;
    private final int margin;

    public FlexibleRoundedBitmapDisplayer(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageDrawable(new RoundedDrawable(bitmap, radius, margin));
    }

    static class RoundedDrawable extends Drawable {
        private final Bitmap bitmap;
        private final float radius;
        private final int margin;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final BitmapShader shader;
        private final RectF rect = new RectF();

        RoundedDrawable(Bitmap bitmap, int radius, int margin) {
            this.bitmap = bitmap;
            this.radius = radius;
            this.margin = margin;
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            rect.set(bounds.left + margin, bounds.top + margin, bounds.right - margin, bounds.bottom - margin);
            // Centre crop the bitmap into rect
            float bw = bitmap.getWidth();
            float bh = bitmap.getHeight();
            float scale = Math.max(rect.width() / bw, rect.height() / bh);
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(rect.left + (rect.width() - bw * scale) / 2f,
                    rect.top + (rect.height() - bh * scale) / 2f);
            shader.setLocalMatrix(matrix);
        }

        @Override
        public int getIntrinsicWidth() {
            return bitmap.getWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return bitmap.getHeight();
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(rect, radius, radius, paint);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }
    }
}
