// Stand-in for the OkGo 3 HTTP library: base class of the app's callbacks.
// Subclasses give convertResponse and onSuccess; onError does nothing unless overridden.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> implements Callback<T> {

    @Override
    public void onError(Response<T> response) {
    }
}
