package com.lanravio.framework.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Crops the picture to its centred square with rounded corners.
 */
public class RoundSquareImageProcessor extends BitmapTransformation {

    private int radius;

    public RoundSquareImageProcessor(Context context, int radiusPx) {
        super(context);
        radius = radiusPx;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        // The radius is meant for the view's size, the bitmap may be larger.
        int outSize = Math.min(outWidth, outHeight);
        float scaledRadius = outSize > 0 ? radius * size / (float) outSize : radius;
        return RoundImageProcessor.drawInSquare(pool, toTransform, size, scaledRadius);
    }

    @Override
    public String getId() {
        return getClass().getName() + radius;
    }
}
