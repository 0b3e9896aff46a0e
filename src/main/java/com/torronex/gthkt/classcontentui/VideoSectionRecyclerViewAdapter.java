/*
 * Lists video sections as numbered items, with no per-item data beyond a count and one selected
 * index. updateData stores both values and redraws the whole list. Each row is built by
 * ClassContentVideoSectionViewHolder and bound with a one-based number and a selected flag.
 */
package com.torronex.gthkt.classcontentui;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

public class VideoSectionRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private FragmentActivity mActivity;
    private int mSelectIndex;
    private int mVideoCount;

    public VideoSectionRecyclerViewAdapter(FragmentActivity activity) {
        mActivity = activity;
    }

    public void updateData(int videoCount, int selectIndex) {
        mSelectIndex = selectIndex;
        mVideoCount = videoCount;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return ClassContentVideoSectionViewHolder.createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ClassContentVideoSectionViewHolder viewHolder = (ClassContentVideoSectionViewHolder) holder;
        // Rows show position+1, so position 0 is labelled 1; a selectIndex outside 0..count-1
        // marks no row.
        viewHolder.bindData(position + 1, position == mSelectIndex);
    }

    @Override
    public int getItemCount() {
        return mVideoCount;
    }
}
