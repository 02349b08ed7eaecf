/*
 * Recording banner: an orange strip with faded white rings that move outward from a filled centre
 * circle, the elapsed time near the bottom and a record icon near the top. A background thread
 * moves the ring offset by 2 px every 15 ms and posts redraws, and onDraw lays the rings one
 * circle margin apart and fades them with distance. The static show attaches the banner below the
 * status bar with a fade-in, and dimiss removes it by id. Detaching stops the thread and recycles
 * the icon bitmap.
 */
package com.lanravio.sevenlover.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.utils.ViewUtils;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class RecordingView extends View {

    private int radius;
    private Paint paint;
    private Paint animPaint;
    private Paint textPaint;
    private Rect layoutRect;
    private Rect textBounds;
    private Rect imageRect;

    private Bitmap recordImage;

    private String text = "00:00\"";

    private int offset;
    /**
     * Offset is written on this thread and read by onDraw on the UI thread; postInvalidate is used
     * because invalidate cannot be called from a non-UI thread.
     */
    private Thread animThread = new Thread() {

        @Override
        public void run() {
            while (!isInterrupted()) {
                offset += 2;
                // Wraps after one ring spacing. With start S and margin M, offset runs S, S+2, …
                // up to just below S+M, then returns to S, so the rings appear to move outward
                // without end.
                if (offset >= getStartOffsetValue() + getCircleMargin()) {
                    offset = getStartOffsetValue();
                }

                postInvalidate();
                try {
                    Thread.sleep(15);
                } catch (InterruptedException e) {
                    // An interrupt during sleep ends the loop; an interrupt while awake ends it at
                    // the next check.
                    break;
                }
            }
        }

    };

    public RecordingView(Context context) {
        super(context);
        init();
    }

    public RecordingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {

        setBackgroundColor(Color.parseColor("#FFAC5F"));
        layoutRect = new Rect();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#FFCD9F"));
        paint.setStyle(Paint.Style.FILL);

        animPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        animPaint.setColor(Color.parseColor("#FFFFFF"));
        animPaint.setStyle(Paint.Style.STROKE);
        animPaint.setStrokeWidth(ViewUtils.getDimenPx(R.dimen.w10));

        radius = ViewUtils.getDimenPx(R.dimen.w60);

        // The first ring sits one stroke width beyond the filled circle's radius.
        offset = getStartOffsetValue();

        textBounds = new Rect();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(ViewUtils.getDimenPx(R.dimen.w22));
        textPaint.setColor(Color.WHITE);

        recordImage = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_post_record);
        imageRect = new Rect();
        // Animation runs from construction, not from attachment.
        animThread.start();
    }

    private int getStartOffsetValue() {
        return (int) (radius + animPaint.getStrokeWidth());
    }

    /**
     * Uses the same formatting as RecordView; for example, 65 shows 01:05".
     */
    public void setSecounds(int seconds) {
        this.text = generateText(seconds);
        invalidate();
    }

    private String generateText(int secounds) {

        final int minutes = secounds / 60;
        final int sec = secounds % 60;

        final String ms;
        if (minutes < 10) {
            ms = "0" + minutes;
        } else {
            ms = String.valueOf(minutes);
        }

        final String ss;
        if (sec < 10) {
            ss = "0" + sec;
        } else {
            ss = String.valueOf(sec);
        }
        return ms + ":" + ss + "\"";
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The interrupt ends the animation loop, and after recycle the bitmap can no longer be
        // drawn.
        try {
            animThread.interrupt();
            recordImage.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Caches the full bounds and centres the icon rect horizontally at a fixed top margin;
        // onDraw depends on these rects.
        layoutRect.set(0, 0, getWidth(), getHeight());

        int picWidth = ViewUtils.getDimenPx(R.dimen.w25);
        int picHeight = ViewUtils.getDimenPx(R.dimen.w36);

        imageRect.set(0, 0, picWidth, picHeight);
        imageRect.offset(layoutRect.centerX() - imageRect.width() / 2, getImageTopMargin());
    }

    private int getImageTopMargin() {
        return ViewUtils.getDimenPx(R.dimen.h20);
    }

    private int getCircleMargin() {
        return ViewUtils.getDimenPx(R.dimen.w20);
    }

    private int textBottomMargin() {
        return ViewUtils.getDimenPx(R.dimen.h15);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Rings are drawn from offset outward, one circle margin apart, while the radius is below
        // the view width.
        for (int i = offset; i < layoutRect.width(); i += getCircleMargin()) {
            animPaint.setAlpha(getAlpha(i, ViewUtils.getDimenPx(R.dimen.w300)));
            canvas.drawCircle(layoutRect.centerX(), layoutRect.centerY(), i, animPaint);
        }

        canvas.drawCircle(layoutRect.centerX(), layoutRect.centerY(), radius, paint);

        textPaint.getTextBounds(text, 0, text.length(), textBounds);

        // Centres the text by its measured width and puts its baseline a fixed margin above the
        // bottom.
        int left = layoutRect.centerX() - textBounds.width() / 2;
        int bottom = layoutRect.bottom - textBottomMargin();

        canvas.drawText(text, left, bottom, textPaint);

        // A null source rect scales the whole bitmap into imageRect.
        canvas.drawBitmap(recordImage, null, imageRect, null);
    }

    /**
     * Alpha ramp: 0x66 inside the R.dimen.w80 size, 0 beyond alphaWidth, linear in between. For
     * example, with 80 and 300 px, a ring at 190 px gets (110/220)*0x66 = 51.
     */
    private int getAlpha(int i, int alphaWidth) {

        if (i > alphaWidth) {
            return 0;
        } else if (i < ViewUtils.getDimenPx(R.dimen.w80)) {
            return 0x66;
        } else {
            return (int) ((float) (alphaWidth - i) / (float) (alphaWidth - ViewUtils.getDimenPx(R.dimen.w80)) * 0x66);
        }
    }

    /**
     * Removes any existing banner first, then adds to the decor view a full-screen FrameLayout
     * with id recording_view. That layout holds an h100-high banner placed below the status bar.
     * dimiss looks the container up by that id, so repeated calls replace the banner instead of
     * stacking it.
     */
    public static RecordingView show(Activity context) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        ViewGroup rootView = (ViewGroup) context.getWindow().getDecorView();
        dimiss(context);
        ViewGroup layout = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewUtils.getDimenPx(R.dimen.h100));
        params.gravity = Gravity.TOP;
        RecordingView recordingView = new RecordingView(context);
        params.topMargin = ViewUtils.getStatuBarHeight(context);
        layout.addView(recordingView, params);
        layout.setId(R.id.recording_view);
        rootView.addView(layout, layoutParams);

        // Starts transparent and fades in over 500 ms.
        ViewHelper.setAlpha(recordingView, 0f);
        ViewPropertyAnimator.animate(recordingView).alpha(1).setDuration(500).start();
        return recordingView;
    }

    /**
     * Removing the container detaches the banner and runs its onDetachedFromWindow cleanup; does
     * nothing if no banner is present.
     */
    public static void dimiss(Activity context) {
        ViewGroup rootView = (ViewGroup) context.getWindow().getDecorView();
        View current = rootView.findViewById(R.id.recording_view);
        if (current != null) {
            rootView.removeView(current);
        }
    }
}
