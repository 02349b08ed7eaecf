/*
 * Displays one URL, taken from the launch intent, in a WebView with JavaScript enabled, and
 * switches a ViewAnimator between the page (child 0) and an error panel with a refresh button
 * (child 1). The flags isLoadError and isLoading are shared by the WebViewClient callbacks and the
 * refresh listener. An error raises the error panel, and a refresh clears the error flag, reloads
 * and shows progress again; onPageFinished then picks the child from the flag. handleIntent must
 * run before initUI, because initUI uses title and loadingUrl uses url. The back key steps back
 * through WebView history before it closes the screen.
 */
package com.lanravio.sevenlover.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.lanravio.framework.activity.ActionBarActivity;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.sevenlover.R;
import com.umeng.analytics.MobclickAgent;

public class SimpleBrowserActivity extends ActionBarActivity {

    protected WebView mWebview;

    private ViewAnimator mViewAnimator;
    private TextView mPromptView;
    private ProgressBar mProgressBar;
    private RippleButton mRefreshButton;
    /**
     * Set by onReceivedError and cleared only by a refresh. It decides which ViewAnimator child
     * onPageFinished shows.
     */
    private boolean isLoadError = false;

    protected String title;
    private String url;
    /**
     * Set when a load starts and cleared only on error, so refresh taps take effect only after a
     * failed load.
     */
    protected boolean isLoading = false;

    @SuppressLint("SetJavaScriptEnabled")
    private View.OnClickListener onBack = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SimpleBrowserActivity.this.finish();
        }
    };

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onPageFinished also runs after a failed load, so the error flag, not the callback
            // itself, decides whether the page or the error panel is shown.
            if (isLoadError) {
                mViewAnimator.setDisplayedChild(1);
            } else {
                mViewAnimator.setDisplayedChild(0);
            }
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            isLoadError = true;
            isLoading = false;
            mViewAnimator.setDisplayedChild(1);
            mProgressBar.setVisibility(View.GONE);
            mRefreshButton.setVisibility(View.VISIBLE);
            mPromptView.setText(R.string.network_unavailable);
        }

    };

    private OnRippleCompleteListener onCirclButton = new OnRippleCompleteListener() {

        @Override
        public void onComplete(View v) {
            // Taps are ignored while a load is marked as in progress. The error flag is reset
            // before reloading so that a successful reload ends on child 0.
            if (!isLoading) {
                isLoadError = false;
                isLoading = true;
                mPromptView.setText(R.string.in_loading);
                mWebview.reload();
                mProgressBar.setVisibility(View.VISIBLE);
                mRefreshButton.setVisibility(View.GONE);
            }
        }
    };

    public static void launch(Context context, String url, String title) {
        Intent intent = new Intent(context, SimpleBrowserActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        handleIntent();
        initUI();
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initUI() {
        setTitle(title);
        setLeftActionItem(R.drawable.appback);
        mViewAnimator = (ViewAnimator) findViewById(R.id.viewAnimator);
        mPromptView = (TextView) findViewById(R.id.net_prompt_view);
        mPromptView.setText(R.string.in_loading);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mRefreshButton = (RippleButton) findViewById(R.id.circularButton);
        mRefreshButton.setOnRippleCompleteListener(onCirclButton);
        mWebview = (WebView) findViewById(R.id.webview);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.setWebViewClient(mWebViewClient);
        loadingUrl();
    }

    protected void handleIntent() {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
    }

    protected void loadingUrl() {
        String requestUrl = url;
        // For one specific screen title, an extra query parameter is appended with '&', which
        // relies on url already having a query string.
        if ("知识详情".equals(getTitle())) {
            requestUrl = url + "&open_type=1";
        }
        mWebview.loadUrl(requestUrl);
        // Marks the first load as in progress, so refresh taps do nothing unless an error clears
        // the flag.
        isLoading = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking; it is paired with the MobclickAgent.onPause call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before initUI has assigned the WebView.
        if (mWebview != null) {
            mWebview.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // Back first walks the WebView history. Only when there is no earlier page does the base
        // handling of the key run.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebview.canGoBack()) {
            mWebview.goBack();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
