/*
 * Base fragment that sends API requests through the shared HttpTaskExecutor and passes results
 * back to subclass hooks only while the fragment is attached. Requests are given the private
 * filter as their callback, not the fragment itself. A result that arrives after removal is logged
 * and passed to doStuffWithResultAtFragmentRemoved; a late failure is logged and dropped.
 */
package com.lanravio.sevenlover.fragment;

import android.os.Bundle;

import com.android.volley.HttpError;
import com.lanravio.framework.fragment.ActionBarFragment;
import com.lanravio.framework.utils.Logger;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.HttpTaskExecutor;

public abstract class NetworkFragment extends ActionBarFragment implements HttpTaskExecutor.TaskResultPicker {

    public interface RequestState {
        int REQUEST_PREPARED = 0x00;
        int REQUEST_SUCCESSED = 0x01;
        int REQUEST_FAILED = 0x02;
        int NONE = -0x01;
    }

    private HttpTaskExecutor executor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // asynRequest goes through this field, so requests can only be made after onCreate has
        // run.
        executor = HttpTaskExecutor.getInstance();
    }

    public void asynRequest(boolean showDialog, ApiRequest apiRequest) {
        asynRequest(showDialog, null, apiRequest);
    }

    public void asynRequest(boolean showDialog, String key, ApiRequest apiRequest) {
        // The activity is passed only when a dialog is wanted; without one the executor receives
        // null.
        executor.execute(showDialog ? getActivity() : null, showDialog,
                apiRequest, key, filter);
    }

    public void asynRequest(ApiRequest apiRequest) {
        // The one-argument form shows a dialog and uses no key.
        asynRequest(true, apiRequest);
    }

    @Override
    public void onRequestFailed(ApiRequest request, HttpError error) {

    }

    @Override
    public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
    }

    @Override
    public void onPrepareData() {
    }

    protected void doStuffWithResultAtFragmentRemoved(ApiRequest request, ApiResponse<?> result) {
    }

    protected boolean cancleRequestWhenDestroy() {
        return true;
    }

    /**
     * Checks isAdded before each callback, so the subclass hooks doStuffWithResult and
     * onRequestFailed run only while the fragment is attached.
     */
    private HttpTaskExecutor.TaskResultPicker filter = new HttpTaskExecutor.TaskResultPicker() {

        @Override
        public void onRequestFailed(ApiRequest request, HttpError error) {
            if (!NetworkFragment.this.isAdded()) {
                Logger.e("not attatched to activity");
            } else {
                NetworkFragment.this.onRequestFailed(request, error);
            }
        }

        @Override
        public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
            if (!NetworkFragment.this.isAdded()) {
                Logger.e("not attatched to activity");
                NetworkFragment.this.doStuffWithResultAtFragmentRemoved(request, result);
            } else {
                NetworkFragment.this.doStuffWithResult(request, result);
            }
        }
    };
}
