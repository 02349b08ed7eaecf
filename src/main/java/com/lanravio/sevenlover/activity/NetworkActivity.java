/*
 * Base activity that sends API requests through the shared HttpTaskExecutor and receives their
 * outcomes as its TaskResultPicker. Subclasses call asynRequest and override doStuffWithResult and
 * onRequestFailed, which do nothing here. The executor is fetched in onCreate, so asynRequest only
 * works after super.onCreate has run.
 */
package com.lanravio.sevenlover.activity;

import android.os.Bundle;

import com.android.volley.HttpError;
import com.lanravio.framework.activity.ActionBarActivity;
import com.lanravio.sevenlover.DateApplication;
import com.lanravio.sevenlover.User;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.HttpTaskExecutor;

public class NetworkActivity extends ActionBarActivity implements HttpTaskExecutor.TaskResultPicker {
    private HttpTaskExecutor executor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.executor = HttpTaskExecutor.getInstance();
    }
    
    public void asynRequest(boolean showDialog, String tag, ApiRequest request) {
        // The activity is passed as the first argument only when a dialog is wanted, otherwise
        // null; the result picker is always this activity.
        this.executor.execute(showDialog ? this : null, showDialog, request, tag, this);
    }
    
    public void asynRequest(boolean showDialog, ApiRequest request) {
        this.executor.execute(showDialog ? this : null, showDialog, request, null, this);
    }
    
    public void asynRequest(ApiRequest request) {
        // The default overload shows the dialog and sends no tag.
        asynRequest(true, request);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    public void onPrepareData() {
        
    }
    
    @Override
    public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
        
    }
    
    @Override
    public void onRequestFailed(ApiRequest request, HttpError error) {
        
    }
    
    public User getCurrentUser() {
    	return DateApplication.getInstance().getCurrentUser();
    }
}
