/*
 * A loading dialog whose view comes from dialog_progress and is shown without a title bar. Its
 * dismiss does nothing when the fragment has no fragment manager.
 */
package com.torrario.mamainst.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.torrario.mamainst.R;

/**
 * 加载中的对话框
 */
public class ProgressDialogFragment extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This is done in onCreateView, before the fragment's view becomes the dialog's content,
        // because window features must be requested before content is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_progress, container, false);
    }

    @Override
    public void dismiss() {
        // Called by hideProgress even when the dialog was never shown.
        if (getFragmentManager() != null) {
            // Allowing state loss lets the dialog close even after the activity has saved its
            // state, where a plain dismiss would throw.
            dismissAllowingStateLoss();
        }
    }
}
