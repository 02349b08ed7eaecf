package com.lanravio.framework.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's dialogs: a Dialog in the given theme.
 */
public class ValidDialog extends Dialog {

    public ValidDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
