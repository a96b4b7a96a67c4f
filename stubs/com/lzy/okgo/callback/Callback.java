// Stand-in for the OkGo 3 HTTP library: the callback of a request.
// convertResponse runs on OkHttp's thread; onSuccess and onError run on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public interface Callback<T> {

    /** Turns the raw HTTP answer into the model; a throw makes the call an error. */
    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);
}
