/*
 * Supplies class items to a RecyclerView through a single view type, handing each holder its item
 * and the stored flag on every bind. The adapter keeps its own list: updateData replaces it and
 * redraws everything, while appendData adds rows to the end.
 */
package com.torronex.gthkt.activity.pingke;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torronex.gthkt.activity.pingke.network.PingKeList;

import java.util.ArrayList;
import java.util.List;

public class PingKeClassRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<PingKeList.PingKeClassContent> mClassList;
    private FragmentActivity mActivity;
    /**
     * Set only by updateData; appendData keeps the earlier value for the rows it adds.
     */
    boolean mWaitingPingKe;

    public PingKeClassRecyclerViewAdapter(FragmentActivity activity) {
        mClassList = new ArrayList<>();
        mActivity = activity;
    }

    public void updateData(List<PingKeList.PingKeClassContent> classList, boolean waitingPingKe) {
        mWaitingPingKe = waitingPingKe;
        mClassList.clear();
        mClassList.addAll(classList);
        notifyDataSetChanged();
    }

    public void appendData(List<PingKeList.PingKeClassContent> classList) {
        // The old size is the first new position, e.g. appending 5 to 10 items reports 5 inserted
        // at position 10.
        int last = mClassList.size();
        mClassList.addAll(classList);
        notifyItemRangeInserted(last, classList.size());
    }

    public boolean isEmptyData() {
        return mClassList.isEmpty();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return PingKeClassContentViewHolder.createViewHolder(parent, mActivity);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PingKeList.PingKeClassContent content = mClassList.get(position);
        // The cast holds because onCreateViewHolder creates only this holder type.
        PingKeClassContentViewHolder viewHolder = (PingKeClassContentViewHolder) holder;
        viewHolder.bindClassContent(content, mWaitingPingKe);
    }

    @Override
    public int getItemCount() {
        return mClassList.size();
    }
}
