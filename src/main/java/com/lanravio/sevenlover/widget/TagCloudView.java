/*
 * Lays out a list of strings as inflated TextView tags, either wrapped over rows or packed into
 * one row with a trailing end-text tag and a right-side image. setTags inflates and styles one
 * child per string and marks it with the Integer tag TYPE_TEXT_NORMAL. onMeasure then measures the
 * children and also positions them through getSingleTotalHeight or getMultiTotalHeight, since
 * onLayout does nothing. In single-line mode, initSingleLineView first rebuilds the end text and
 * image, so their widths can be reserved. Tag clicks go through markChooseView or
 * markSingleChooseView, which restyle the tag, track it in chooseList by list position and report
 * to the OnTagClickListener.
 */
package com.lanravio.sevenlover.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravio.sevenlover.R;

import java.util.List;
import java.util.Random;

public class TagCloudView extends ViewGroup {
    private static final String TAG = TagCloudView.class.getSimpleName();
    //视图边距
    private int mViewBorder;
    //是否点击，标签是否可选
    private boolean mCanTagClick;
    //是否可以单选
    private final boolean DEFAULT_SINGLE_SELECT = false;
    /**
     * Chooses, on each tag click, between markSingleChooseView and markChooseView.
     */
    private final boolean mIsSingleSelect;
    //记录已经选择的
    protected SparseArray<TextView> chooseList;
    //单选时已经选择的
    private TextView mChoosed;
    //背景
    private int mBackground;
    /**
     * Read only by markSingleChooseView; it falls back to the same drawable as mBackground, so a
     * selected tag looks the same unless tcvSelectedBackground is set.
     */
    private final int mSelectedBackground;

    //标签间的横向间距
    private int mTagBorderHor;
    //标签间的纵向间距
    private int mTagBorderVer;
    // 标签文字大小和颜色
    private float mTagSize;
    private int mTagColor;
    private int mRightImageResId;
    private OnTagClickListener onTagClickListener;
    //是否显示右侧图片
    private boolean mShowRightImage;
    //是否单行显示
    private boolean mSingleLine;
    //是否显示末尾文字
    private boolean mShowEndText;
    //末尾文字
    private String endTextString;
    //标签文字的内边距
    private int mTextPadding;
    /**
     * Cached from the latest onMeasure specs; the layout helpers below read these in place of
     * arguments.
     */
    private int sizeWidth;
    private int sizeHeight;
    //TextView对象
    private TextView endText;
    /**
     * Rebuilt on every single-line measure when mShowRightImage is set; getSingleTotalHeight lays
     * it out only while it is non-null.
     */
    private ImageView imageView;
    //末尾文字和右侧图片的宽高
    private int endTextWidth = 0, endTextHeight = 0, imageWidth, imageHeight;
    //是否靠右对齐
    private boolean isStayRight;
    //是否随机背景
    private final boolean mBackgroundRandom;
    //自定义标签Layout
    private int mTagResId;
    //随机背景颜色
    private final boolean DEFAULT_BACKGROUND_STATUS = false;
    private final int DEFAULT_RIGHT_IMAGE = R.mipmap.icon_doublearrow;
    private static final boolean DEFAULT_CAN_TAG_CLICK = false;
    private static final boolean DEFAULT_SHOW_RIGHT_IMAGE = true;
    private static final boolean DEFAULT_SINGLE_LINE = false;
    private static final boolean DEFAULT_SHOW_END_TEXT = true;
    private static final String DEFAULT_END_TEXT_STRING = " … ";
    /**
     * Used as a raw pixel fallback for getDimensionPixelSize. setTags triples the horizontal
     * padding only when the padding equals this value exactly.
     */
    private static final int DEFAULT_TEXT_PADDING = 6;
    private static final int DEFAULT_ROW_NUM = 10086;
    private static final boolean DEFAULT_STAY_RIGHT = false;
    private static final int DEFAULT_TEXT_BACKGROUND = R.drawable.bg_gray_round_corner_f5f7fa_r80;
    private static final int DEFAULT_TAG_RESID = R.layout.item_tag_style;
    /**
     * Passed as a fallback to getDimensionPixelSize and later applied with COMPLEX_UNIT_PX, so the
     * default is 14 pixels, not 14 sp.
     */
    private static final int DEFAULT_TEXT_SIZE = 14;
    /**
     * Not static because it needs Resources; the constructor sets it before mTagColor reads it as
     * the fallback.
     */
    private int DEFAULT_TEXT_COLOR;

