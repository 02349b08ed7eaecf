// Stand-in for the ResponseListener of the modified volley the app was built on (no registry
// serves it). Both methods are called on the main thread.
package com.android.volley;

public interface ResponseListener<T> {

    void onResponse(T response);

    void onError(HttpError error);
}
