/*
 * Hosts a horizontal nested list of episode choices inside one row of an outer list. The
 * constructor builds the layout manager and a VideoSectionRecyclerViewAdapter once per holder.
 * bindData then hands each new count and selection to that same adapter instead of creating a new
 * one.
 */
package com.torronex.gthkt.classcontentui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torronex.gthkt.R;

//选择节次的播放list
public class ClassContentVideoViewHolder extends RecyclerView.ViewHolder {
    private View mRootView;
    private FragmentActivity mActivity;
    private RecyclerView mRecyclerView;
    private VideoSectionRecyclerViewAdapter mAdapter;

    public static ClassContentVideoViewHolder createViewHolder(ViewGroup viewGroup, FragmentActivity activity) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_class_content_video, viewGroup, false);
        ClassContentVideoViewHolder viewHolder = new ClassContentVideoViewHolder(view, activity);
        return viewHolder;
    }

    public ClassContentVideoViewHolder(@NonNull View itemView, FragmentActivity activity) {
        super(itemView);
        mActivity = activity;
        mRootView = itemView;
        mRecyclerView = itemView.findViewById(R.id.recyclerview_video_section);
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new VideoSectionRecyclerViewAdapter(mActivity);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * In the xunke adapter, size is the number of play URLs and index is the selected play index,
     * which is -1 until a selection is set.
     */
    public void bindData(int size, int index) {
        mAdapter.updateData(size, index);
    }
}
