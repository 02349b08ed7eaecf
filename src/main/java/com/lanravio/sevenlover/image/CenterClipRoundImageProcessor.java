/*
 * Glide bitmap transformation. transform first center-crops the source into a pooled bitmap of the
 * target size. It then paints that crop through a shader as a rounded rectangle into a second
 * ARGB_8888 bitmap, returning the intermediate bitmaps to Glide's BitmapPool. getId ties Glide's
 * cache entries to radius, ratio and topOnly.
 */
package com.lanravio.sevenlover.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Cuts the middle of the picture to the given width/height ratio at the target width, then rounds
 * its corners with radius (px). With topOnly only the two top corners are rounded, for a picture
 * that sits on top of a card.
 */
public class CenterClipRoundImageProcessor extends BitmapTransformation {
    private final int radius;
    private final float ratio;
    private final boolean topOnly;

    public CenterClipRoundImageProcessor(Context context, int radius, float ratio) {
        this(context, radius, ratio, false);
    }

    public CenterClipRoundImageProcessor(Context context, int radius, float ratio, boolean topOnly) {
        super(context);
        this.radius = radius;
        this.ratio = ratio;
        this.topOnly = topOnly;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = outWidth;
        // outHeight is ignored: the height comes from the width and ratio, e.g. width 300 and
        // ratio 1.5 give 200, and it is never below 1.
        int height = Math.max(1, Math.round(outWidth / ratio));
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap toReuse = pool.get(width, height, config);
        Bitmap clipped = TransformationUtils.centerCrop(toReuse, toTransform, width, height);
        // The pooled bitmap goes back to the pool when centerCrop returned a different bitmap.
        if (toReuse != null && toReuse != clipped && !pool.put(toReuse)) {
            toReuse.recycle();
        }

        // ARGB_8888 gives the result an alpha channel, so the area outside the rounded corners can
        // stay transparent.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(clipped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // The rectangle over the lower half is drawn with the same shader, so it paints picture
        // over the two lower arcs; it covers them fully only while radius is at most half the
        // height.
        if (topOnly) {
            // Squares off the lower corners again.
            canvas.drawRect(0, height / 2f, width, height, paint);
        }
        // toTransform belongs to the caller, so only a separate crop is released here.
        if (clipped != toTransform && !pool.put(clipped)) {
            clipped.recycle();
        }
        return result;
    }

    @Override
    public String getId() {
        return "CenterClipRoundImageProcessor" + radius + "_" + ratio + "_" + topOnly;
    }
}
