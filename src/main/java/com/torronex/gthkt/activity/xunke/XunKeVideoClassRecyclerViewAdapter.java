/*
 * Turns one class record and its comment list into a flat list of rows for a RecyclerView.
 * calculateRowCount records one view type per row in mRowTypeList and counts the rows before the
 * first comment. getItemViewType, onBindViewHolder and the update methods all index into that
 * list, and a comment row maps back to its comment by subtracting the header count. Before
 * updateData runs, getItemCount returns 0.
 */
package com.torronex.gthkt.activity.xunke;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torronex.gthkt.activity.xunke.network.XunKeCommentList;
import com.torronex.gthkt.classcontentui.ClassContentIntroViewHolder;
import com.torronex.gthkt.classcontentui.ClassContentLabelViewHolder;
import com.torronex.gthkt.classcontentui.ClassContentSpaceViewHolder;
import com.torronex.gthkt.classcontentui.ClassContentVideoViewHolder;
import com.torronex.gthkt.model.ClassContent;

import java.util.ArrayList;
import java.util.List;

public class XunKeVideoClassRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private XunKeCommentList mXunKeCommentList;
    private ClassContent mClassContent;
    private static final int TYPE_INTRO = 0;
    private static final int TYPE_SPACE = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int TYPE_LABEL = 3;
    private static final int TYPE_COMMENT = 4;

    //表示头部有几行
    private int mTableHeaderRowCount = 0;
    //保存每一行是什么item
    private List<Integer> mRowTypeList = new ArrayList<>();

    /**
     * Passed to the episode row when it is bound; stays -1 until updatePlayIndex is called.
     */
    private int mPlaySelectIndex = -1;

    private FragmentActivity mActivity;

    public XunKeVideoClassRecyclerViewAdapter(FragmentActivity activity) {
        mActivity = activity;
    }

    public void updateData(ClassContent classContent, XunKeCommentList xunKeCommentList) {
        mClassContent = classContent;
        mXunKeCommentList = xunKeCommentList;
        calculateRowCount();
        notifyDataSetChanged();
    }

    /**
     * Example: three play URLs and two comments give INTRO, SPACE, VIDEO, SPACE, LABEL, COMMENT,
     * COMMENT with a header count of 5, so comment 1 is at position 6. One play URL and no
     * comments give only INTRO with a header count of 1.
     */
    private void calculateRowCount() {
        int commentCount = 0;
        if (mXunKeCommentList != null && mXunKeCommentList.data != null) {
            commentCount = mXunKeCommentList.data.size();
        }

        boolean showPlaySection = false;
        if (mClassContent.playUrls != null && mClassContent.playUrls.size() > 1) {
            showPlaySection = true;
        }

        // Clearing and zeroing first stops a repeated call from stacking rows onto the old layout.
        mRowTypeList.clear();
        mTableHeaderRowCount = 0;
        //表头标题
        mRowTypeList.add(TYPE_INTRO);
        mTableHeaderRowCount++;

        if (showPlaySection) {
            //空白
            mRowTypeList.add(TYPE_SPACE);
            mTableHeaderRowCount++;
            //选择集数
            mRowTypeList.add(TYPE_VIDEO);
            mTableHeaderRowCount++;
        }

        if (commentCount > 0) {
            //空白
            mRowTypeList.add(TYPE_SPACE);
            mTableHeaderRowCount++;
            //标签
            mRowTypeList.add(TYPE_LABEL);
            mTableHeaderRowCount++;
            //评论内容
            for (int i = 0; i < commentCount; i++) {
                mRowTypeList.add(TYPE_COMMENT);
            }
        }
    }

    /**
     * Edits the text in place and refreshes only that comment's row. The index must be valid in
     * the comment list.
     */
    public void updateComment(int index, String comment) {
        mXunKeCommentList.data.get(index).comment = comment;
        notifyItemChanged(mTableHeaderRowCount + index);
    }

    /**
     * Out-of-range indexes are ignored. Removing the last comment rebuilds the layout so the
     * spacer and label rows also go. Otherwise only the removed row and the shifted rows after it
     * are announced; getItemCount follows the comment list, so the extra trailing entry left in
     * mRowTypeList is never read.
     */
    public void deleteComment(int index) {
        if (index < mXunKeCommentList.data.size()) {
            mXunKeCommentList.data.remove(index);

            if (mXunKeCommentList.data.size() == 0) {
                calculateRowCount();
                notifyDataSetChanged();
            } else {
                notifyItemRemoved(mTableHeaderRowCount + index);
                notifyItemRangeChanged(mTableHeaderRowCount + index, mXunKeCommentList.data.size() - index);
            }
        }
    }

    /**
     * The index is kept even when no TYPE_VIDEO row exists. In that case nothing is notified, and
     * the next bind of a rebuilt episode row picks it up.
     */
    public void updatePlayIndex(int index) {
        mPlaySelectIndex = index;
        int rowIndex = -1;
        for (int i = 0; i < mRowTypeList.size(); i++) {
            if (mRowTypeList.get(i) == TYPE_VIDEO) {
                rowIndex = i;
                break;
            }
        }

        if (rowIndex != -1) {
            notifyItemChanged(rowIndex);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than these four, in practice TYPE_COMMENT, gets a comment holder.
        if (viewType == TYPE_INTRO) {
            return ClassContentIntroViewHolder.createViewHolder(parent);
        } else if (viewType == TYPE_SPACE) {
            return ClassContentSpaceViewHolder.createViewHolder(parent);
        } else if (viewType == TYPE_VIDEO) {
            return ClassContentVideoViewHolder.createViewHolder(parent, mActivity);
        } else if (viewType == TYPE_LABEL) {
            return ClassContentLabelViewHolder.createViewHolder(parent);
        } else {
            return XunKeVideoClassCommentViewHolder.createViewHolder(parent, mActivity);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mRowTypeList.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Spacer rows have no branch because they have nothing to bind.
        int type = mRowTypeList.get(position);
        if (type == TYPE_INTRO) {
            ClassContentIntroViewHolder introViewHolder = (ClassContentIntroViewHolder) holder;
            introViewHolder.bindClassContent(mClassContent, false);
        } else if (type == TYPE_LABEL) {
            ClassContentLabelViewHolder labelViewHolder = (ClassContentLabelViewHolder) holder;
            labelViewHolder.bindClassContent("巡课记录");
        } else if (type == TYPE_VIDEO) {
            ClassContentVideoViewHolder videoViewHolder = (ClassContentVideoViewHolder) holder;
            videoViewHolder.bindData(mClassContent.playUrls.size(), mPlaySelectIndex);
        } else if (type == TYPE_COMMENT) {
            // Comment rows follow every header row. The bounds check skips binding if a position
            // runs past the comment data.
            int commentIndex = position - mTableHeaderRowCount;
            if (commentIndex < mXunKeCommentList.data.size()) {
                boolean needDivide = true;
                // Only the last comment is drawn without a divider.
                if (commentIndex == mXunKeCommentList.data.size() - 1) {
                    needDivide = false;
                }
                XunKeVideoClassCommentViewHolder commentViewHolder = (XunKeVideoClassCommentViewHolder) holder;
                commentViewHolder.bindClassContent(mXunKeCommentList.data.get(commentIndex), commentIndex, mClassContent.subjectName, needDivide);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the live comment list, not mRowTypeList, so a removal that only
        // shrinks the data takes effect at once.
        if (mXunKeCommentList != null && mXunKeCommentList.data != null) {
            return mTableHeaderRowCount + mXunKeCommentList.data.size();
        } else {
            return mTableHeaderRowCount;
        }

    }
}
