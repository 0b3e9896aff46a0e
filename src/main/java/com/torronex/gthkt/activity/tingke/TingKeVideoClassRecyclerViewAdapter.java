/*
 * Builds one RecyclerView list from a class's content, an optional video-selection row and its
 * listening-record comments. mRowTypeList holds the view type of each position. The header rows
 * are the intro, then optionally a space and video row, then optionally a space and label row.
 * mTableHeaderRowCount counts them, so comment i sits at position mTableHeaderRowCount + i.
 * updateData must be called first, because calculateRowCount reads mClassContent. updateComment
 * and deleteComment then edit the stored comment list in place and send targeted change
 * notifications.
 */
package com.torronex.gthkt.activity.tingke;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torronex.gthkt.activity.tingke.network.TingKeCommentList;
import com.torronex.gthkt.classcontentui.ClassContentIntroViewHolder;
import com.torronex.gthkt.classcontentui.ClassContentLabelViewHolder;
import com.torronex.gthkt.classcontentui.ClassContentSpaceViewHolder;
import com.torronex.gthkt.classcontentui.ClassContentVideoViewHolder;
import com.torronex.gthkt.model.ClassContent;
import com.torronex.gthkt.model.ClassStatus;

import java.util.ArrayList;
import java.util.List;

public class TingKeVideoClassRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_INTRO = 0;
    private static final int TYPE_SPACE = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int TYPE_LABEL = 3;
    private static final int TYPE_COMMENT = 4;

    private TingKeCommentList mTingKeCommentList;
    private ClassContent mClassContent;
    private ClassStatus mClassStatus;
    private FragmentActivity mActivity;

    /**
     * Number of rows before the first comment; it is the offset that maps comment indices to
     * adapter positions.
     */
    private int mTableHeaderRowCount = 0;

    /**
     * One view type per row, rebuilt by calculateRowCount.
     */
    private List<Integer> mRowTypeList = new ArrayList<>();

    public TingKeVideoClassRecyclerViewAdapter(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Selected video index passed to the video row; -1 until updatePlayIndex is called.
     */
    private int mPlaySelectIndex = -1;

    /**
     * Stores the given objects by reference, so later edits from updateComment and deleteComment
     * act on the caller's comment list.
     */
    public void updateData(ClassContent classContent, TingKeCommentList tingkeCommentList, ClassStatus classStatus) {
        mClassContent = classContent;
        mTingKeCommentList = tingkeCommentList;
        mClassStatus = classStatus;
        calculateRowCount();
        notifyDataSetChanged();
    }

    private void calculateRowCount() {
        int commentCount = 0;
        if (mTingKeCommentList != null && mTingKeCommentList.data != null) {
            commentCount = mTingKeCommentList.data.size();
        }

        // A video row appears only with more than one play URL while the class is in progress; a
        // single URL gives no row.
        boolean showVideoPlay = (mClassContent.playUrls != null && mClassContent.playUrls.size() > 1 && mClassStatus == ClassStatus.CLASS_IN_PROGRESS);

        // The row list and header count are rebuilt from scratch on every call, so repeated calls
        // do not accumulate rows.
        mRowTypeList.clear();
        mTableHeaderRowCount = 0;

        mRowTypeList.add(TYPE_INTRO);
        mTableHeaderRowCount += 1;

        if (showVideoPlay) {
            mRowTypeList.add(TYPE_SPACE);
            mTableHeaderRowCount += 1;

            mRowTypeList.add(TYPE_VIDEO);
            mTableHeaderRowCount += 1;
        }

        // Example: two play URLs, class in progress, three comments give INTRO, SPACE, VIDEO,
        // SPACE, LABEL, then three COMMENT rows. The header count is 5, so comment 0 is at
        // position 5.
        if (commentCount > 0) {
            mRowTypeList.add(TYPE_SPACE);
            mTableHeaderRowCount += 1;

            mRowTypeList.add(TYPE_LABEL);
            mTableHeaderRowCount += 1;

            // Comment rows are appended to the type list but not counted in mTableHeaderRowCount.
            for (int i = 0 ; i < commentCount ; i++) {
                mRowTypeList.add(TYPE_COMMENT);
            }
        }
    }

    /**
     * commentIndex must be a valid index into the comment list; the row to refresh is offset by
     * the header count.
     */
    public void updateComment(int commentIndex, String newComment) {
        mTingKeCommentList.data.get(commentIndex).comment = newComment;
        notifyItemChanged(mTableHeaderRowCount + commentIndex);
    }

    /**
     * Indices at or past the end are ignored.
     */
    public void deleteComment(int commentIndex) {
        if (commentIndex < mTingKeCommentList.data.size()) {
            mTingKeCommentList.data.remove(commentIndex);

            // Removing the last comment also removes the space and label rows, so the layout is
            // recalculated and fully refreshed.
            if (mTingKeCommentList.data.size() == 0) {
                calculateRowCount();
                notifyDataSetChanged();
            } else {
                // Rebinds every row from the removed position to the end so each holder gets its
                // shifted comment index. mRowTypeList keeps one extra trailing comment entry,
                // which getItemCount never reaches because it counts from the data size.
                notifyItemRemoved(mTableHeaderRowCount + commentIndex);
                notifyItemRangeChanged(mTableHeaderRowCount + commentIndex, mTingKeCommentList.data.size() - commentIndex);
            }
        }
    }

    /**
     * Refreshes only the first video row found; with no video row nothing is notified, but the
     * index is still stored for a later bind.
     */
    public void updatePlayIndex(int playSelectIndex) {
        mPlaySelectIndex = playSelectIndex;

        int videoComponentIndex = -1;
        for (int i = 0 ; i < mRowTypeList.size() ; i++) {
            if (mRowTypeList.get(i) == TYPE_VIDEO) {
                videoComponentIndex = i;
                break;
            }
        }

        if (videoComponentIndex != -1) {
            notifyItemChanged(videoComponentIndex);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int componentType) {
        // Any type not matched above, including TYPE_COMMENT, creates a comment holder.
        if (componentType == TYPE_INTRO) {
            return ClassContentIntroViewHolder.createViewHolder(viewGroup);
        } else if (componentType == TYPE_SPACE) {
            return ClassContentSpaceViewHolder.createViewHolder(viewGroup);
        } else if (componentType == TYPE_VIDEO) {
            return ClassContentVideoViewHolder.createViewHolder(viewGroup, mActivity);
        } else if (componentType == TYPE_LABEL) {
            return ClassContentLabelViewHolder.createViewHolder(viewGroup);
        } else {
            return TingKeVideoClassCommentViewHolder.createViewHolder(viewGroup, mActivity);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mRowTypeList.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        int rowType = mRowTypeList.get(position);

        if (rowType == TYPE_INTRO) {
            ClassContentIntroViewHolder classContentIntroViewHolder = (ClassContentIntroViewHolder) viewHolder;
            classContentIntroViewHolder.bindClassContent(mClassContent, false);
        } else if (rowType == TYPE_LABEL) {
            ClassContentLabelViewHolder labelViewHolder = (ClassContentLabelViewHolder) viewHolder;
            labelViewHolder.bindClassContent("听课记录");
        } else if (rowType == TYPE_VIDEO) {
            ClassContentVideoViewHolder videoViewHolder = (ClassContentVideoViewHolder) viewHolder;
            videoViewHolder.bindData(mClassContent.playUrls.size(), mPlaySelectIndex);
        } else if (rowType == TYPE_COMMENT) {
            // Rows past the end of the comment list are left unbound and keep whatever content the
            // holder last showed.
            int commentIndex = position - mTableHeaderRowCount;
            if (commentIndex < mTingKeCommentList.data.size()) {
                // Every comment except the last gets a separator line.
                boolean showSeparator = (commentIndex != (mTingKeCommentList.data.size() - 1));
                TingKeVideoClassCommentViewHolder commentViewHolder = (TingKeVideoClassCommentViewHolder) viewHolder;
                commentViewHolder.bindClassContent(mTingKeCommentList.data.get(commentIndex), commentIndex, mClassContent.subjectName, showSeparator);
            }
        }
    }

    @Override
    public int getItemCount() {
        // With no comment list, only the header rows are counted; before updateData that count is
        // 0.
        if (mTingKeCommentList == null || mTingKeCommentList.data == null) {
            return mTableHeaderRowCount;
        }

        return mTableHeaderRowCount + mTingKeCommentList.data.size();
    }
}
