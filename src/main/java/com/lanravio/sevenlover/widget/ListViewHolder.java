/*
 * Fills the inherited ContentViewHolder state fields, retry, noData, errorPromptView and
 * progressBar, from the list_view_holder layout that onCreateView inflates into this view.
 */
package com.lanravio.sevenlover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanravio.framework.widget.RippleButton;
import com.lanravio.sevenlover.R;

public class ListViewHolder extends ContentViewHolder {
    public ListViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onCreateView() {
        View v = inflate(getContext(), R.layout.list_view_holder, this);
        retry = (RippleButton) v.findViewById(R.id.list_retry_btn);
        noData = (TextView) v.findViewById(R.id.list_no_data);
        // Looked up on this rather than v, which finds the same view because inflate attached the
        // layout to this.
        errorPromptView = (TextView) findViewById(R.id.list_error_prompt_view);
        progressBar = (ProgressBar) v.findViewById(R.id.list_progressbar);
    }

}
