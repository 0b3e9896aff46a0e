/*
 * Shows one class entry in a list: subject, grade plus class name, teacher, a time range and an
 * icon for live or VOD. bindClassContent stores the item and its live flag. The button's click
 * handler reads them when it is clicked, so a recycled holder always opens the item bound to it
 * last. The click starts XunKeVideoClassActivity with type 1 for live or 0 otherwise, plus the
 * item's scheduleId. A click before the first bind would find no stored item.
 */
package com.torronex.gthkt.activity.xunke;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torronex.gthkt.R;
import com.torronex.gthkt.model.ClassContent;

public class XunKeKeClassContentViewHolder extends RecyclerView.ViewHolder {
    private View      mRootView;
    private TextView  mTextViewSubjectName;
    private ImageView mImageViewClassType;
    private TextView  mTextViewClassName;
    private TextView  mTextViewStartTime;
    private TextView  mTextViewTeacherName;
    private FragmentActivity mActivity;
    private ClassContent     mClassContent;
    private boolean          mIsLive;

    public static XunKeKeClassContentViewHolder createViewHolder(ViewGroup parent, FragmentActivity activity) {
        // Inflated with attachToRoot false, because the RecyclerView attaches item views itself.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_xunke_class_content, parent, false);
        return new XunKeKeClassContentViewHolder(rootView, activity);
    }

    public XunKeKeClassContentViewHolder(@NonNull View itemView, FragmentActivity activity) {
        super(itemView);
        mRootView = itemView;
        mActivity = activity;
        mTextViewSubjectName = itemView.findViewById(R.id.textview_subject_name);
        mTextViewClassName = mRootView.findViewById(R.id.textview_class_name);
        mTextViewStartTime = mRootView.findViewById(R.id.textview_class_time);
        mImageViewClassType = mRootView.findViewById(R.id.xunke_live_type_imageview);
        mTextViewTeacherName = mRootView.findViewById(R.id.textview_class_teacher);

        View xunkeButton = mRootView.findViewById(R.id.button_xunke);
        // The listener is created once per holder and reads mIsLive and mClassContent at click
        // time rather than at bind time.
        xunkeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, XunKeVideoClassActivity.class);
                intent.putExtra("type", mIsLive ? 1 : 0);
                intent.putExtra("scheduleid", mClassContent.scheduleId);
                mActivity.startActivity(intent);
            }
        });
    }

    public void bindClassContent(ClassContent classContent, boolean isLive) {
        mClassContent = classContent;
        mIsLive = isLive;
        mTextViewSubjectName.setText(classContent.subjectName);
        // Grade and class names are joined with no separator.
        mTextViewClassName.setText(classContent.gradeName + classContent.className);
        mTextViewTeacherName.setText(classContent.teacherName);
        if (!TextUtils.isEmpty(classContent.date)) {
            // Dashes in the date become slashes, and the date goes in front of the time range with
            // a space. When the date is empty, only a range such as "08:00-08:45" is shown.
            String dateStr = classContent.date.replace('-', '/');
            mTextViewStartTime.setText(dateStr + " " + classContent.timeStart + "-" + classContent.timeEnd);
        } else {
            mTextViewStartTime.setText(classContent.timeStart + "-" + classContent.timeEnd);
        }

        if (isLive) {
            mImageViewClassType.setImageDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.xunke_in_live));
        } else {
            mImageViewClassType.setImageDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.xunke_vod));
        }

    }
}
