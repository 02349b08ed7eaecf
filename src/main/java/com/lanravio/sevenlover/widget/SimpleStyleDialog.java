/*
 * Builds a two-button confirmation dialog from the dialog_simple_style layout. The constructor
 * fills in the message and the default labels, then wires both clicks. The setters can relabel a
 * button or set the positive callback at any point before the click, because the click handler
 * reads the listener field only when it fires. Either button dismisses the dialog first; the
 * positive handler then passes this dialog to its listener if one is set.
 */
package com.lanravio.sevenlover.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanravio.framework.widget.ValidDialog;
import com.lanravio.sevenlover.R;

/**
 * A message with a cancel and a positive button. Either button closes the dialog; the positive one
 * then calls its listener.
 */
public class SimpleStyleDialog extends ValidDialog {
    private TextView cancelView;
    private TextView positiveView;
    private OnPositiveButtonClickListener onPositiveButtonClickListener;

    public SimpleStyleDialog(Context context, String message) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.dialog_simple_style);
        ((TextView) findViewById(R.id.simple_dialog_message)).setText(message);
        // The button views are kept in fields so the label setters can change them after
        // construction.
        cancelView = (TextView) findViewById(R.id.simple_dialog_cancel);
        positiveView = (TextView) findViewById(R.id.simple_dialog_positive);
        cancelView.setText("取消");
        positiveView.setText("确定");
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener receives a
                // dialog that is already closed.
                dismiss();
                if (onPositiveButtonClickListener != null) {
                    onPositiveButtonClickListener.onClick(SimpleStyleDialog.this);
                }
            }
        });
    }

    public void setPositiveButtonText(String text) {
        positiveView.setText(text);
    }

    public void setCancelButtonText(String text) {
        cancelView.setText(text);
    }

    public void setOnPositiveButtonClickListener(OnPositiveButtonClickListener onPositiveButtonClickListener) {
        this.onPositiveButtonClickListener = onPositiveButtonClickListener;
    }

    public interface OnPositiveButtonClickListener {
        void onClick(Dialog dialog);
    }
}
