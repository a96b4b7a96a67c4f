// Stand-in for the OkGo 3 HTTP library: the entry point that starts a form POST.
// Requests run on one shared OkHttp client; the answer reaches the callback on the main thread.
package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkGo {

    private static OkHttpClient client;

    /** Starts a POST to the given URL; add params, then call execute. */
    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<T>(url);
    }

    /** The OkHttp client all requests share. */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
