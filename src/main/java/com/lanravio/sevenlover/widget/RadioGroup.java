/*
 * Keeps one checked id across RadioButtons at any depth below it. Each button found gets the
 * shared child listener, which unchecks the previous id and records the new one; check() does the
 * same from code. mProtectFromCheckedChange is set while the group flips buttons itself, so those
 * flips do not run through the child listener again. Every change of the id passes through
 * setCheckedId and then onCheckedChanged, the hook a subclass overrides.
 */
package com.lanravio.sevenlover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A LinearLayout that keeps one RadioButton checked among all those inside it at any depth. Buttons
 * are picked up when a subtree is added, and while nested groups inside it gain children later.
 */
public class RadioGroup extends LinearLayout {
    /**
     * NO_ID while nothing is checked.
     */
    private int mCheckedId = View.NO_ID;
    private boolean mProtectFromCheckedChange;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    private CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Ignores unchecks, including the one the group makes on the previous button.
            if (mProtectFromCheckedChange || !isChecked) {
                return;
            }
            int id = buttonView.getId();
            mProtectFromCheckedChange = true;
            // Unchecks the previous button under the flag, so its change does not come back here.
            if (mCheckedId != View.NO_ID && mCheckedId != id) {
                setCheckedStateForView(mCheckedId, false);
            }
            mProtectFromCheckedChange = false;
            // Records the id after the flag is lowered.
            setCheckedId(id);
        }
    };

    private OnHierarchyChangeListener mHierarchyListener = new OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
            // Catches buttons added later to nested groups.
            track(child);
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    };

    public RadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Every addView overload of ViewGroup ends in this one, so each added child passes through
        // track.
        super.addView(child, index, params);
        track(child);
    }

    private void track(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            // The group finds buttons by id, so a button without one gets its hashCode as id.
            if (button.getId() == View.NO_ID) {
                button.setId(button.hashCode());
            }
            button.setOnCheckedChangeListener(mChildListener);
            // A button already checked when added becomes the checked one and unchecks the earlier
            // choice.
            if (button.isChecked()) {
                mProtectFromCheckedChange = true;
                if (mCheckedId != View.NO_ID && mCheckedId != button.getId()) {
                    setCheckedStateForView(mCheckedId, false);
                }
                mProtectFromCheckedChange = false;
                setCheckedId(button.getId());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Set on each nested group, so children it gains later reach track.
            group.setOnHierarchyChangeListener(mHierarchyListener);
            for (int i = 0; i < group.getChildCount(); i++) {
                track(group.getChildAt(i));
            }
        }
    }

    /**
     * Checks the button with this id and unchecks the previous one; View.NO_ID clears the choice.
     */
    public void check(int id) {
        // Skips only when the same id is still checked on screen; NO_ID always passes and clears.
        if (id != View.NO_ID && id == mCheckedId && isCheckedView(id)) {
            return;
        }
        mProtectFromCheckedChange = true;
        if (mCheckedId != View.NO_ID && mCheckedId != id) {
            setCheckedStateForView(mCheckedId, false);
        }
        if (id != View.NO_ID) {
            // Checked under the flag, so the child listener does not record it a second time.
            setCheckedStateForView(id, true);
        }
        mProtectFromCheckedChange = false;
        setCheckedId(id);
    }

    private void setCheckedId(int id) {
        mCheckedId = id;
        onCheckedChanged(id);
    }

    /**
     * Tells the listener; subclasses with their own listener type override this.
     */
    protected void onCheckedChanged(int checkedId) {
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, checkedId);
        }
    }

    private boolean isCheckedView(int id) {
        // findViewById searches the whole subtree, so nested buttons are found.
        View view = findViewById(id);
        return view instanceof CompoundButton && ((CompoundButton) view).isChecked();
    }

    private void setCheckedStateForView(int id, boolean checked) {
        View view = findViewById(id);
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setChecked(checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(RadioGroup group, int checkedId);
    }
}
