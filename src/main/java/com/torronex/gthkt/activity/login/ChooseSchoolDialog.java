/*
 * Shows a list of names in a bottom-anchored dialog and reports which one the user taps. The
 * caller must call updateData before the dialog is shown, because onCreateView hands the stored
 * list to the adapter and the adapter's click lambda calls the stored callback. The adapter puts a
 * separator row between neighbouring names. A tap reports the name's index in the caller's list,
 * not the row position, and then closes the dialog. The window is given a third of the screen
 * height each time it resumes.
 */
package com.torronex.gthkt.activity.login;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torronex.gthkt.R;
import com.torronex.gthkt.util.UiUtils;
import com.torronex.gthkt.view.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class ChooseSchoolDialog extends BaseDialog {
    /**
     * Root view returned by the base class; onResume reads its layout params, so onCreateView must
     * have run first.
     */
    private View mDialogView;
    private RecyclerView mRecyclerView;
    private ChooseSchoolRecyclerViewAdapter mAdapter;
    private SelectCallBack mSelectCallBack;
    private List<String> mSchoolNameList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mDialogView = super.onCreateView(inflater, container, savedInstanceState);
        mRecyclerView = mDialogView.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter already converts row positions to list indices, so the index passed on
        // matches the caller's list, and the dialog closes after each pick.
        mAdapter = new ChooseSchoolRecyclerViewAdapter(getActivity(), (position) -> {
            mSelectCallBack.onSelect(position);
            dismiss();
        });
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.updateData(mSchoolNameList);
        return mDialogView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.imageview_close).setOnClickListener((v) -> {
            dismiss();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewGroup.LayoutParams layoutParams = mDialogView.getLayoutParams();
        // Keeps the width the root view asked for and caps the height at one third of the screen
        // height, so long lists scroll inside the dialog.
        getDialog().getWindow().setLayout(layoutParams.width, UiUtils.getScreenHeight() / 3);
    }

    /**
     * Only stores the references, so it must be called before showDialog; the list is read later,
     * in onCreateView.
     */
    public void updateData(List<String> schoolNameList, SelectCallBack selectCallBack) {
        mSelectCallBack = selectCallBack;
        mSchoolNameList = schoolNameList;
    }

    @Override
    protected int dialogLayout() {
        return R.layout.dialog_choose_school;
    }

    @Override
    protected int gravity() {
        return Gravity.BOTTOM;
    }

    /**
     * Interleaves name rows and separator rows: even positions are names and odd positions are
     * separators, so row p shows name p / 2.
     */
    static class ChooseSchoolRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private FragmentActivity mActivity;
        private SelectCallBack mSelectCallback;
        private List<String> mTextList = new ArrayList<>();

        public ChooseSchoolRecyclerViewAdapter(FragmentActivity activity, SelectCallBack selectCallback) {
            mActivity = activity;
            mSelectCallback = selectCallback;
        }

        /**
         * Replaces the list and rebinds every row; a null list is allowed, because getItemCount
         * then returns 0.
         */
        public void updateData(List<String> textList) {
            mTextList = textList;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return SchoolTextViewHolder.createViewHolder(parent);
            } else {
                return SchoolSeparatorViewHolder.createViewHolder(parent);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only even rows carry data; separator rows have nothing to bind.
            if (position % 2 == 0) {
                SchoolTextViewHolder textViewHolder = (SchoolTextViewHolder) holder;
                textViewHolder.bind(mTextList.get(position / 2), position / 2, mSelectCallback);
            }
        }

        @Override
        public int getItemCount() {
            if (mTextList != null && mTextList.size() > 0) {
                // n names need n - 1 separators between them, so n = 3 gives 5 rows (name,
                // separator, name, separator, name), and name index 2 sits at row 4.
                return mTextList.size() * 2 - 1;
            }
            return 0;
        }

        /**
         * Type 0 is a name row and type 1 a separator; onCreateViewHolder and onBindViewHolder use
         * the same even/odd rule, so the cast in onBindViewHolder holds.
         */
        @Override
        public int getItemViewType(int position) {
            if (position % 2 == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        static class SchoolSeparatorViewHolder extends RecyclerView.ViewHolder {
            public static SchoolSeparatorViewHolder createViewHolder(ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_choose_school_separator, parent, false);
                return new SchoolSeparatorViewHolder(view);
            }

            public SchoolSeparatorViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        static class SchoolTextViewHolder extends RecyclerView.ViewHolder {
            private View mRootView;
            private TextView mTextView;

            public static SchoolTextViewHolder createViewHolder(ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_choose_school, parent, false);
                return new SchoolTextViewHolder(view);
            }

            public SchoolTextViewHolder(@NonNull View itemView) {
                super(itemView);
                mRootView = itemView;
                mTextView = itemView.findViewById(R.id.textview_text);
            }

            /**
             * The click listener is set again on each bind, so a recycled holder reports the index
             * of the name it now shows.
             */
            public void bind(String text, int position, SelectCallBack selectCallBack) {
                mTextView.setText(text);
                mRootView.setOnClickListener((v) -> {
                    selectCallBack.onSelect(position);
                });
            }
        }
    }

    interface SelectCallBack {
        void onSelect(int position);
    }
}
