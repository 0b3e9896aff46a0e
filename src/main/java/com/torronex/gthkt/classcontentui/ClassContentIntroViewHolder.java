/*
 * Shows a class record's date and time, place, grade and class, and teachers in one header row.
 * createViewHolder inflates the layout unattached, and the constructor looks up the views once.
 * bindClassContent rewrites every field on each bind, so a recycled row keeps nothing from its
 * previous record. The xunke adapter uses it as the first row of its list.
 */
package com.torronex.gthkt.classcontentui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torronex.gthkt.R;
import com.torronex.gthkt.model.ClassContent;

public class ClassContentIntroViewHolder extends RecyclerView.ViewHolder {
    private View mRootView;
    private TextView mTextViewClassTime;
    private TextView mTextViewClassLocation;
    private TextView mTextViewClassGrade;
    private TextView mTextViewFirstTeacherTitle;
    private TextView mTextViewFirstTeacherName;
    private ViewGroup mViewGroupSecondTeacher;
    private TextView mTextViewSecondTeacherName;

    /**
     * Set on each bind to the record being shown.
     */
    private ClassContent mClassContent;
    private FragmentActivity mActivity;

    public static ClassContentIntroViewHolder createViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_class_content_intro, viewGroup, false);
        ClassContentIntroViewHolder viewHolder = new ClassContentIntroViewHolder(view);
        return viewHolder;
    }

    public ClassContentIntroViewHolder(@NonNull View itemView) {
        super(itemView);
        mRootView = itemView;
        mTextViewClassTime = itemView.findViewById(R.id.textview_class_time);
        mTextViewClassLocation = mRootView.findViewById(R.id.textview_class_location);
        mTextViewClassGrade = mRootView.findViewById(R.id.textview_class_class);

        mTextViewFirstTeacherTitle = mRootView.findViewById(R.id.textview_first_teacher_title);
        mTextViewFirstTeacherName = mRootView.findViewById(R.id.textview_first_teacher_name);

        mViewGroupSecondTeacher = mRootView.findViewById(R.id.viewgroup_second_teacher);
        mTextViewSecondTeacherName = mRootView.findViewById(R.id.textview_second_teacher_name);
    }

    /**
     * showSecondTeacher gates the second teacher row. The xunke adapter passes false, so
     * there it stays hidden.
     */
    public void bindClassContent(ClassContent classContent, boolean showSecondTeacher) {
        mClassContent = classContent;
        // With a date, hyphens become slashes and the time range follows after two spaces. With a
        // null or empty date, only the start and end times are shown.
        if (!TextUtils.isEmpty(classContent.date)) {
            String display = classContent.date.replace('-', '/');
            mTextViewClassTime.setText(display + "  " + classContent.timeStart + " - " + classContent.timeEnd);
        } else {
            mTextViewClassTime.setText(classContent.timeStart + " - " + classContent.timeEnd);
        }
        // Place is campus and classroom joined by a middle dot. Grade and class names are joined
        // with no separator.
        mTextViewClassLocation.setText(classContent.campusName + "·" + classContent.classroomName);
        mTextViewClassGrade.setText(classContent.gradeName + classContent.className);

        // The row needs both the flag and a non-empty creator name. Otherwise it is set to GONE,
        // so it takes no space and clears any earlier visible state.
        if (showSecondTeacher && !TextUtils.isEmpty(classContent.creatorName)) {
            mViewGroupSecondTeacher.setVisibility(View.VISIBLE);
            mTextViewSecondTeacherName.setText(classContent.creatorName);
        } else {
            mViewGroupSecondTeacher.setVisibility(View.GONE);
        }
        mTextViewFirstTeacherName.setText(classContent.teacherName);
    }
}
