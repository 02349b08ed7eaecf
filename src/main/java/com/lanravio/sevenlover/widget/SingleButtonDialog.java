/*
 * One-button dialog with a title and message fixed at construction. Clicking confirm first
 * dismisses the dialog, then passes it to the listener if one is set. The button label and the
 * listener can be changed afterwards.
 */
package com.lanravio.sevenlover.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanravio.framework.widget.ValidDialog;
import com.lanravio.sevenlover.R;

public class SingleButtonDialog extends ValidDialog {
    private TextView contentView;
    private TextView titleView;
    private TextView confirm;

    private OnConfirmButtonClickListener onConfirmButtonClickListener;

    public SingleButtonDialog(Context context, String title, String content) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.dialog_single_button);
        contentView = (TextView) findViewById(R.id.content);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
        contentView.setText(content);
        confirm = (TextView) findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onConfirmButtonClickListener != null) {
                    onConfirmButtonClickListener.onClick(SingleButtonDialog.this);
                }
            }
        });
    }

    public void setPositiveButtonText(String text) {
        confirm.setText(text);
    }

    public void setOnConfirmButtonClickListener(OnConfirmButtonClickListener onConfirmButtonClickListener) {
        this.onConfirmButtonClickListener = onConfirmButtonClickListener;
    }


    /**
     * Receives the dialog after it has already been dismissed.
     */
    public static interface OnConfirmButtonClickListener {
        void onClick(Dialog dialog);
    }
}
