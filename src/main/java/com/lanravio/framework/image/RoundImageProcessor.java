/*
 * A Glide transformation that cuts the centred square from the bitmap and draws it with a corner
 * radius of half its side, giving a circle; RoundSquareImageProcessor reuses drawInSquare with its
 * own radius. The output side is the source's shorter side whatever size is requested. getId, the
 * key Glide caches results under, is just the class name.
 */
package com.lanravio.framework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Crops the picture to the circle inscribed in its centred square.
 */
public class RoundImageProcessor extends BitmapTransformation {

    public RoundImageProcessor(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        float radius = size / 2f;
        return drawInSquare(pool, toTransform, size, radius);
    }

    /**
     * Draws the centre square of source, size x size, with corners of the given radius.
     */
    static Bitmap drawInSquare(BitmapPool pool, Bitmap source, int size, float radius) {
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the source so its centre square lands at the origin: for 300 x 200, size is 200
        // and the shift is (-50, 0).
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        // A bitmap taken from the pool may still hold old pixels, so it is cleared before the
        // rounded shape is drawn.
        result.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(result);
        canvas.drawRoundRect(0, 0, size, size, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        return getClass().getName();
    }
}
