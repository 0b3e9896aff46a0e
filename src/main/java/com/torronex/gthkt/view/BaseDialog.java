/*
 * Gives dialog fragments a shared window setup, where subclasses supply only a layout and a
 * gravity. onCreateView inflates that layout, and onStart styles the window (background, width,
 * gravity, animation) before super.onStart shows the dialog. An instance that the system rebuilds
 * from saved state dismisses itself in onCreate. showDialog shows the dialog under a tag taken
 * from the class's simple name, so all instances of one subclass share a tag.
 */
package com.torronex.gthkt.view;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.torronex.gthkt.R;
import com.torronex.gthkt.util.UiUtils;

/**
 * @Description: 基础dialog fragment
 *
 */

public abstract class BaseDialog extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass inherits this check, and a non-null bundle arrives only when the fragment
        // is being restored.
        closeIfRecreated(this, savedInstanceState);
    }

    /**
     * The system re-creates a dialog that was showing, after a rotation or a restart, through a
     * constructor without arguments. What the dialog was built with is lost then, so it closes
     * itself; the screen behind opens it again when it is needed.
     */
    public static void closeIfRecreated(DialogFragment dialog, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Dialog mode is turned off first so the restored fragment does not build a Dialog
            // window; dismissAllowingStateLoss also works after the manager's state has been
            // saved.
            dialog.setShowsDialog(false);
            dialog.dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment places the view in the dialog itself.
        return inflater.inflate(dialogLayout(), container, false);
    }

    @Override
    public void onStart() {
        // getDialog is null once showsDialog is off, as in the recreated case, so all styling is
        // skipped then.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                // A bottom gravity gets one background drawable and every other gravity gets the
                // other.
                if (gravity() == Gravity.BOTTOM) {
                    window.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_dialog_top));
                } else {
                    window.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_ffffff_10));
                }
                WindowManager.LayoutParams params = window.getAttributes();
                if (params != null) {
                    // A centered dialog is as wide as the screen less dip2px(40); if that gives
                    // 120, a 1080-pixel screen yields 960.
                    if (gravity() == Gravity.CENTER) {
                        int width = UiUtils.getScreenWidth();
                        // MATCH_PARENT is the fallback when the screen width comes back as zero or
                        // less.
                        if (width > 0) {
                            params.width = width - UiUtils.dip2px(40.0F);
                        } else {
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        }
                    } else {
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    }
                    params.gravity = gravity();
                    if (gravity() == Gravity.BOTTOM) {
                        window.setWindowAnimations(R.style.dialog_animation_bottom);
                    }
                    window.setAttributes(params);
                }
            }
        }
        // Called last because it shows the dialog, so the window already has its final attributes.
        super.onStart();
    }

    @LayoutRes
    protected abstract int dialogLayout();

    protected abstract int gravity();

    public void showDialog(FragmentManager fragmentManager) {
        try {
            // Anything thrown by show, such as a call made after state is saved, is only printed,
            // and the dialog is then not shown.
            show(fragmentManager, getClass().getSimpleName());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
