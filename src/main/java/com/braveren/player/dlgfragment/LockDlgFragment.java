/*
 * A dialog that checks the typed PIN against the one given to newInstance when OK is pressed, and
 * reports an empty, correct or wrong entry to an OnPinEventListener.
 */
package com.braveren.player.dlgfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.braveren.player.R;

/**
 * Asks for the parent PIN.
 */
public class LockDlgFragment extends DialogFragment {
    /**
     * Compared with equals, so length and leading zeros count: "000" does not match "0000".
     */
    private String pin;
    private OnPinEventListener listener;

    public interface OnPinEventListener {
        void OnPinCorrect();

        void OnPinIncorrect();

        void OnPutPinCode();
    }

    public static LockDlgFragment newInstance(String pin) {
        LockDlgFragment fragment = new LockDlgFragment();
        fragment.pin = pin;
        return fragment;
    }

    public void setOnPinEventListener(OnPinEventListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dlg_lock, container, false);
        EditText et_pin = view.findViewById(R.id.et_pin);
        // The listener must be set before OK is pressed, because it is called without a null
        // check.
        view.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            String code = et_pin.getText().toString();
            if (code.isEmpty()) {
                // Empty input asks for a code and does not count as a wrong PIN.
                listener.OnPutPinCode();
            } else if (code.equals(pin)) {
                listener.OnPinCorrect();
                // Only a correct PIN closes the dialog; an empty or wrong one leaves it open for
                // another try.
                dismiss();
            } else {
                listener.OnPinIncorrect();
            }
        });
        return view;
    }
}