    //类型标签
    private static final int TYPE_TEXT_NORMAL = 1;

    //标签规则
    private static final int DEFAULT_VIEW_BORDER = 6;
    private static final int DEFAULT_TEXT_BORDER_HORIZONTAL = 0;
    private static final int DEFAULT_TEXT_BORDER_VERTICAL = 5;
    //布局加载器
    private LayoutInflater mInflater;
    //数据
    private List<String> tags;
    //随机背景资源
    private int[] backgroundResList = new int[]{
            R.drawable.bg_pink_round_corner_e5549a_r80,
            R.drawable.bg_yellow_round_corner_ff9b05_r80,
            R.drawable.bg_yellow_round_corner_fcda17_r80,
            R.drawable.bg_purple_round_corner_f06aff_r80};

    /**
     * 最大显示行数
     */
    private int mRowNum;

    public TagCloudView(Context context) {
        this(context, null);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagCloudView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        chooseList = new SparseArray<TextView>();
        mInflater = LayoutInflater.from(context);
        // defStyleAttr is passed both as the style attribute and as the default style resource.
        // The one-argument constructor passes null attrs, so every field below takes its default.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TagCloudView, defStyleAttr, defStyleAttr);
        DEFAULT_TEXT_COLOR = context.getResources().getColor(R.color.white);
        mTagSize = typedArray.getDimensionPixelSize(R.styleable.TagCloudView_tcvTextSize, DEFAULT_TEXT_SIZE);
        mTagColor = typedArray.getColor(R.styleable.TagCloudView_tcvTagTextColor, DEFAULT_TEXT_COLOR);
        mBackground = typedArray.getResourceId(R.styleable.TagCloudView_tcvBackground, DEFAULT_TEXT_BACKGROUND);
        mSelectedBackground = typedArray.getResourceId(R.styleable.TagCloudView_tcvSelectedBackground, DEFAULT_TEXT_BACKGROUND);
        mViewBorder = typedArray.getDimensionPixelSize(R.styleable.TagCloudView_tcvBorder, DEFAULT_VIEW_BORDER);
        mTagBorderHor = typedArray.getDimensionPixelSize(R.styleable.TagCloudView_tcvItemBorderHorizontal, DEFAULT_TEXT_BORDER_HORIZONTAL);
        mTagBorderVer = typedArray.getDimensionPixelSize(R.styleable.TagCloudView_tcvItemBorderVertical, DEFAULT_TEXT_BORDER_VERTICAL);
        mCanTagClick = typedArray.getBoolean(R.styleable.TagCloudView_tcvCanTagClick, DEFAULT_CAN_TAG_CLICK);
        mIsSingleSelect = typedArray.getBoolean(R.styleable.TagCloudView_tcvSingleSelect, DEFAULT_SINGLE_SELECT);
        mRightImageResId = typedArray.getResourceId(R.styleable.TagCloudView_tcvRightResId, DEFAULT_RIGHT_IMAGE);
        mSingleLine = typedArray.getBoolean(R.styleable.TagCloudView_tcvSingleLine, DEFAULT_SINGLE_LINE);
        mShowRightImage = typedArray.getBoolean(R.styleable.TagCloudView_tcvShowRightImg, DEFAULT_SHOW_RIGHT_IMAGE);
        mShowEndText = typedArray.getBoolean(R.styleable.TagCloudView_tcvShowEndText, DEFAULT_SHOW_END_TEXT);
        // May be null; initSingleLineView then shows DEFAULT_END_TEXT_STRING.
        endTextString = typedArray.getString(R.styleable.TagCloudView_tcvEndText);
        mTextPadding = typedArray.getDimensionPixelSize(R.styleable.TagCloudView_tcvTextPadding, DEFAULT_TEXT_PADDING);
        mRowNum = typedArray.getInteger(R.styleable.TagCloudView_tcvRowNum, DEFAULT_ROW_NUM);
        isStayRight = typedArray.getBoolean(R.styleable.TagCloudView_tcvStayRight, DEFAULT_STAY_RIGHT);
        mBackgroundRandom = typedArray.getBoolean(R.styleable.TagCloudView_tcvBackgroundRandom, DEFAULT_BACKGROUND_STATUS);
        mTagResId = typedArray.getResourceId(R.styleable.TagCloudView_tcvTagResId, DEFAULT_TAG_RESID);
        // Every attribute has been read by this point, so the TypedArray can go back to the pool.
        typedArray.recycle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In single-line mode with clicks off, the group takes every touch, so neither the tags
        // nor the end text receive events.
        return (!mCanTagClick && mSingleLine) || super.onInterceptTouchEvent(ev);
    }


