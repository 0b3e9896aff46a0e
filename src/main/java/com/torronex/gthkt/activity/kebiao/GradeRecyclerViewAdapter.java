/*
 * Shows grade strings as a row of selectable items, one of them marked selected by index. A click
 * only reports the clicked position through SelectCallback; the caller then calls updateSelection,
 * which re-binds the old and new rows. Each holder colors its text and shows or hides a bottom
 * view depending on whether its position equals mSelectIndex.
 */
package com.torronex.gthkt.activity.kebiao;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torronex.gthkt.R;

import java.util.List;

public class GradeRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the position the clicked row was last bound to.
     */
    interface SelectCallback {
        void onSelect(int index);
    }

    private FragmentActivity mActivity;
    private List<String> mGradeList;
    /**
     * Starts at 0, so the first item shows as selected before any updateSelection.
     */
    private int mSelectIndex;
    private GradeRecyclerViewAdapter.SelectCallback mSelectCallback;

    public GradeRecyclerViewAdapter(FragmentActivity activity, GradeRecyclerViewAdapter.SelectCallback selectCallback) {
        mActivity = activity;
        mSelectCallback = selectCallback;
    }

    /**
     * The list is kept by reference; null is allowed and gives a count of 0.
     */
    public void updateData(List<String> gradeList) {
        mGradeList = gradeList;
        notifyDataSetChanged();
    }

    /**
     * Rebinds both rows, e.g. old 0 and new 2 refresh rows 0 and 2; the same index refreshes one
     * row twice. Not called by clicks themselves.
     */
    public void updateSelection(int selectIndex) {
        int oldIndex = mSelectIndex;
        mSelectIndex = selectIndex;
        notifyItemChanged(oldIndex);
        notifyItemChanged(mSelectIndex);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return GradeViewHolder.createViewHolder(parent, mSelectCallback);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only reached when mGradeList is non-null, since getItemCount returns 0 otherwise.
        String grade = mGradeList.get(position);
        GradeViewHolder gradeViewHolder = (GradeViewHolder)holder;
        gradeViewHolder.bindData(grade, position, mSelectIndex);
    }

    @Override
    public int getItemCount() {
        return mGradeList == null ? 0 : mGradeList.size();
    }

    static class GradeViewHolder extends RecyclerView.ViewHolder {

        private SelectCallback mSelectCallback;
        private View mRootView;
        private TextView mTextViewGrade;
        private View mBottomView;
        private int mIndex;
        private boolean mIsSelected;

        public static GradeViewHolder createViewHolder(ViewGroup parent, SelectCallback selectCallback) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_grade_recycleview, parent, false);
            return new GradeViewHolder(root, selectCallback);
        }

        public GradeViewHolder(@NonNull View itemView, SelectCallback selectCallback) {
            super(itemView);

            mSelectCallback = selectCallback;
            mRootView = itemView;
            mTextViewGrade = itemView.findViewById(R.id.textview_grade);
            mBottomView = mRootView.findViewById(R.id.view_bottom);

            // Set once per holder; mIndex is read at click time, so a recycled holder reports the
            // position it is now bound to.
            mRootView.setOnClickListener((v) -> {
                mSelectCallback.onSelect(mIndex);
            });
        }

        public void bindData(String grade, int index, int selectIndex) {
            mTextViewGrade.setText(grade);
            mIndex = index;

            // Every bind sets both states explicitly, so a recycled holder never keeps the
            // previous row's selection look.
            if (index == selectIndex) {
                select();
            } else {
                unSelect();
            }
        }

        public void select() {
            mTextViewGrade.setTextColor(mRootView.getContext().getColor(R.color.color_5EADFD));
            mBottomView.setVisibility(View.VISIBLE);
            mIsSelected = true;
        }

        public void unSelect() {
            mTextViewGrade.setTextColor(mRootView.getContext().getColor(R.color.color_999999));
            // INVISIBLE rather than GONE keeps the bottom view's space, so the row's size does not
            // change with selection.
            mBottomView.setVisibility(View.INVISIBLE);
            mIsSelected = false;
        }

    }
}
