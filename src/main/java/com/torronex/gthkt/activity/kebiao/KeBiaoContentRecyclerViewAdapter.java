/*
 * Shows a timetable grid in a RecyclerView, with one row per section and seven day cells in each
 * row. updateData replaces the row list and a flag that picks between two cell layouts, then
 * redraws everything. Each bound row clears its cells and fills the cells named by each class's
 * day index. Tapping a filled cell opens a ClassDetailDialog through the activity's fragment
 * manager, which is why the activity is passed down to every row holder.
 */
package com.torronex.gthkt.activity.kebiao;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torronex.gthkt.App;
import com.torronex.gthkt.R;

import java.util.ArrayList;
import java.util.List;

public class KeBiaoContentRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private FragmentActivity mActivity;
    private List<KeBiaoRowContent> mKeBiaoContent;
    private boolean mIsThisWeek;

    public KeBiaoContentRecyclerViewAdapter(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Keeps the caller's list itself rather than a copy; notifyDataSetChanged rebinds every row
     * because no finer-grained change is reported.
     */
    public void updateData(List<KeBiaoRowContent> keBiaoContent, boolean isThisWeek) {
        mKeBiaoContent = keBiaoContent;
        mIsThisWeek = isThisWeek;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return RowViewHolder.createViewHolder(parent, mActivity);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((RowViewHolder) holder).bindData(mKeBiaoContent.get(position), mIsThisWeek);
    }

    @Override
    public int getItemCount() {
        // A null list, as before the first updateData, counts as empty, so RecyclerView binds no
        // rows and onBindViewHolder never reads a null list.
        if (mKeBiaoContent == null || mKeBiaoContent.size() == 0) {
            return 0;
        }

        return mKeBiaoContent.size();
    }

    static class RowViewHolder extends RecyclerView.ViewHolder {
        private View mRootView;
        /**
         * Holds the seven day cells in order, so a class's index 0 maps to viewgroup_day1 and
         * index 6 maps to viewgroup_day7.
         */
        private List<ViewGroup> mDayContainers = new ArrayList<>();
        private FragmentActivity mActivity;
        private KeBiaoRowContent mKeBiaoContent;
        private TextView mIndexView;

        public RowViewHolder(@NonNull View itemView, FragmentActivity activity) {
            super(itemView);
            mActivity = activity;
            mRootView = itemView;
            mDayContainers.add(itemView.findViewById(R.id.viewgroup_day1));
            mDayContainers.add(mRootView.findViewById(R.id.viewgroup_day2));
            mDayContainers.add(mRootView.findViewById(R.id.viewgroup_day3));
            mDayContainers.add(mRootView.findViewById(R.id.viewgroup_day4));
            mDayContainers.add(mRootView.findViewById(R.id.viewgroup_day5));
            mDayContainers.add(mRootView.findViewById(R.id.viewgroup_day6));
            mDayContainers.add(mRootView.findViewById(R.id.viewgroup_day7));
            mIndexView = mRootView.findViewById(R.id.textview_index);
        }

        public static RowViewHolder createViewHolder(ViewGroup parent, FragmentActivity activity) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_kebiao_content_row, parent, false);
            return new RowViewHolder(root, activity);
        }

        public void bindData(KeBiaoRowContent keBiaoContent, boolean isThisWeek) {
            mKeBiaoContent = keBiaoContent;
            // String concatenation turns the int section into text, so 3 becomes "3"; passing a
            // bare int to setText would be read as a resource id.
            mIndexView.setText(keBiaoContent.section + "");
            for (int i = 0; i < mDayContainers.size(); i++) {
                mDayContainers.get(i).removeAllViews();
                // recycled rows must not keep the previous binding's click handler
                mDayContainers.get(i).setOnClickListener(null);
            }

            for (int i = 0; i < keBiaoContent.oneClassList.size(); i++) {
                KeBiaoRowContent.OneClass oneClass = keBiaoContent.oneClassList.get(i);
                // Indexes outside 0..6 have no cell and are skipped, so a class with index 7 or -1
                // leaves the row unchanged.
                if (oneClass.index < 0 || oneClass.index >= mDayContainers.size()) continue;

                ViewGroup dayContainer = mDayContainers.get(oneClass.index);
                // The same class name goes into one of two layouts, chosen by whether the shown
                // week is the current one.
                if (isThisWeek) {
                    getClassView(dayContainer, oneClass.className);
                } else {
                    getClassNotThisWeekView(dayContainer, oneClass.className);
                }

                // The listener captures this class and the week flag, so the dialog shows the
                // details bound here and not those of a later binding.
                dayContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClassDetailDialog classDetailDialog = new ClassDetailDialog(oneClass.className, oneClass.classRoomName,
                                oneClass.teacherName, oneClass.timeDesc, isThisWeek);
                        classDetailDialog.showDialog(mActivity.getSupportFragmentManager());
                    }
                });
            }
        }

        private View getClassView(ViewGroup viewGroup, String text) {
            // Because attachToRoot is true, the inflated layout is added to the cell and the
            // returned view is the cell itself; findViewById then searches inside it.
            View view = LayoutInflater.from(App.sApp).inflate(R.layout.view_kebiao_content_row_class, viewGroup, true);
            TextView className = view.findViewById(R.id.textview_text);
            className.setText(text);
            return view;
        }

        private View getClassNotThisWeekView(ViewGroup viewGroup, String text) {
            View view = LayoutInflater.from(App.sApp).inflate(R.layout.view_kebiao_content_row_class_not_this_week, viewGroup, true);
            TextView className = view.findViewById(R.id.textview_text);
            className.setText(text);
            return view;
        }
    }
}
