/*
 * Callback base for BaseRequest that also acts as Volley's error listener. A subclass must fix the
 * type argument, for example new ResponseListener<Foo>() {...}. The constructor reads that type by
 * reflection into mType, and parse gives it to Gson to turn the data text into T. Server-reported
 * failures arrive through onError(int, String), while transport failures come through
 * onErrorResponse.
 */
package com.torrario.mamainst.http.hd;

import android.os.Build;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 第二版HTTP 回调监听
 */
public abstract class ResponseListener<T> implements Response.ErrorListener {

    public Type mType;
    public void beforeRequest() {
    }

    public void afterRequest() {
    }


    /**
     * Throws RuntimeException when created from a subclass that gives no type argument.
     */
    public ResponseListener() {
        mType = getSuperclassTypeParameter(getClass());
    }

    public T parse(String data) {
        Gson gson;
        // From API 23, final fields are skipped as well as transient and static ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create();
        }else{
            gson = new Gson();
        }
        return gson.fromJson(data, mType);
    }

    public abstract void onError(int error, String msg);

    public abstract void onComplete(T t);


    /**
     * 第二版HTTP onErrorResponse回调
     * 方法内会调用  onNetworkError() 方法 和 onError(VolleyError error) 方法
     *
     * @param error
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // afterRequest runs on this error path too, so loading state ends for every outcome.
        afterRequest();
        if (error instanceof NoConnectionError) {
            onNetworkError();
        } else {
            onError(error);
        }
    }

    /**
     * 非网络连接问题的错误回调
     *
     * @param error
     */
    public abstract void onError(VolleyError error);

    /**
     * 网络问题回调
     */
    public void onNetworkError() {
    }

    /**
     * Looks only at the direct superclass; if B extends A extends ResponseListener<Foo>, B's
     * superclass is the plain class A, so this throws.
     */
    static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        // Canonicalizing converts the reflective type into Gson's own representation before it is
        // used with fromJson.
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

}