    /**
     * Measures and positions the children in one pass; the allocation warning is suppressed
     * because initSingleLineView creates views here.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //获得它的父容器为它设置的测量模式和大小
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The end text and image are measured separately inside initSingleLineView, since they are
        // rebuilt after this call.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        initSingleLineView(widthMeasureSpec, heightMeasureSpec);
        int totalWidth = 0;
        int totalHeight = mTagBorderVer;
        // The helpers get a zero width and a height seed of mTagBorderVer. getMultiTotalHeight
        // replaces that seed at the first child, so with no children the measured height is just
        // mTagBorderVer.
        totalHeight = mSingleLine ? getSingleTotalHeight(totalWidth, totalHeight) : getMultiTotalHeight(totalWidth, totalHeight);
        // Width always takes the spec size, whatever the mode; only an EXACTLY height spec
        // overrides the computed height.
        setMeasuredDimension(sizeWidth, heightMode == MeasureSpec.EXACTLY ? sizeHeight : totalHeight);
    }

    /**
     * 确定单行布局的情况下,末尾文字和右侧图片的大小
     */
    private void initSingleLineView(int widthMeasureSpec, int heightMeasureSpec) {
        if (mSingleLine) {
            // The image and end text of the last measure (the children without a tag mark) are
            // replaced, not added to; in-layout calls ask for no new layout pass.
            for (int i = getChildCount() - 1; i >= 0; i--) {
                if (!(getChildAt(i).getTag() instanceof Integer)) {
                    removeViewInLayout(getChildAt(i));
                }
            }
            if (mShowRightImage) {
                imageView = new ImageView(getContext());
                imageView.setImageResource(mRightImageResId);
                imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Measured with the parent's own specs, so imageWidth is known before
                // getSingleTotalHeight reserves room for it.
                measureChild(imageView, widthMeasureSpec, heightMeasureSpec);
                imageWidth = imageView.getMeasuredWidth();
                imageHeight = imageView.getMeasuredHeight();
                // Appended at the end, after all tag children, so the layout loop reaches it only
                // after every tag.
                addViewInLayout(imageView, -1, imageView.getLayoutParams());
            }
            if (mShowEndText) {
                // Inflated without a parent, so the root layout params of the tag layout are
                // dropped; new WRAP_CONTENT params are set below.
                endText = (TextView) mInflater.inflate(mTagResId, null);
                // A custom tag layout keeps its own background, size and colour; only the default
                // layout is restyled.
                if (mTagResId == DEFAULT_TAG_RESID) {
                    endText.setBackgroundResource(mBackground);
                    endText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTagSize);
                    endText.setTextColor(mTagColor);
                }
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Example: with mTextPadding 6, the padding is 9 on the left and right and 3 on
                // the top and bottom.
                endText.setPadding((int) (mTextPadding * 1.5), mTextPadding / 2, (int) (mTextPadding * 1.5), mTextPadding / 2);
                endText.setLayoutParams(layoutParams);
                endText.setText(endTextString == null || endTextString.equals("") ? DEFAULT_END_TEXT_STRING : endTextString);
                measureChild(endText, widthMeasureSpec, heightMeasureSpec);
                endTextHeight = endText.getMeasuredHeight();
                endTextWidth = endText.getMeasuredWidth();
                addViewInLayout(endText, -1, endText.getLayoutParams());
                // The end-text click reports position -1 and null text, which lets a listener tell
                // it apart from real tags.
                if (mCanTagClick) {
                    endText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onTagClickListener != null) {
                                onTagClickListener.onTagClick(-1, null, false);
                            }
                        }
                    });
                }

            }
        }
    }

    /**
     * 当为单行布局时的高度
     */
    private int getSingleTotalHeight(int totalWidth, int totalHeight) {
        // The row starts after a leading mViewBorder.
        totalWidth += mViewBorder;
        int textTotalWidth = getTextTotalWidth();
        // When all tags fit beside the image, the end text gets no layout call and no width is
        // reserved for it.
        if (textTotalWidth < sizeWidth - imageWidth) {
            endText = null;
            endTextWidth = 0;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // The first child sets the row bottom to its height plus mViewBorder, e.g. 40 + 6 =
            // 46; every later child is bottom-aligned to it.
            if (i == 0) {
                totalWidth += childWidth;
                totalHeight = childHeight + mViewBorder;
            } else {
                totalWidth += mTagBorderHor + childWidth;
            }
            int tag = -1;
            Object obj = child.getTag();
            if (obj instanceof Integer) {
                tag = (Integer) obj;
            }
            if (child.getTag() != null && tag == TYPE_TEXT_NORMAL) {
                // A tag is placed only if room is left after it for the spacing, two borders, the
                // end text and the image. Example: sizeWidth 300, image 20, end text 30, borders 6
                // and 0: totalWidth must stay below 238.
                if (totalWidth + mTagBorderHor + mViewBorder + mViewBorder + endTextWidth + imageWidth < sizeWidth) {
                    // The horizontal offset applied here is mTagBorderVer.
                    child.layout(totalWidth - childWidth + mTagBorderVer, totalHeight - childHeight,
                            totalWidth + mTagBorderVer, totalHeight);
                } else {
                    // Backs out the tag that did not fit, so the end text starts after the last
                    // placed tag; the remaining tags get no layout call.
                    totalWidth -= mViewBorder + childWidth;
                    break;
                }
            }
        }
        if (endText != null) {
            // Placed right after the last placed tag and bottom-aligned with the tags.
            endText.layout(totalWidth + mTagBorderVer + mViewBorder, totalHeight - endTextHeight,
                    totalWidth + mTagBorderVer + mViewBorder + endTextWidth, totalHeight);
        }
        // Adds the bottom border, so the height is the first child's height plus two mViewBorder.
        totalHeight += mViewBorder;
        if (imageView != null) {
            // Pinned to the right edge, inset by mViewBorder and centred vertically. Example:
            // height 52 and image 20 give a top of 16.
            imageView.layout(sizeWidth - imageWidth - mViewBorder, (totalHeight - imageHeight) / 2, sizeWidth - mViewBorder, (totalHeight - imageHeight) / 2 + imageHeight);
        }
        return totalHeight;
    }

    /**
     * 当为多行布局时的高度
     */
    private int getMultiTotalHeight(int totalWidth, int totalHeight) {
        // Walks all children left to right. It wraps to a new row when a child would overflow
        // sizeWidth and stops once the row limit is reached.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Each child advances the row cursor by mViewBorder plus its width.
            totalWidth += (mViewBorder + childWidth);
            if (i == 0) {
                // The first child's height becomes the bottom of the first row, replacing the seed
                // passed in.
                totalHeight = childHeight;
            }
            // Tests the current row's top, before any wrap below. Example: height 40,
            // mTagBorderVer 5, mRowNum 3 give a limit of 90. The loop stops at the first child
            // checked while the current row's top is 90.
            if (totalHeight - childHeight < (childHeight + mTagBorderVer) * (mRowNum - 1)) {
                // The child fits on this row if, after it, one more horizontal gap and a border
                // still fit within sizeWidth.
                if (totalWidth + mTagBorderHor + mViewBorder <= sizeWidth) {
                    if (isStayRight) {
                        // Stay-right mode mirrors the x position from the right edge, so the first
                        // tag ends up rightmost.
                        child.layout(sizeWidth - totalWidth, totalHeight - childHeight, sizeWidth - totalWidth + childWidth, totalHeight);
                    } else {
                        child.layout(totalWidth - childWidth + mTagBorderHor, totalHeight - childHeight, totalWidth + mTagBorderHor, totalHeight);
                    }
                } else {
                    // Wrapping restarts the cursor at mViewBorder and moves the row bottom down by
                    // this child's height plus the vertical gap.
                    totalWidth = mViewBorder;
                    totalHeight += (childHeight + mTagBorderVer);
                    if (isStayRight) {
                        child.layout(sizeWidth - totalWidth - childWidth, totalHeight - childHeight, sizeWidth - totalWidth, totalHeight);
                    } else {
                        child.layout(totalWidth + mTagBorderHor, totalHeight - childHeight, totalWidth + childWidth + mTagBorderHor, totalHeight);
                    }
                    // The cursor has already been reset, so it advances only by the child's width.
                    totalWidth += childWidth;
                }
            } else {
                break;
            }
        }
        return totalHeight;
    }

    /**
     * 单行布局中,标签的总宽度
     */
    private int getTextTotalWidth() {
        // Sums only the children marked TYPE_TEXT_NORMAL, each counted with a trailing
        // mViewBorder, and adds two horizontal gaps. The image and end text are left out.
        int totalWidth = 0;
        if (getChildCount() == 0) {
            // With no children this returns 0 rather than 2 * mTagBorderHor.
            return 0;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int tag = -1;
            Object obj = child.getTag();
            if (obj instanceof Integer) {
                tag = (Integer) obj;
            }
            if (child.getTag() != null && tag == TYPE_TEXT_NORMAL) {
                totalWidth += child.getMeasuredWidth() + mViewBorder;
            }
        }
        totalWidth += mTagBorderHor * 2;
        return totalWidth;
    }

    /**
     * Positions are set during onMeasure by the two height helpers, so nothing is done here.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return super.generateLayoutParams(attrs);
    }

    public void setTags(final List<String> newTags) {
        // Passing the same list reference again does nothing, even if its contents were changed in
        // place.
        if (tags == newTags) {
            return;
        }
        if (tags != null && tags.size() > 0) {
            // The caller's earlier list is left as it is. Views and choices are dropped only when
            // that list had items.
            chooseList.clear();
            mChoosed = null;
            // This also removes any end text and image, which initSingleLineView recreates on the
            // next measure.
            removeAllViews();
        }
        tags = newTags;
        if (tags != null && tags.size() > 0) {
            for (int i = 0; i < tags.size(); i++) {
                // Inflated without a parent, so WRAP_CONTENT params are set below.
                final TextView tv = (TextView) mInflater.inflate(mTagResId, null);
                if (mTagResId == DEFAULT_TAG_RESID) {
                    tv.setBackgroundResource(mBackground);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTagSize);
                    tv.setTextColor(mTagColor);
                }
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Example: the default padding of 6 gives 18 on the left and right and 6 on the
                // top and bottom; any other value is used on all four sides.
                tv.setPadding(mTextPadding == DEFAULT_TEXT_PADDING ? mTextPadding * 3 : mTextPadding, mTextPadding, mTextPadding == DEFAULT_TEXT_PADDING ? mTextPadding * 3 : mTextPadding, mTextPadding);
                tv.setLayoutParams(layoutParams);
                final String attrNameString = tags.get(i);
                tv.setText(attrNameString);
                // This Integer marker is what the single-line code uses to tell tags apart from
                // the end text and image.
                tv.setTag(TYPE_TEXT_NORMAL);
                // The list index becomes the tag's key in chooseList and the position reported to
                // the listener.
                final int position = i;
                if (mCanTagClick) {
                    // Clickable tags always start with mBackground and mTagColor; random
                    // backgrounds apply only to tags that can't be clicked.
                    tv.setBackgroundResource(mBackground);
                    tv.setTextColor(mTagColor);
                    tv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mIsSingleSelect) {
                                markSingleChooseView((TextView) v, position, attrNameString);
                            } else {
                                markChooseView((TextView) v, position, attrNameString);
                            }
                        }
                    });
                } else {
                    if (mBackgroundRandom) {
                        tv.setBackgroundResource(randomBackgroundRes());
                        // Random backgrounds always get white text, whatever mTagColor is.
                        tv.setTextColor(Color.WHITE);
                    } else {
                        tv.setBackgroundResource(mBackground);
                        tv.setTextColor(mTagColor);
                    }
                }
                addView(tv);
            }
        }
        postInvalidate();
    }

    /**
     * 标记选择的view
     */
    public void markChooseView(TextView tv, final int position, final String attrNameString) {
        // Toggles by position. If the view stored for this position is not the tapped one, it is
        // selected; otherwise it is deselected and removed.
        TextView chooseView = chooseList.get(position);
        if (tv != chooseView) {
            // The selected look is a random background with white text, not mSelectedBackground.
            tv.setBackgroundResource(randomBackgroundRes());
            tv.setTextColor(Color.WHITE);
            chooseList.put(position, tv);
            if (onTagClickListener != null) {
                onTagClickListener.onTagClick(position, attrNameString, true);
            }

        } else {
            tv.setBackgroundResource(mBackground);
            tv.setTextColor(mTagColor);
            chooseList.remove(position);
            if (onTagClickListener != null) {
                onTagClickListener.onTagClick(position, attrNameString, false);
            }
        }
    }

    /**
     * 单选时，标记选择的view
     */
    public void markSingleChooseView(TextView tv, final int position, final String attrNameString) {
        // The view stored for this position by an earlier selection, or null if none.
        TextView chooseView = chooseList.get(position);
        // 如果之前选择了其他标签，恢复其样式
        if (mChoosed != null && mChoosed != chooseView) {
            mChoosed.setBackgroundResource(mBackground);
            mChoosed.setTextColor(mTagColor);
        }
        // Reports selected = true unless the tapped position's stored view is already the current
        // choice, so a repeated tap reports nothing.
        if (mChoosed != null && mChoosed != chooseView || mChoosed == null) {
            if (onTagClickListener != null) {
                onTagClickListener.onTagClick(position, attrNameString, true);
            }
        }
        // The tapped tag always ends up selected, since there is no deselect path. Entries for
        // earlier choices stay in chooseList.
        mChoosed = tv;
        tv.setBackgroundResource(mSelectedBackground);
        tv.setTextColor(Color.WHITE);
        chooseList.put(position, tv);
    }

    /**
     * 随机一个颜色背景图片
     */
    public int randomBackgroundRes() {
        Random random = new Random();
        // Picks one of the four drawables in backgroundResList with equal chance.
        int i = random.nextInt(backgroundResList.length);
        return backgroundResList[i];
    }

    //标签点击时的接口
    public interface OnTagClickListener {
        /**
         * position is -1 and attrNameString is null for the end text; selected is false only when
         * markChooseView deselects.
         */
        void onTagClick(int position, String attrNameString, boolean selected);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }
}
