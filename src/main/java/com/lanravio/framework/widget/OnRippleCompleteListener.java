package com.lanravio.framework.widget;

import android.view.View;

public interface OnRippleCompleteListener {

    /**
     * @param rippledView the ripple view that was clicked
     */
    void onComplete(View rippledView);
}
