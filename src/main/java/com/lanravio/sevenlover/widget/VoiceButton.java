/*
 * Draws a fixed-size microphone button. The view measures to the big circle's square, and onDraw
 * paints no circle, the small circle, or both circles behind the icon, depending on progress. init
 * builds three concentric square bounds from dimension resources, and setProgress stores the level
 * and redraws.
 */
package com.lanravio.sevenlover.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.lanravio.sevenlover.R;

/**
 * Description: 语音按钮
 */
public class VoiceButton extends View {

    private Drawable image;//图片
    private Rect clipRect;

    private int imageOffset;//图片距离大圆的边距

    private Rect bigCirecleRect;//大圆

    private Rect imageRect;//图片矩阵

    private Rect smallCircleRect;//小圆

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Up to 0, no circle is drawn; 1 to 50 draws the small circle; above 50 draws both.
     */
    private int progress;

    public VoiceButton(Context context) {
        super(context);
        init();
    }

    public VoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VoiceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        setClickable(true);

        image = getResources().getDrawable(R.mipmap.icon_keyboard_mic);
        //大圆的直径
        int size = getResources().getDimensionPixelOffset(R.dimen.w180);
        bigCirecleRect = new Rect(0, 0, size, size);
        //图片的大小矩形
        int imageSize = getResources().getDimensionPixelOffset(R.dimen.w120);
        //图片距大圆的间距
        int imageOffset = (size - imageSize) / 2;
        imageRect = new Rect(imageOffset, imageOffset, imageOffset + imageSize, imageOffset + imageSize);
        // Icon bounds are fixed here once, so onDraw can draw it without any layout step.
        image.setBounds(imageRect);
        clipRect = new Rect(imageRect);
        //小圆的直径
        int smallCircleSize = getResources().getDimensionPixelOffset(R.dimen.w150);
        //小圆距大圆的间距
        int smallCircleOffset = (size - smallCircleSize) / 2;
        smallCircleRect = new Rect(smallCircleOffset, smallCircleOffset, smallCircleOffset + smallCircleSize, smallCircleOffset + smallCircleSize);
    }

    /**
     * Invalidates so onDraw picks up the new level.
     */
    protected void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and always asks for the big circle's exact size.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(bigCirecleRect.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bigCirecleRect.height(), MeasureSpec.EXACTLY)
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Saved and restored around the circles, so the icon below is drawn on the restored
        // canvas.
        canvas.save();

        if (progress > 0 && progress <= 50) {
            paint.setColor(Color.parseColor("#99EF75C2"));
            canvas.drawCircle(smallCircleRect.centerX(), smallCircleRect.centerY(), smallCircleRect.width() / 2, paint);
        } else if (progress > 50) {
            paint.setColor(Color.parseColor("#33F78EE0"));
            // The big circle is painted first, so the small circle lies on top of it.
            canvas.drawCircle(bigCirecleRect.centerX(), bigCirecleRect.centerY(), bigCirecleRect.width() / 2, paint);
            paint.setColor(Color.parseColor("#99EF75C2"));
            canvas.drawCircle(smallCircleRect.centerX(), smallCircleRect.centerY(), smallCircleRect.width() / 2, paint);
        }

        canvas.restore();
        // The icon is drawn last, above any circle, within imageRect.
        image.draw(canvas);
    }

    /**
     * 放大图片
     */
    protected Rect zoom(Rect rect, float zoom) {
        // Scales about the rect's centre. Example: a rect from 30 to 150 (width 120) zoomed by 1.5
        // becomes width 180, from 0 to 180.
        float width = rect.width() * zoom;
        float height = rect.height() * zoom;
        float left = rect.centerX() - width / 2;
        float top = rect.centerY() - height / 2;
        return new Rect((int) left, (int) top, (int) (left + width),
                (int) (top + height));
    }
}
