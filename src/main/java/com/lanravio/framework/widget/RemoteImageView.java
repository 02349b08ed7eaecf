package com.lanravio.framework.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * An ImageView that loads its picture (URL or local path) through Glide, with an optional bitmap
 * transformation. The placeholder shows while loading, on failure and for a null or empty uri.
 */
public class RemoteImageView extends ImageView {

    private BitmapTransformation transformation;

    public RemoteImageView(Context context) {
        super(context);
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Applies to the following setImageUri calls.
     */
    public void setBitmapTransformation(BitmapTransformation transformation) {
        this.transformation = transformation;
    }

    public void setImageUri(String uri) {
        setImageUri(0, uri);
    }

    public void setImageUri(int placeholder, String uri) {
        if (TextUtils.isEmpty(uri)) {
            // Drops a pending load so it cannot overwrite this view later.
            Glide.clear(this);
            setImageResource(placeholder);
            return;
        }
        DrawableRequestBuilder<String> request = Glide.with(getContext()).load(uri).placeholder(placeholder);
        if (transformation != null) {
            request = request.bitmapTransform(transformation);
        }
        request.into(this);
    }
}
