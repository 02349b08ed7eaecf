// Stand-in for the HTTP task framework (org.fans.http.frame), which no registry serves:
// sends ApiRequests on background threads and answers on the main thread with the very request
// object it was given.
package org.fans.http.frame.toolbox;

import android.app.Dialog;
import android.content.Context;

import com.android.volley.HttpError;
import com.android.volley.ResponseListener;
import com.lanravio.framework.widget.LoadingDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.fans.http.frame.PojoRequest;
import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;

public class HttpTaskExecutor {

    private static HttpTaskExecutor instance;

    private ExecutorService threads;

    public static synchronized HttpTaskExecutor getInstance() {
        if (instance == null) {
            instance = new HttpTaskExecutor();
        }
        return instance;
    }

    /**
     * The picker gets the result with the request it was sent for. tag names the task for its
     * caller; nothing is looked up by it.
     */
    public void execute(Context context, boolean showDialog, final ApiRequest request, String tag,
            final TaskResultPicker picker) {
        execute(context, showDialog, request, tag, new ResponseListener<ApiResponse<?>>() {
            @Override
            public void onResponse(ApiResponse<?> response) {
                picker.doStuffWithResult(request, response);
            }

            @Override
            public void onError(HttpError error) {
                picker.onRequestFailed(request, error);
            }
        });
    }

    /**
     * With showDialog and a context, a LoadingDialog shows until the answer arrives.
     */
    public PojoRequest<ApiResponse<?>> execute(Context context, boolean showDialog, ApiRequest request, String tag,
            ResponseListener<ApiResponse<?>> listener) {
        Dialog dialog = null;
        if (showDialog && context != null) {
            dialog = new LoadingDialog(context);
            dialog.show();
        }
        PojoRequest<ApiResponse<?>> pojoRequest = new PojoRequest<ApiResponse<?>>(request, listener, dialog);
        threads().execute(pojoRequest);
        return pojoRequest;
    }

    public PojoRequest<ApiResponse<?>> execute(ApiRequest request, ResponseListener<ApiResponse<?>> listener) {
        return execute(null, false, request, null, listener);
    }

    /**
     * Lets the sending threads end once their requests are answered. A later request starts new
     * ones.
     */
    public synchronized void stop() {
        if (threads != null) {
            threads.shutdown();
            threads = null;
        }
    }

    private synchronized ExecutorService threads() {
        if (threads == null) {
            threads = Executors.newCachedThreadPool();
        }
        return threads;
    }

    public interface TaskResultPicker {
        void doStuffWithResult(ApiRequest request, ApiResponse<?> result);

        void onRequestFailed(ApiRequest request, HttpError error);
    }
}
