/*
 * Shows a centered dialog fragment with an OK button and a cancel button. Each tap first calls the
 * matching ClickListener method and then dismisses the dialog. Because the dialog is not
 * cancellable, those two buttons are the only way to close it.
 */
package com.torronex.gthkt.activity.wode;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torronex.gthkt.R;
import com.torronex.gthkt.view.BaseDialog;

public class UnregisterAccountDialog extends BaseDialog {
    /**
     * Set only by the one-argument constructor; the no-argument one leaves it null.
     */
    private ClickListener mListener;

    public interface ClickListener {
        void onClickCancel();
        void onClickOK();
    }

    /**
     * For the system, which re-creates a dialog that was showing; BaseDialog then closes it.
     */
    public UnregisterAccountDialog() {
    }

    public UnregisterAccountDialog(ClickListener listener) {
        mListener = listener;
    }

    @Override
    protected int dialogLayout() {
        return R.layout.dialog_unregister_account;
    }

    @Override
    protected int gravity() {
        return Gravity.CENTER;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.textview_ok).setOnClickListener(v -> {
            mListener.onClickOK();
            dismiss();
        });
        view.findViewById(R.id.textview_cancel).setOnClickListener(v -> {
            mListener.onClickCancel();
            dismiss();
        });

        // Back presses and taps outside the dialog are ignored, so the listener always hears which
        // choice was made.
        setCancelable(false);
    }
}
