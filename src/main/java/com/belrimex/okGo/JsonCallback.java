/*
 * Turns an OkGo response into T by finding T through reflection on the subclass and parsing the
 * body with Gson. OkGo calls convertResponse, and getDataType supplies the full generic type it
 * parses into.
 */
package com.belrimex.okGo;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * Reads the answer's JSON into the type argument given by the anonymous subclass, e.g.
 * new JsonCallback<DataResult<ArrayList<WorkOrderInfo>>>() {...} gives that full type. A parse
 * error is thrown, so the call ends in onError.
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        // A new Gson is built for each response, with default settings and no shared state.
        return new Gson().fromJson(body.charStream(), getDataType());
    }

    /**
     * The T of the nearest subclass that names it; Object when no class does.
     */
    private Type getDataType() {
        Class<?> cls = getClass();
        // The walk starts at the runtime class and goes upward, so a subclass of a subclass still
        // finds the T named one level higher.
        while (cls != null && cls != JsonCallback.class) {
            Type superType = cls.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType) superType).getRawType() == JsonCallback.class) {
                Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
                // A type variable, such as a T that a generic subclass passes on, cannot be
                // resolved here and falls back to Object, which Gson reads as maps and lists.
                return (arg instanceof Class || arg instanceof ParameterizedType) ? arg : Object.class;
            }
            cls = cls.getSuperclass();
        }
        return Object.class;
    }
}
