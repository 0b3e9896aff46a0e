/*
 * Fills a detail card with an activity's time range, campus and member text from a ClassContent.
 * createViewHolder inflates the layout without attaching it, and the constructor looks up the
 * three text views once. After that, bindClassContent can run again for each recycled row.
 */
package com.torronex.gthkt.classcontentui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torronex.gthkt.R;
import com.torronex.gthkt.model.ClassContent;

public class ClassContentDetailViewHolder extends RecyclerView.ViewHolder {
    private View mRootView;
    private TextView mTextViewDuration;
    private TextView mTextViewSchool;
    private TextView mTextViewPeople;

    public static ClassContentDetailViewHolder createViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_class_content_detail, viewGroup, false);
        ClassContentDetailViewHolder viewHolder = new ClassContentDetailViewHolder(view);
        return viewHolder;
    }

    public ClassContentDetailViewHolder(@NonNull View itemView) {
        super(itemView);
        mRootView = itemView;
        mTextViewDuration = itemView.findViewById(R.id.textview_class_duration);
        mTextViewSchool = mRootView.findViewById(R.id.textview_class_school);
        mTextViewPeople = mRootView.findViewById(R.id.textview_class_people);
    }

    public void bindClassContent(ClassContent classContent) {
        // The range is shown only when both ends are non-empty. Hyphens become slashes and the
        // ends are joined by the 至 separator. Otherwise only the label is set, so a recycled row
        // keeps no stale range.
        if (!TextUtils.isEmpty(classContent.startTime) && !TextUtils.isEmpty(classContent.expireTime)) {
            String startDisplay = classContent.startTime.replace('-', '/');
            String expireDisplay = classContent.expireTime.replace('-', '/');
            mTextViewDuration.setText("活动时间 " + startDisplay + " 至 " + expireDisplay);
        } else {
            mTextViewDuration.setText("活动时间");
        }

        mTextViewSchool.setText(classContent.campusName);
        mTextViewPeople.setText(classContent.members);
    }
}
