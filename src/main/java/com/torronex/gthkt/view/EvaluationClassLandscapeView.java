/*
 * Runs a landscape evaluation that steps through the indicators of a PingKeClassIndicator, then
 * ends on a comment page, and hands the scores, the comment and the bean to a CloseListener. reset
 * loads a bean and fills two lists that run parallel to its indicators: the chosen option (0 to 3,
 * or -1) and the score for each question. updateUI draws the question at mCurrentQuestionIndex, or
 * the comment page once that index passes the last question. The four option buttons call
 * clickButton, which stores result1 to result4 as the score. reset must run before any option is
 * clicked, because clickButton writes into the lists that reset fills.
 */
package com.torronex.gthkt.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torronex.gthkt.R;
import com.torronex.gthkt.activity.pingke.network.PingKeClassIndicator;
import com.torronex.gthkt.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 横屏评课
 *
 */

public class EvaluationClassLandscapeView extends FrameLayout {
    /**
     * Kept in order 0 to 3, which matches result1 to result4 of an indicator.
     */
    private List<TextView> mButtons = new ArrayList<>();
    private TextView mPreButton;
    private TextView mNextButton;
    private TextView mQuestionIndex;
    private TextView mQuestionCount;
    private TextView mQuestionContent;
    private ViewGroup mViewGroupOption;
    private ViewGroup mViewGroupText;
    private TextView mSubmitButton;
    private EditText mEditText;

    private PingKeClassIndicator mPingkeClassIndicator;


    /**
     * The button that is highlighted now, or -1 for none, so at most one is selected at a time.
     */
    private int mSelectButtonIndex = -1;
    /**
     * Stays -1 until reset sets it to 0; a value equal to the indicator count means the comment
     * page is showing.
     */
    private int mCurrentQuestionIndex = -1;
    /**
     * Holds one entry per indicator: the option index, or -1 when the stored score matches no
     * option.
     */
    private List<Integer> mOptionSelectIndexList = new ArrayList<>();
    /**
     * Holds one score per indicator; this is the list handed to onSubmit.
     */
    private List<Integer> mOptionScoreList = new ArrayList<>();

    private CloseListener mListener;

    public interface CloseListener {
        void onClose();

        void onSubmit(List<Integer> list, String comment, PingKeClassIndicator bean);
    }


    public EvaluationClassLandscapeView(@NonNull Context context) {
        super(context);
        init();
    }

