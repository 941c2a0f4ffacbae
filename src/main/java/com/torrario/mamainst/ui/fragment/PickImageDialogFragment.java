/*
 * Dialog offering two ways to get an image, camera capture or the gallery, and passing the choice
 * to a listener set by the host. When a listener is present the dialog does not dismiss itself, so
 * the listener receives the dialog and decides when to close it; without one, either button only
 * dismisses.
 */
package com.torrario.mamainst.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.torrario.mamainst.R;

public class PickImageDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Each callback receives the dialog so the receiver can dismiss it after handling the choice.
     */
    public interface OnDialogClickListener {
        void onPickFromCapture(DialogFragment dialog);

        void onPickFromGalley(DialogFragment dialog);
    }

    /**
     * Stays null until setOnDialogClickListener is called; while null, onClick only dismisses the
     * dialog.
     */
    private OnDialogClickListener onDialogClickListener;


    public static PickImageDialogFragment newInstance() {

        return new PickImageDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A window feature must be requested before the dialog's content is set, which is why the
        // title is removed here before inflating.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_chose_way_pick_image, container, false);
        Button btnPickFromCapture = (Button) rootView.findViewById(R.id.btn_pick_from_capture);
        Button btnPickFromGalley = (Button) rootView.findViewById(R.id.btn_pick_from_galley);
        btnPickFromCapture.setOnClickListener(this);
        btnPickFromGalley.setOnClickListener(this);
        return rootView;
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pick_from_capture:
                // With a listener the dialog stays open after the tap; closing it is left to the
                // listener.
                if (onDialogClickListener == null) {
                    this.dismiss();
                } else {
                    onDialogClickListener.onPickFromCapture(this);
                }
                break;
            case R.id.btn_pick_from_galley:
                if (onDialogClickListener == null) {
                    this.dismiss();
                } else {
                    onDialogClickListener.onPickFromGalley(this);
                }
                break;
        }

    }

}
