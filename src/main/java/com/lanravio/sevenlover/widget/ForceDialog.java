/*
 * A modal message dialog with a title, body text and one confirm button, which touching outside
 * does not close. The constructor inflates the layout, fills the texts and wires both the key
 * listener and the confirm click. A confirm click dismisses the dialog first and then passes it to
 * the optional OnConfirmButtonClickListener.
 */
package com.lanravio.sevenlover.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lanravio.framework.widget.ValidDialog;
import com.lanravio.sevenlover.R;

public class ForceDialog  extends ValidDialog{
    private TextView confirm;
    private TextView titleView;
    private TextView contentView;
    private OnConfirmButtonClickListener onConfirmButtonClickListener;
    public ForceDialog(Context context, String title, String content) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.dialog_force);

        contentView = (TextView) findViewById(R.id.content);

        setCanceledOnTouchOutside(false);

        // keylistener is a field initializer, and Java runs those before this constructor body, so
        // it is already non-null here.
        setOnKeyListener(keylistener);

        titleView=(TextView)findViewById(R.id.title);
        titleView.setText(title);
        contentView.setText(content);

        confirm = (TextView)findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal happens before the callback, so the listener sees an already closed
                // dialog and can open another one without the two overlapping.
                dismiss();
                if (onConfirmButtonClickListener!=null)
                {
                    onConfirmButtonClickListener.onClick(ForceDialog.this);
                }
            }
        });

    }

    public void setPositiveButtonText(String text)
    {
        confirm.setText(text);
    }

    /**
     * The listener is read at click time, so it can be set after construction; with none set,
     * confirm only closes the dialog.
     */
    public void setOnConfirmButtonClickListener(OnConfirmButtonClickListener onConfirmButtonClickListener) {
        this.onConfirmButtonClickListener = onConfirmButtonClickListener;
    }

    public interface OnConfirmButtonClickListener {
        public abstract void onClick(Dialog dialog);
    }
    // Swallows the back key so the dialog cannot be dismissed with it
    private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only back events with repeat count zero are consumed; repeated back events return
            // false and go on to the default handling.
            if (keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {
                return true;
            }else {
                return false;
            }
        }
    };
}
