/*
 * Shows a class list with one row per XunKeClassContent, each bound through
 * XunKeKeClassContentViewHolder with a live flag. updateData replaces the whole list and sets that
 * flag for every row. appendData adds a page at the end and keeps the flag as it was. The adapter
 * copies entries into its own list, so later changes to the caller's list are not seen.
 */
package com.torronex.gthkt.activity.xunke;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torronex.gthkt.activity.xunke.network.XunKeList;
import com.torronex.gthkt.model.ClassContent;

import java.util.ArrayList;
import java.util.List;

public class XunKeClassListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private FragmentActivity mActivity;
    private List<XunKeList.XunKeClassContent> mClassList = new ArrayList<>();
    /**
     * Shared by all rows and changed only by updateData.
     */
    private boolean mIsLive;

    public XunKeClassListRecyclerViewAdapter(FragmentActivity activity) {
        mActivity = activity;
    }

    public void updateData(List<XunKeList.XunKeClassContent> classList, boolean isLive) {
        mClassList.clear();
        mClassList.addAll(classList);
        mIsLive = isLive;
        notifyDataSetChanged();
    }

    public void appendData(List<XunKeList.XunKeClassContent> classList) {
        int lastItemCount = mClassList.size();
        mClassList.addAll(classList);
        // Example: with 10 rows and 5 appended, positions 10 to 14 are reported as inserted, so
        // only those rows are bound.
        notifyItemRangeInserted(lastItemCount, classList.size());
    }

    public boolean isEmptyData() {
        return mClassList.isEmpty();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is one view type, so every row uses the same holder.
        return XunKeKeClassContentViewHolder.createViewHolder(parent, mActivity);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Entries are stored as XunKeClassContent and passed to the holder as ClassContent.
        ClassContent classModel = mClassList.get(position);
        XunKeKeClassContentViewHolder viewHolder = (XunKeKeClassContentViewHolder) holder;
        viewHolder.bindClassContent(classModel, mIsLive);
    }

    @Override
    public int getItemCount() {
        return mClassList == null ? 0 : mClassList.size();
    }
}
