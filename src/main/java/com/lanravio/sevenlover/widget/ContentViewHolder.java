/*
 * A ViewAnimator that switches between content, loading, retry and no-data views by child index.
 * After XML inflation it appends the views of content_view_holder and keeps their starting hint
 * texts. The no-data case can reuse the retry view when enableRetryInNoData is on, and one shared
 * prompt label is switched between the no-data and error hints.
 */
package com.lanravio.sevenlover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.sevenlover.R;

/**
 * 自定义View：刷新失败，无数据，正在加载时，显示内容的包装View
 *
 */
public class ContentViewHolder extends ViewAnimator{
    /**
     * 数据展示
     */
    public static final int CONTENT = 0;
    /**
     * 正在加载
     */
    public static final int LOADING = 1;
    /**
     * 加载失败
     */
    public static final int RETRY = 2;
    /**
     * 无数据
     */
    public static final int NO_DATA = 3;

    //尝试刷新按钮
    protected RippleButton retry;
    /**
     * 无数据标签
     */
    protected TextView noData;
    protected ProgressBar progressBar;
    protected TextView errorPromptView;

    /**
     * Hints are copied from the labels once inflation ends; the setters below keep them updated.
     */
    private String noDataHint;
    private String errorHint;
    /**
     * 是否在无数据时，使用尝试重新刷新界面
     */
    private boolean retryInNoData = false;
    /**
     * Only this XML constructor exists, and the views are created in onFinishInflate, so the rest
     * of the class expects inflation from XML.
     */
    public ContentViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the XML children are attached, so the views from content_view_holder come
        // after them; the index constants count from the start.
        onCreateView();
        noDataHint = noData.getText().toString();
        errorHint = errorPromptView.getText().toString();
    }

    protected void onCreateView(){
        View v = inflate(getContext(), R.layout.content_view_holder, this);
        retry = (RippleButton) v.findViewById(R.id.retry_btn);
        noData = (TextView) v.findViewById(R.id.no_data);
        errorPromptView = (TextView) findViewById(R.id.error_prompt_view);
        progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
    }

    protected View inflateLayout(){
        return LayoutInflater.from(getContext()).inflate(R.layout.content_view_holder, this);
    }

    /**
     * 展示内容
     */
    public void showContent(){
        setDisplayedChild(CONTENT);
    }

    /**
     * 展示加载内容
     */
    public void showLoading(){
        setDisplayedChild(LOADING);
    }

    /**
     * 展示异常反馈
     */
    public void showRetry(){
        // Restores the error text, because showNoData in retry mode writes the no-data hint into
        // this same label.
        errorPromptView.setText(errorHint);
        setDisplayedChild(RETRY);
    }
    /**
     * 无数据的提示
     */
    public void showNoData(){
        // In retry mode the no-data case shows the retry view with the no-data hint, so the user
        // can retry an empty result.
        if(retryInNoData){
            if(errorPromptView != null) {
                errorPromptView.setText(noDataHint);
            }
            setDisplayedChild(RETRY);
        } else {
            setDisplayedChild(NO_DATA);
        }
    }

    /**
     * 是否启用无数据反馈重新刷新功能
     * @param retryInNoData
     */
    public void enableRetryInNoData(boolean retryInNoData){
        this.retryInNoData = retryInNoData;
    }

    /**
     * 设置重试按钮点击监听事件
     * @param listener
     */
    public void setRetryListener(OnRippleCompleteListener listener){
        retry.setOnRippleCompleteListener(listener);
    }

    /**
     * 获取重试按钮的ID
     * @return
     */
    public int retryId(){
        return retry.getId();
    }

    /**
     * 设置无数据加载时的空值
     * @param resId
     */
    public void setDefaultEmptyImage(int resId){
        // An image id names no text: the stored hint stays in step with the label's own text.
        noDataHint = noData.getText().toString();
        noData.setBackgroundResource(resId);
    }

    /**
     * 设置空值的属性
     * @param noDataText
     */
    public void setNoDataText(String noDataText){
        // Also sets the hint so that the retry-mode no-data view shows the same text.
        noDataHint = noDataText;
        noData.setText(noDataText);
    }

    /**
     * 设置错误提示
     * @param resId
     */
    public void setErrorPrompt(int resId){
        // The resolved string is kept so that showRetry can restore it after a no-data display.
        errorHint = getResources().getString(resId);
        errorPromptView.setText(resId);
    }
}