    public EvaluationClassLandscapeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EvaluationClassLandscapeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    public EvaluationClassLandscapeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();

    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_evaluation_class_landscape, this, true);
        // The listener is notified first, then the keyboard the comment box may have opened is
        // hidden.
        findViewById(R.id.imageview_close).setOnClickListener(view -> {
            mListener.onClose();
            UiUtils.hideKeyboard(getContext(), mEditText.getWindowToken());
        });

        mButtons.add(findViewById(R.id.textview_button1));
        mButtons.add(findViewById(R.id.textview_button2));
        mButtons.add(findViewById(R.id.textview_button3));
        mButtons.add(findViewById(R.id.textview_button4));
        for (int i = 0; i < 4; i++) {
            // Copied to a local so each listener captures its own index and not the loop variable.
            int index = i;
            mButtons.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickButton(index);
                }
            });
        }
        mPreButton = findViewById(R.id.textview_pre);
        mNextButton = findViewById(R.id.textview_next);
        mPreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // updatePreAndNextButton disables Previous on the first question, which stops the
                // index from going below 0 through this button.
                mCurrentQuestionIndex--;
                updateUI();
            }
        });
        mNextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving past the last question raises the index to the indicator count, and
                // updateUI then shows the comment page.
                mCurrentQuestionIndex++;
                updateUI();
            }
        });

        mQuestionIndex = findViewById(R.id.textview_question_index);
        mQuestionCount = findViewById(R.id.textview_question_count);
        mQuestionContent = findViewById(R.id.textview_question_content);
        mViewGroupOption = findViewById(R.id.viewgroup_option);
        mViewGroupText = findViewById(R.id.viewgroup_text);
        mSubmitButton = findViewById(R.id.textview_submit);
        mEditText = findViewById(R.id.edittext_comment);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Submit depends only on the comment being non-empty; unanswered questions do not
                // block it.
                if (charSequence.length() > 0) {
                    mSubmitButton.setEnabled(true);
                } else {
                    mSubmitButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mSubmitButton.setOnClickListener(view -> {
            // Passes the view's own score list, which a later reset clears and refills.
            mListener.onSubmit(mOptionScoreList, mEditText.getText().toString(), mPingkeClassIndicator);
        });

        // The comment page starts hidden until updateUI decides which page to show.
        mViewGroupText.setVisibility(GONE);
    }

    /**
     * For example, with index 2 the third button is highlighted, the previous one is cleared, and
     * the question's score becomes result3.
     */
    private void clickButton(int index) {
        if (mSelectButtonIndex != -1) {
            mButtons.get(mSelectButtonIndex).setSelected(false);
        }
        mSelectButtonIndex = index;
        mButtons.get(mSelectButtonIndex).setSelected(true);
        // Needs mCurrentQuestionIndex to be inside the lists built by reset.
        mOptionSelectIndexList.set(mCurrentQuestionIndex, mSelectButtonIndex);

        PingKeClassIndicator.Indicator indicator = mPingkeClassIndicator.indicators.get(mCurrentQuestionIndex);
        if (mSelectButtonIndex == 0) {
            mOptionScoreList.set(mCurrentQuestionIndex, indicator.result1);
        } else if (mSelectButtonIndex == 1) {
            mOptionScoreList.set(mCurrentQuestionIndex, indicator.result2);
        } else if (mSelectButtonIndex == 2) {
            mOptionScoreList.set(mCurrentQuestionIndex, indicator.result3);
        } else if (mSelectButtonIndex == 3) {
            mOptionScoreList.set(mCurrentQuestionIndex, indicator.result4);
        }
        // Enables Next now that this question has a choice.
        updatePreAndNextButton();
    }

    public void reset(PingKeClassIndicator pingKeClassIndicator) {
        mPingkeClassIndicator = pingKeClassIndicator;
        mOptionScoreList.clear();
        mOptionSelectIndexList.clear();
        // Always starts again from the first question.
        mCurrentQuestionIndex = 0;
        // An existing feel text fills the comment box and enables Submit; otherwise the box is
        // cleared and Submit is disabled.
        if (!TextUtils.isEmpty(pingKeClassIndicator.feel)) {
            mEditText.setText(pingKeClassIndicator.feel);
            mSubmitButton.setEnabled(true);
        } else {
            mEditText.setText("");
            mSubmitButton.setEnabled(false);
        }
        if (mPingkeClassIndicator != null && mPingkeClassIndicator.indicators != null && mPingkeClassIndicator.indicators.size() > 0) {
            for (int i = 0; i < mPingkeClassIndicator.indicators.size(); i++) {
                PingKeClassIndicator.Indicator indicator = mPingkeClassIndicator.indicators.get(i);
                // The stored score is matched against result1 to result4 in that order, and the
                // first match wins. With result1=5, result2=3 and score 3 the index is 1; with no
                // match it is -1, and Next stays disabled until an option is picked.
                int score = indicator.score;

                mOptionScoreList.add(score);
                if (score == indicator.result1) {
                    mOptionSelectIndexList.add(0);
                } else if (score == indicator.result2) {
                    mOptionSelectIndexList.add(1);
                } else if (score == indicator.result3) {
                    mOptionSelectIndexList.add(2);
                } else if (score == indicator.result4) {
                    mOptionSelectIndexList.add(3);
                } else {
                    mOptionSelectIndexList.add(-1);
                }
            }
        }
        // Draws the first question, or only the comment page when there are no indicators.
        updateUI();
    }

    private void updateUI() {
        // With no indicators, only the comment page is shown.
        if (mPingkeClassIndicator == null || mPingkeClassIndicator.indicators == null || mPingkeClassIndicator.indicators.size() == 0) {
            mViewGroupText.setVisibility(VISIBLE);
            mViewGroupOption.setVisibility(GONE);
            mQuestionIndex.setVisibility(GONE);
            mQuestionCount.setVisibility(GONE);
        } else {
            if (mCurrentQuestionIndex >= mPingkeClassIndicator.indicators.size()) {
                mViewGroupText.setVisibility(VISIBLE);
                mViewGroupOption.setVisibility(GONE);
                mQuestionIndex.setVisibility(GONE);
                mQuestionCount.setVisibility(GONE);
            } else {
                mViewGroupText.setVisibility(GONE);
                mViewGroupOption.setVisibility(VISIBLE);
                mQuestionIndex.setVisibility(VISIBLE);
                mQuestionCount.setVisibility(VISIBLE);
                PingKeClassIndicator.Indicator indicator = mPingkeClassIndicator.indicators.get(mCurrentQuestionIndex);
                // The old highlight is cleared before this question's saved choice is restored, so
                // going back and forth leaves one button selected at most.
                if (mSelectButtonIndex != -1) {
                    mButtons.get(mSelectButtonIndex).setSelected(false);
                }
                mSelectButtonIndex = mOptionSelectIndexList.get(mCurrentQuestionIndex);
                if (mSelectButtonIndex != -1) {
                    mButtons.get(mSelectButtonIndex).setSelected(true);
                }

                // The counters show a 1-based position, so the third of five questions reads "3"
                // and "/5".
                mQuestionCount.setText("/" + mPingkeClassIndicator.indicators.size());
                mQuestionIndex.setText("" + (mCurrentQuestionIndex + 1));
                mQuestionContent.setText(indicator.indicatorItem + ":" + indicator.observationPoint);

                updatePreAndNextButton();
            }
        }
    }

    private void updatePreAndNextButton() {
        // Previous is off on the first question, and Next stays off until the current question has
        // a choice.
        mPreButton.setEnabled(mCurrentQuestionIndex != 0);
        mNextButton.setEnabled(mSelectButtonIndex != -1);
    }

    public void setListener(CloseListener listener) {
        this.mListener = listener;
    }
}
