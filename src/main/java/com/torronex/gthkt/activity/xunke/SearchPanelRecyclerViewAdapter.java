/*
 * Backs a list of text buttons that runs in one of two modes set by updateData. In select mode
 * every row uses the section layout, is shown selected and has no click handling. In the other
 * mode the list is single-choice. A tap deselects the previous button, records the new index and
 * its TextView, and reports the index through ItemSelectCallback. updateData always clears the
 * current selection; resetSelection clears it only outside select mode.
 */
package com.torronex.gthkt.activity.xunke;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torronex.gthkt.R;

import java.util.List;

public class SearchPanelRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until the first updateData; getItemCount reports 0 until then.
     */
    private List<String> mTextList;
    private boolean mIsSelect;
    /**
     * The button of the selected row, kept so it can be deselected directly without rebinding the
     * list.
     */
    private TextView mSelectTextView;

    /**
     * -1 means nothing is selected; in select mode it stays -1 because no tap is tracked.
     */
    private int mCurrentSelectIndex = -1;

    public void updateData(List<String> itemTextList, boolean isSelect) {
        mTextList = itemTextList;
        mIsSelect = isSelect;

        // The old button is cleared before the rebind, so a held view does not stay highlighted
        // under the new data.
        if (mSelectTextView != null) {
            mSelectTextView.setSelected(false);
            mSelectTextView = null;
        }
        mCurrentSelectIndex = -1;

        notifyDataSetChanged();
    }

    interface ItemSelectCallback {
        void onSelect(int selectIndex);
    }

    private ItemSelectCallback mItemSelectCallback;
    public void setItemSelectCallback(ItemSelectCallback callback) {
        mItemSelectCallback = callback;
    }

    public int getCurrentSelectIndex() {
        return mCurrentSelectIndex;
    }

    public void resetSelection() {
        if (mIsSelect) {
            // In select mode rows are bound as selected and no index is tracked, so this returns
            // without changing anything.
            return;
        }
        if (mSelectTextView != null) {
            mSelectTextView.setSelected(false);
        }
        mCurrentSelectIndex = -1;
        mSelectTextView = null;
    }

    /**
     * The mode is the view type, so rows made in the other mode are not reused.
     */
    @Override
    public int getItemViewType(int position) {
        return mIsSelect ? 1 : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return SearchItemViewHolder.createViewHolder(parent, viewType == 1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (mIsSelect) {
            SearchItemViewHolder viewHolder = (SearchItemViewHolder) holder;
            viewHolder.bind(mTextList.get(position), position, true, null);
        } else {
            SearchItemViewHolder viewHolder = (SearchItemViewHolder) holder;
            // Only the row whose position equals mCurrentSelectIndex binds as selected, so a row
            // scrolled back into view shows the right state.
            viewHolder.bind(mTextList.get(position), position, position == mCurrentSelectIndex, new SearchItemViewHolder.ItemSelectCallback() {
                @Override
                public void onSelect(int itemIndex, TextView button) {
                    // Tapping the row that is already selected stops here; the holder has already
                    // set its button selected.
                    if (itemIndex == mCurrentSelectIndex) {
                        return;
                    }
                    if (mSelectTextView != null) {
                        mSelectTextView.setSelected(false);
                    }
                    // Example: with row 0 selected, a tap on row 3 deselects row 0's button, sets
                    // the index to 3, selects row 3's button and reports 3.
                    mCurrentSelectIndex = itemIndex;
                    mSelectTextView = button;
                    mSelectTextView.setSelected(true);

                    if (mItemSelectCallback != null) {
                        mItemSelectCallback.onSelect(itemIndex);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mTextList == null ? 0 : mTextList.size();
    }

    static class SearchItemViewHolder extends RecyclerView.ViewHolder {
        private View mRootView;
        private TextView mButton;

        /**
         * Picks the layout from the mode. Both layouts must contain textview_button, which the
         * constructor looks up.
         */
        public static SearchItemViewHolder createViewHolder(ViewGroup parent, boolean isSelect) {
            if (isSelect) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_search_item_section, parent, false);
                return new SearchItemViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_search_item, parent, false);
                return new SearchItemViewHolder(view);
            }
        }

        public SearchItemViewHolder(@NonNull View itemView) {
            super(itemView);

            mRootView = itemView;
            mButton = itemView.findViewById(R.id.textview_button);
        }

        public void bind(String itemName, int index, boolean isSelect, ItemSelectCallback selectCallBack) {
            mButton.setText(itemName);
            // Without a callback no listener is set. Rows made in select mode never get one, since
            // they have their own view type.
            if (selectCallBack != null) {
                mButton.setOnClickListener(view -> {
                    // Highlights the button at once, before the adapter's callback decides whether
                    // the selection changed.
                    mButton.setSelected(true);
                    selectCallBack.onSelect(index, mButton);
                });
            }
            // Applies the adapter's state on every bind, replacing any highlight left from this
            // holder's previous row.
            mButton.setSelected(isSelect);
        }

        interface ItemSelectCallback {
            void onSelect(int itemIndex, TextView button);
        }
    }
}
