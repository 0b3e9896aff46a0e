/*
 * Bottom-anchored dialog that lists week titles in a five-column grid and highlights one of them.
 * The titles, the selected index and the callback come in through the constructor and are handed
 * to a WeekRecyclerViewAdapter in onCreateView. Tapping an item reports its index to the callback
 * and then dismisses the dialog. The close icon dismisses the dialog without calling the callback.
 */
package com.torronex.gthkt.activity.kebiao;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torronex.gthkt.R;
import com.torronex.gthkt.view.BaseDialog;

import java.util.List;

public class WeekDialog extends BaseDialog {
    private RecyclerView mRecyclerView;
    private WeekRecyclerViewAdapter mAdapter;
    private List<String> mTitleList;
    private int mSelectIndex;
    private SelectCallBack mSelectCallBack;
    private View mDialogView;

    @Override
    protected int dialogLayout() {
        return R.layout.dialog_week;
    }

    @Override
    protected int gravity() {
        return Gravity.BOTTOM;
    }

    /**
     * For the system, which re-creates a dialog that was showing; BaseDialog then closes it.
     */
    public WeekDialog() {
    }

    public WeekDialog(List<String> titleList, int selectIndex, SelectCallBack selectCallBack) {
        mTitleList = titleList;
        mSelectIndex = selectIndex;
        mSelectCallBack = selectCallBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // BaseDialog inflates dialogLayout(), and the grid is set up on that view before it is
        // returned.
        mDialogView = super.onCreateView(inflater, container, savedInstanceState);
        mRecyclerView = mDialogView.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5, RecyclerView.VERTICAL, false));
        // The callback runs before dismiss, so the caller receives the index while the dialog is
        // still attached.
        mAdapter = new WeekRecyclerViewAdapter(getActivity(), index -> {
            mSelectCallBack.onSelect(index);
            this.dismiss();
        });

        mRecyclerView.setAdapter(mAdapter);
        // The data is set after the adapter is attached, so the first layout pass already has
        // every title.
        mAdapter.updateData(mTitleList, mSelectIndex);
        return mDialogView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.imageview_close).setOnClickListener(v -> {
            WeekDialog.this.dismiss();
        });
    }

    interface SelectCallBack {
        void onSelect(int index);
    }
}
