/*
 * Builds an evaluation form as a RecyclerView list: one option row per indicator, then a comment
 * row, then a submit row. updateData copies each indicator's saved score into mOptionScores and
 * works out which of four choices it matches into mOptionSelectIndex. Option clicks and comment
 * edits write back into these lists and the empty-comment flag, and each change calls
 * checkSubmitButton. That method reaches the button through the holder kept from
 * onCreateViewHolder. A submit click hands the score list and the comment text to the callback
 * given at construction.
 */
package com.torronex.gthkt.activity.pingke;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torronex.gthkt.R;
import com.torronex.gthkt.activity.pingke.network.PingKeClassIndicator;

import java.util.ArrayList;
import java.util.List;

public class PingKeQuestionRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType picks the view type from the row's position, and the last two rows are
     * always the text field and the button.
     */
    private static final int TYPE_OPTION = 0;
    private static final int TYPE_TEXTFIELD = 1;
    private static final int TYPE_BUTTON = 2;
    private FragmentActivity mActivity;
    private PingKeClassIndicator mPingKeClassIndicator;
    private PingKeQuestionResultCallBack mCallback;
    /**
     * Holders for the single comment row and submit row are kept so that later data or selection
     * changes can reach them; both stay null until RecyclerView first creates those rows.
     */
    private PingKeQuestionTextFieldViewHolder mTextField =null;
    private PingKeQuestionSubmitButtonViewHolder mButton = null;
    private int mRowCount = 0;
    /**
     * Parallel lists in indicator order: the score sent on submit, and the chosen option 0 to 3,
     * or -1 when no option is chosen.
     */
    private List<Integer> mOptionScores = new ArrayList<>();
    private List<Integer> mOptionSelectIndex = new ArrayList<>();

    private boolean mCommentIsEmpty = true;

    public PingKeQuestionRecyclerViewAdapter(FragmentActivity activity, PingKeQuestionResultCallBack callback) {
        mActivity = activity;
        mCallback = callback;
    }

    /**
     * Must run before the list is first laid out, since onCreateViewHolder and onBindViewHolder
     * read mPingKeClassIndicator; it rebuilds both lists, then refreshes the button state and
     * every row.
     */
    public void updateData(PingKeClassIndicator indicator) {
        mPingKeClassIndicator = indicator;
        mOptionScores.clear();
        mOptionSelectIndex.clear();
        // Two extra rows hold the comment field and the submit button. For example, 3 indicators
        // give 5 rows, and null indicators give only those 2.
        if (mPingKeClassIndicator.indicators == null) {
            // No data
            mRowCount = 2;
        } else {
            // Has data
            mRowCount = mPingKeClassIndicator.indicators.size() + 2;
        }

        if (mPingKeClassIndicator.indicators != null) {
            for (int i = 0 ; i < mPingKeClassIndicator.indicators.size() ; ++i) {
                int score = mPingKeClassIndicator.indicators.get(i).score;
                mOptionScores.add(score);

                // The saved score is tested against the four option values in order, so a tie
                // picks the earliest. Example: with result1 to result4 of 5, 4, 3, 2 and score 4,
                // index 1 is stored; a score matching none stores -1, which keeps submit disabled.
                if (score == mPingKeClassIndicator.indicators.get(i).result1) {
                    mOptionSelectIndex.add(0);
                } else if (score == mPingKeClassIndicator.indicators.get(i).result2) {
                    mOptionSelectIndex.add(1);
                } else if (score == mPingKeClassIndicator.indicators.get(i).result3) {
                    mOptionSelectIndex.add(2);
                } else if (score == mPingKeClassIndicator.indicators.get(i).result4) {
                    mOptionSelectIndex.add(3);
                } else {
                    mOptionSelectIndex.add(-1);
                }
            }
        }

        // Seeds the empty-comment flag from the loaded text so the button state is correct before
        // any typing.
        mCommentIsEmpty = TextUtils.isEmpty(mPingKeClassIndicator.feel) == true;
        // A comment row made for earlier data is not recreated, so it gets the new text here.
        if (mTextField != null) {
            // setText fires the field's TextWatcher, so onCommentChange also reports the new
            // emptiness.
            mTextField.mEditText.setText(mPingKeClassIndicator.feel);
        }
        checkSubmitButton();
        notifyDataSetChanged();
    }

    /**
     * Returns null until the comment row has been created.
     */
    public EditText getEditText() {
        if (mTextField != null) {
            return mTextField.mEditText;
        }
        return null;
    }

    private void enableButton(boolean enable) {
        if (mButton != null) {mButton.enable(enable);}
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_OPTION) {
            return PingKeQuestionOptionViewHolder.createViewHolder(parent, this::onOptionSelect);
        } else if (viewType == TYPE_TEXTFIELD) {
            // The comment row starts with the current feel text, and its reference is kept for
            // updateData, submit and getEditText.
            mTextField = PingKeQuestionTextFieldViewHolder.createViewHolder(parent, mPingKeClassIndicator.feel, this::onCommentChange);
            return mTextField;
        } else {
            // Submit passes the mOptionScores list itself, plus the typed comment, or null if no
            // comment row exists.
            mButton = PingKeQuestionSubmitButtonViewHolder.createViewHolder(parent, () -> {
                String comment = null;
                if (mTextField != null) {
                    comment = mTextField.getComment();
                }
                mCallback.onSubmit(mOptionScores, comment);
            });

            // The button can be created after data and selections already exist, so its enabled
            // state is set at once.
            checkSubmitButton();
            return mButton;
        }
    }

    /**
     * Called by an option row with the indicator index and the chosen option 0 to 3; that option's
     * result value becomes the indicator's score, and any other value leaves score at 0.
     */
    private void onOptionSelect(int index, int result) {
        PingKeClassIndicator.Indicator indicator = mPingKeClassIndicator.indicators.get(index);
        int score = 0;
        switch (result) {
            case 0: {
                score = indicator.result1;
                break;
            }
            case 1: {
                score = indicator.result2;
                break;
            }
            case 2: {
                score = indicator.result3;
                break;
            }
            case 3: {
                score = indicator.result4;
                break;
            }
        }

        // Both lists already hold this index because updateData adds one entry to each per
        // indicator.
        mOptionSelectIndex.set(index, result);
        mOptionScores.set(index, score);

        checkSubmitButton();
    }

    private void onCommentChange(boolean empty) {
        mCommentIsEmpty = empty;
        checkSubmitButton();
    }

    /**
     * The button is enabled only when the comment is non-empty and every indicator has a selected
     * option.
     */
    private void checkSubmitButton() {
        if (mCommentIsEmpty == true) {
            enableButton(false);
            return;
        }
        // Check for every option
        for (int i = 0; i < mOptionScores.size(); ++i) {
            // The loop is bounded by mOptionScores but reads mOptionSelectIndex; the two always
            // have equal length.
            if (mOptionSelectIndex.get(i) == -1) {
                enableButton(false);
                return;
            }
        }
        enableButton(true);
    }

    @Override
    public int getItemViewType(int position) {
        // Maps positions. For example, with 5 rows, 4 is the button, 3 is the comment field and 0
        // to 2 are options.
        if (position == mRowCount-1) {
            return TYPE_BUTTON;
        }

        if (position == mRowCount-2) {
            return TYPE_TEXTFIELD;
        }

        return TYPE_OPTION;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only option rows are bound; the comment and button rows keep the state set at creation
        // and in updateData.
        if (position < mRowCount-2) {
            // Options
            PingKeClassIndicator.Indicator indicator = mPingKeClassIndicator.indicators.get(position);
            ((PingKeQuestionOptionViewHolder)holder).bind(indicator.indicatorItem + ":" + indicator.observationPoint, position, mOptionSelectIndex.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mRowCount;
    }

     /**
      * Option row with a title and four option images. mCurrentSelect holds the highlighted
      * option, or -1 for none, and mQuestionIndex holds the indicator shown; bind resets both when
      * the row is recycled.
      */
     static class PingKeQuestionOptionViewHolder extends RecyclerView.ViewHolder {
        private View mRootView;
        private PingKeQuestionOptionSelectCallback mCallback;
        private ImageView[] mOptionImages = new ImageView[4];
        private int mQuestionIndex;
        private int mCurrentSelect = -1;
        private TextView mTextViewQuestionTitle;

        public PingKeQuestionOptionViewHolder(View itemView, PingKeQuestionOptionSelectCallback callback) {
            super(itemView);

            mRootView = itemView;
            mCallback = callback;

            mTextViewQuestionTitle = itemView.findViewById(R.id.textview_question_title);
            mRootView.findViewById(R.id.viewgroup_option1).setOnClickListener(v -> {
                onOptionClick(0);
            });

            mRootView.findViewById(R.id.viewgroup_option2).setOnClickListener(v -> {
                onOptionClick(1);
            });

            mRootView.findViewById(R.id.viewgroup_option3).setOnClickListener(v -> {
                onOptionClick(2);
            });

            mRootView.findViewById(R.id.viewgroup_option4).setOnClickListener(v -> {
                onOptionClick(3);
            });

            mOptionImages[0] = mRootView.findViewById(R.id.imageview_option_1);
            mOptionImages[1] = mRootView.findViewById(R.id.imageview_option_2);
            mOptionImages[2] = mRootView.findViewById(R.id.imageview_option_3);
            mOptionImages[3] = mRootView.findViewById(R.id.imageview_option_4);
        }

        public static PingKeQuestionOptionViewHolder createViewHolder(ViewGroup parent, PingKeQuestionOptionSelectCallback callback) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pingke_question_option, parent, false);
            return new PingKeQuestionOptionViewHolder(rootView, callback);
        }

        /**
         * A repeat click on the highlighted option is ignored, so the adapter hears only real
         * changes; the old image is reset before the new one is highlighted.
         */
        private void onOptionClick(int select) {
            if (select == mCurrentSelect) {
                // Clicking on the same select
                return;
            }

            // Set the previous one as unselected
            if (mCurrentSelect >=0 && mCurrentSelect <=3) {
                mOptionImages[mCurrentSelect].setImageDrawable(AppCompatResources.getDrawable(mRootView.getContext(), R.drawable.unselect_pingke_option));
            }

            // Set the current as selected
            mCurrentSelect = select;
            mOptionImages[mCurrentSelect].setImageDrawable(AppCompatResources.getDrawable(mRootView.getContext(), R.drawable.select_pingke_option));

            // Reports which indicator, as set by bind, got which option, so the adapter can update
            // scores and the button.
            mCallback.onSelect(mQuestionIndex, mCurrentSelect);
        }

        /**
         * A recycled row may still show another indicator's choice. The old highlight is therefore
         * cleared before the stored selection is drawn, and that selection may be -1.
         */
        public void bind(String title, int questionIndex, int currentSelect) {
            mTextViewQuestionTitle.setText(title);
            mQuestionIndex = questionIndex;

            // Set the previous one as unselected
            if (mCurrentSelect >=0 && mCurrentSelect <=3) {
                mOptionImages[mCurrentSelect].setImageDrawable(AppCompatResources.getDrawable(mRootView.getContext(), R.drawable.unselect_pingke_option));
            }

            // Set the current as selected
            mCurrentSelect = currentSelect;
            if (mCurrentSelect != -1) {
                mOptionImages[mCurrentSelect].setImageDrawable(AppCompatResources.getDrawable(mRootView.getContext(), R.drawable.select_pingke_option));
            }
        }
    }

    /**
     * Comment row. The initial text is set before the TextWatcher is attached, so filling it does
     * not call back.
     */
    static class PingKeQuestionTextFieldViewHolder extends RecyclerView.ViewHolder {
        private EditText mEditText;

        public static PingKeQuestionTextFieldViewHolder createViewHolder(ViewGroup parent, String comment, PingKeQuestionCommentChangeCallback callback) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pingke_question_textfield, parent, false);
            return new PingKeQuestionTextFieldViewHolder(view, comment, callback);
        }

        public PingKeQuestionTextFieldViewHolder(View itemView, String comment, PingKeQuestionCommentChangeCallback callback) {
            super(itemView);
            mEditText = itemView.findViewById(R.id.edittext_comment);

            if (TextUtils.isEmpty(comment) == false) {
                mEditText.setText(comment);
            }

            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each edit, including clearing the field, reports only whether the text is
                    // now empty.
                    callback.onChangeComment(s.length() == 0);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        public String getComment() {
            return mEditText.getText().toString();
        }
    }

     /**
      * Submit row. The adapter drives whether its TextView accepts clicks.
      */
     static class PingKeQuestionSubmitButtonViewHolder extends RecyclerView.ViewHolder {
        private TextView mButton;

        public static PingKeQuestionSubmitButtonViewHolder createViewHolder(ViewGroup parent, PingKeQuestionSubmitCallback callback) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pingke_question_button, parent, false);
            return new PingKeQuestionSubmitButtonViewHolder(view, callback);
        }

        public PingKeQuestionSubmitButtonViewHolder(View itemView, PingKeQuestionSubmitCallback callback) {
            super(itemView);
            mButton = itemView.findViewById(R.id.textview_submit);
            mButton.setOnClickListener(v -> {
                callback.onSubmit();
            });
        }

        public void enable(boolean enable) {
            mButton.setEnabled(enable);
        }
    }

    /**
     * Callbacks through which the row holders report to the adapter without holding a reference to
     * it.
     */
    interface PingKeQuestionOptionSelectCallback {
        public void onSelect(int index, int select);
    }

    interface PingKeQuestionCommentChangeCallback {
        public void onChangeComment(boolean empty);
    }

    interface PingKeQuestionSubmitCallback {
        public void onSubmit();
    }


}
