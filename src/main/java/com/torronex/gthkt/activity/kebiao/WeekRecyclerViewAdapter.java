/*
 * Backs a grid of week titles in which one position is highlighted. updateData sets the titles and
 * the highlighted index, then redraws all items. Each holder binds its text, its colors and a
 * click listener that passes its position back through SelectCallBack. The highlighted item shows
 * a fixed label in place of its title.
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

import java.util.ArrayList;
import java.util.List;

public class WeekRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private FragmentActivity mActivity;
    /**
     * Starts as an empty list, so getItemCount returns 0 until updateData is called.
     */
    private List<String> mTextList = new ArrayList<>();
    private int mSelectIndex;
    private SelectCallBack mSelectCallback;

    public WeekRecyclerViewAdapter(FragmentActivity activity, SelectCallBack selectCallBack) {
        mActivity = activity;
        mSelectCallback = selectCallBack;
    }

    public void updateData(List<String> textList, int selectIndex) {
        mTextList = textList;
        mSelectIndex = selectIndex;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return WeekTextViewHolder.createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((WeekTextViewHolder)holder).bind(mTextList.get(position), position, position == mSelectIndex, mSelectCallback);
    }

    @Override
    public int getItemCount() {
        return mTextList.size();
    }

    static class WeekTextViewHolder extends  RecyclerView.ViewHolder {
        private View mRootView;
        private TextView mTextView;
        private int mIndex;

        public static WeekTextViewHolder createViewHolder(ViewGroup parent) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_week_item, parent, false);
            return new WeekTextViewHolder(root);
        }

        public WeekTextViewHolder(@NonNull View itemView) {
            super(itemView);
            mRootView = itemView;
            mTextView = itemView.findViewById(R.id.textview_text);
        }

        public void bind(String text, int index, boolean select, SelectCallBack callback) {
            mTextView.setText(text);
            mIndex = index;
            // Each bind replaces the previous listener, so a recycled holder reports the newest
            // index stored in mIndex.
            mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onSelect(mIndex);
                }
            });

            // Both branches set the color and the background, so a recycled holder never keeps the
            // other state's look; the label overwrites the title set above.
            if (select) {
                mTextView.setText("本周");
                mTextView.setTextColor(mRootView.getContext().getColor(R.color.color_FFFFFF));
                mTextView.setBackgroundResource(R.drawable.shape_5eadfd_10);
            } else {
                mTextView.setTextColor(mRootView.getContext().getColor(R.color.color_666666));
                mTextView.setBackgroundResource(R.drawable.shape_f4f4f4_10);
            }
        }
    }

    interface SelectCallBack {
        void onSelect(int index);
    }
}
