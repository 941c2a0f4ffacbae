/*
 * Subclass of AndroidMediaController that keeps the creating Context and uses reflection to reach
 * members declared two class levels above its runtime class. It can inflate the media_controller
 * layout and pass it to a private initControllerView method, and it can read or replace a private
 * mRoot field. Each reflective helper catches every exception and logs it. It then reports failure
 * through its return value (false or null) rather than throwing.
 */
package com.torrario.mamainst.ui.video.widget.medio;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.torrario.mamainst.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MyAndroidMediaController extends AndroidMediaController {

    private static final String TAG = "MediaController";
    /**
     * Kept in its own field because makeControllerView_2 needs it to get the inflater service.
     */
    private Context context;

    public MyAndroidMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Log.v(TAG, "MyAndroidMediaController(Context context, AttributeSet attrs)");
    }

    public MyAndroidMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
        this.context = context;
        Log.v(TAG, "MyAndroidMediaController(Context context, boolean useFastForward) ");
    }

    public MyAndroidMediaController(Context context) {
        super(context);
        this.context = context;
        Log.v(TAG, "MyAndroidMediaController(Context context)");
    }


    private View makeControllerView_2() {
        View mRoot;
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the view is not attached anywhere and root layout params
        // from the XML are not applied.
        mRoot = inflate.inflate(R.layout.media_controller, null);

//初始化ControllerView的时候加入自定义的布局
        initControllerViewByRef(mRoot);
        return mRoot;
    }

    private boolean initControllerViewByRef(View mRoot) {
        boolean b = true;
        // getClass() is the runtime class, so the lookup climbs two levels from whatever subclass
        // is actually instantiated; for a direct instance that is the parent of
        // AndroidMediaController.
        Class<?> clazz_mediaController = getClass().getSuperclass().getSuperclass();
        try {

            Method method = clazz_mediaController.getDeclaredMethod("initControllerView", View.class);
            method.setAccessible(true);
            // Runs the private method on this object with the given root; any failure, including a
            // missing method, lands in the catch and yields false.
            method.invoke(this, mRoot);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "call initControllerViewByRef Exception");
            b = false;
        }
        return b;
    }

    private boolean setRootViewByRef(View mRoot) {
        boolean b = true;
        try {
            Class<?> clazz_mediaController = getClass().getSuperclass().getSuperclass();
            Field filed = clazz_mediaController.getDeclaredField("mRoot");
            filed.setAccessible(true);
            filed.set(this, mRoot);

        } catch (Exception e) {
            Log.e(TAG, "call setRootViewByRef Exception");
            e.printStackTrace();
            b = false;
        }
        return b;
    }

    private View getRootViewByRef() {
        View rootView;
        try {
            Class<?> clazz_mediaController = getClass().getSuperclass().getSuperclass();
            Field filed = clazz_mediaController.getDeclaredField("mRoot");
            filed.setAccessible(true);
            rootView = (View) filed.get(this);
        } catch (Exception e) {
            Log.e(TAG, "call getRootViewByRef Exception");
            e.printStackTrace();
            rootView = null;
        }
        return rootView;
    }

}
