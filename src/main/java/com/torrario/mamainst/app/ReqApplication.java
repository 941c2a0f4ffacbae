package com.torrario.mamainst.app;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Application that holds the app-wide Volley queue, for requests that outlive a screen.
 */
public class ReqApplication extends Application {
    private RequestQueue mRequestQueue;

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }

    public void addRequest(Request request) {
        getRequestQueue().add(request);
    }
}
