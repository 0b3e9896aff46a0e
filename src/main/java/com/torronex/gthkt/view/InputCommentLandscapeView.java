/*
 * Provides a landscape comment panel that lives inside a layout rather than a dialog.
 * show(extraInfo) remembers extraInfo, focuses the editor and opens the keyboard 200 ms later. OK
 * sends the text to the listener through one of two onSave overloads, depending on whether
 * extraInfo is non-null, then hides the keyboard. reset clears the text, sets a hint and disables
 * OK. This view never changes its own visibility, so showing or hiding the panel is up to the
 * caller; hide only closes the keyboard.
 */
package com.torronex.gthkt.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torronex.gthkt.R;
import com.torronex.gthkt.util.UiUtils;

/**
 * @Description: 横屏录播评论
 *
 */

public class InputCommentLandscapeView extends FrameLayout {

    private EditText mEditTextComment;
    private TextView mOKButton;
    private SaveCommentListener mListener;
    /**
     * The last value given to show, which picks the onSave overload; reset does not clear it, so
     * it stays until the next show.
     */
    private Object mExtraInfo;

    /**
     * Null extra info goes to the one-argument onSave, and anything else to the two-argument form.
     */
    public interface SaveCommentListener {
        void onSave(String comment);

        void onSave(String comment, Object extraInfo);
    }


    public InputCommentLandscapeView(@NonNull Context context) {
        super(context);
        init();
    }

    public InputCommentLandscapeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InputCommentLandscapeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public InputCommentLandscapeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_input_comment_landscape, this, true);
        mEditTextComment = findViewById(R.id.edittext_comment);
        mOKButton = findViewById(R.id.textview_ok);
        // OK starts disabled, because the box starts empty.
        mOKButton.setEnabled(false);
        mEditTextComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // OK is enabled only while the box has text.
                if (charSequence.length() == 0) {
                    mOKButton.setEnabled(false);
                } else {
                    mOKButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        findViewById(R.id.textview_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // setListener must have been called before OK is tapped, because the listener is
                // used without a null check.
                if (mExtraInfo != null) {
                    mListener.onSave(mEditTextComment.getText().toString(), mExtraInfo);
                } else {
                    mListener.onSave(mEditTextComment.getText().toString());
                }
                // Only the keyboard is hidden here; the text stays in place until reset.
                UiUtils.hideKeyboard(getContext(), mEditTextComment.getWindowToken());
            }
        });
        // 拦截输入面板上的点击
        findViewById(R.id.viewgroup_input_comment).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    public void show(Object extraInfo) {
        mExtraInfo = extraInfo;
        // Focus is taken at once; the keyboard is requested 200 ms later, after which the cursor
        // moves to the end of the text.
        mEditTextComment.requestFocus();
        mEditTextComment.postDelayed(() -> {
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(mEditTextComment, 0);
            mEditTextComment.setSelection(mEditTextComment.getText().length());
        }, 200);
    }

    public void hide() {
        // Closes the keyboard only; the panel's visibility is left to the caller.
        UiUtils.hideKeyboard(getContext(), mEditTextComment.getWindowToken());
    }

    public ViewGroup getInputPanel() {
        // The same group whose clicks are consumed by the empty listener in init; it is looked up
        // on every call.
        return findViewById(R.id.viewgroup_input_comment);
    }

    public void reset(String hintString) {
        // Setting empty text also makes the watcher disable OK; the explicit setEnabled call
        // repeats that.
        mEditTextComment.setText("");
        mEditTextComment.setHint(hintString);
        mOKButton.setEnabled(false);
    }

    public void setListener(SaveCommentListener listener) {
        this.mListener = listener;
    }
}
