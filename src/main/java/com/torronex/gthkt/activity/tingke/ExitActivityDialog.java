/*
 * Shows a centered dialog with two choices. The exit choice calls the listener's onExit and then
 * closes the dialog. The continue choice only closes it. The layout and gravity come from the
 * BaseDialog hooks overridden here.
 */
package com.torronex.gthkt.activity.tingke;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torronex.gthkt.R;
import com.torronex.gthkt.view.BaseDialog;

public class ExitActivityDialog extends BaseDialog {
    private ClickListener mListener;

    /**
     * For the system, which re-creates a dialog that was showing; BaseDialog then closes it.
     */
    public ExitActivityDialog() {
    }

    public ExitActivityDialog(ClickListener listener) {
        mListener = listener;
    }

    @Override
    protected int dialogLayout() {
        return R.layout.dialog_exit_activity;
    }

    @Override
    protected int gravity() {
        return Gravity.CENTER;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.textview_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so onExit is called while the dialog is still
                // showing.
                mListener.onExit();
                dismiss();
            }
        });

        view.findViewById(R.id.textview_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Implemented by the caller and passed to the constructor; only the exit choice reaches it.
     */
    public interface ClickListener {
        void onExit();
    }
}
