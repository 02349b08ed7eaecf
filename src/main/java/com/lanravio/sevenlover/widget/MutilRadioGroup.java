package com.lanravio.sevenlover.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * RadioGroup for buttons spread over several nested layouts (tab bars, gender and payment
 * choices), reporting to its own listener type.
 */
public class MutilRadioGroup extends RadioGroup {
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public MutilRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onCheckedChanged(int checkedId) {
        super.onCheckedChanged(checkedId);
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, checkedId);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MutilRadioGroup group, int checkedId);
    }
}
