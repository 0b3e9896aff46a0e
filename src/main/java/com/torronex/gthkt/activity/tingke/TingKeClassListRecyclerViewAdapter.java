/*
 * Feeds a list of class entries to a RecyclerView, creating a TingKeClassContentViewHolder for
 * each row and binding it to the entry at its position. updateData replaces the whole list and
 * redraws every row. appendData adds entries to the end and notifies only the inserted range. The
 * waitingListen flag given to updateData is passed to every bind.
 */
package com.torronex.gthkt.activity.tingke;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torronex.gthkt.activity.tingke.network.TingKeList;
import com.torronex.gthkt.util.GTLog;

import java.util.ArrayList;
import java.util.List;

public class TingKeClassListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<TingKeList.TingKeClassContent> mClassList = new ArrayList<>();
    private boolean mWaitingListen;

    private FragmentActivity mActivity;


    public TingKeClassListRecyclerViewAdapter(FragmentActivity activity) {
        super();
        mActivity = activity;
    }

    public void updateData(List<TingKeList.TingKeClassContent> classList, boolean waitingListen) {
        mClassList.clear();
        // Copies the entries into the adapter's own list, so later changes to the caller's list
        // are not seen.
        mClassList.addAll(classList);
        mWaitingListen = waitingListen;
        notifyDataSetChanged();
    }

    public boolean isEmptyData() {
        return mClassList.isEmpty();
    }

    public void appendData(List<TingKeList.TingKeClassContent> classList) {
        int startPos = mClassList.size();
        mClassList.addAll(classList);
        // Example: with 20 rows, appending 10 notifies positions 20 to 29.
        notifyItemRangeInserted(startPos, classList.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return TingKeClassContentViewHolder.createViewHolder(parent,mActivity);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TingKeList.TingKeClassContent content = mClassList.get(position);
        GTLog.log("ViewHolder: bindViewHolder:" + holder);
        ((TingKeClassContentViewHolder)holder).bindClassContent(content, mWaitingListen);
    }

    @Override
    public int getItemCount() {
        return mClassList == null ? 0 : mClassList.size();
    }
}
