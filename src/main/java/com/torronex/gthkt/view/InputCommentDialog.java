/*
 * Shows a bottom dialog for writing a comment, built with a title, an initial text and a listener.
 * OK is enabled only while the editor has text. OK passes the text to the listener, then hides the
 * keyboard and dismisses; close only hides the keyboard and dismisses. setCancelable(false) means
 * back and outside touches do not close it, so only those two buttons do. onStart focuses the
 * editor and opens the keyboard after 200 ms.
 */
package com.torronex.gthkt.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torronex.gthkt.R;

/**
 * @Description: 输入评论dialog
 *
 */

public class InputCommentDialog extends BaseDialog {

    private String mTitle;
    private String mComment;
    private EditText mEditText;
    private ClickListener mListener;
    private View mRootView;

    /**
     * For the system, which re-creates a dialog that was showing; BaseDialog then closes it.
     */
    public InputCommentDialog() {
    }

    /**
     * @param title:   标题，例如：老师评语
     * @param comment: 需要编辑的评语
     */
    public InputCommentDialog(String title, String comment, ClickListener listener) {
        // These values live only in fields, so an instance rebuilt through the empty constructor
        // has none of them.
        mTitle = title;
        mComment = comment;
        mListener = listener;
    }

    @Override
    protected int dialogLayout() {
        return R.layout.dialog_input_comment;
    }

    @Override
    protected int gravity() {
        // Bottom gravity makes BaseDialog use full width, the bottom background and the bottom
        // animation.
        return Gravity.BOTTOM;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for onStart, which posts the delayed focus on this view.
        this.mRootView = view;
        view.findViewById(R.id.imageview_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                View v = getDialog().getCurrentFocus();
                // With nothing focused, a new View is used so getWindowToken has an object to be
                // called on.
                if (v == null) {
                    v = new View(getContext());
                }
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
                dismiss();
            }
        });

        ((TextView) (view.findViewById(R.id.textview_title))).setText(mTitle);
        TextView okButton = view.findViewById(R.id.textview_ok);
        mEditText = view.findViewById(R.id.edittext_comment);
        // A null or empty comment leaves the box empty and OK disabled; otherwise the box is
        // prefilled and OK is enabled.
        if (mComment == null || mComment.length() == 0) {
            okButton.setEnabled(false);
        } else {
            okButton.setEnabled(true);
            mEditText.setText(mComment);
        }
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Keeps OK in step with the editor as the user types or deletes.
                if (charSequence.length() == 0) {
                    okButton.setEnabled(false);
                } else {
                    okButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String inputString = mEditText.getText().toString();
                // The listener gets only non-empty text, but the dialog closes either way.
                if (inputString != null && inputString.length() > 0) {
                    mListener.onSaveInput(inputString);
                }
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                View v = getDialog().getCurrentFocus();
                if (v == null) {
                    v = new View(getContext());
                }
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
                dismiss();
            }
        });
        // Back and outside touches do not dismiss the dialog; only the close and OK buttons do.
        setCancelable(false);
    }

    @Override
    public void onStart() {
        // super.onStart runs first so BaseDialog's window setup and the dialog's showing come
        // before the focus request.
        super.onStart();
        // The 200 ms delay lets the dialog window appear before the keyboard is requested, and the
        // cursor then moves to the end of any prefilled text.
        mRootView.postDelayed(() -> {
            mEditText.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(mEditText, 0);
            mEditText.setSelection(mEditText.getText().length());
        }, 200);
    }

    public interface ClickListener {
        void onSaveInput(String comment);
    }
}
