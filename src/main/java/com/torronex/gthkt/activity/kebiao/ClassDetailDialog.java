/*
 * Dialog showing one class's title, room, teacher and time, passed to the argument constructor and
 * read in onCreateView. A class in the current week gets blue text and a different background,
 * with the prefix view hidden. onStart sizes the window to the screen width less 40dp and clears
 * its background. showDialog shows it under its class name and swallows any failure.
 */
package com.torronex.gthkt.activity.kebiao;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.torronex.gthkt.R;
import com.torronex.gthkt.util.UiUtils;
import com.torronex.gthkt.view.BaseDialog;

public class ClassDetailDialog extends DialogFragment {

    /**
     * Held only in the instance, not in an arguments bundle, so the no-argument constructor leaves
     * all of these null.
     */
    private String mClassTitle;
    private String mClassRoom;
    private String mClassTeacher;
    private String mClassTime;
    private boolean mIsThisWeek;

    /**
     * For the system, which re-creates a dialog that was showing; onCreate then closes it, as
     * BaseDialog does.
     */
    public ClassDetailDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseDialog.closeIfRecreated(this, savedInstanceState);
    }

    /**
     * classRoom fills the classroom line of the dialog.
     */
    public ClassDetailDialog(String classTitle, String classRoom, String classTeacher, String classTime, boolean isThisWeek) {
        mClassTitle = classTitle;
        mClassRoom = classRoom;
        mClassTeacher = classTeacher;
        mClassTime = classTime;
        mIsThisWeek = isThisWeek;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attach false because the fragment attaches the view itself.
        View root = inflater.inflate(R.layout.dialog_class_detail, container, false);

        View imageView = root.findViewById(R.id.imageview_close);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // When false, the layout's own colors, background and prefix view stay as they are.
        if (mIsThisWeek) {
            root.findViewById(R.id.textview_prefix).setVisibility(View.GONE);
            root.findViewById(R.id.dialog).setBackgroundResource(R.drawable.shape_eef6ff_10);
            ((TextView)root.findViewById(R.id.textview_class_title)).setTextColor(getContext().getResources().getColor(R.color.color_46A2FF));
            ((TextView)root.findViewById(R.id.textview_class_name)).setTextColor(getContext().getResources().getColor(R.color.color_46A2FF));
            ((TextView)root.findViewById(R.id.textview_class_teacher)).setTextColor(getContext().getResources().getColor(R.color.color_46A2FF));
            ((TextView)root.findViewById(R.id.textview_class_time)).setTextColor(getContext().getResources().getColor(R.color.color_46A2FF));
        }

        // The title is set only when non-empty, so otherwise the layout's text remains.
        if (!TextUtils.isEmpty(mClassTitle)) {
            TextView textViewTitle = root.findViewById(R.id.textview_class_title);
            textViewTitle.setText(mClassTitle);
        }

        // The other three lines always get their label, with the value appended when non-empty:
        // room "A101" gives "教室：A101", null gives "教室：".
        if (!TextUtils.isEmpty(mClassRoom)) {
            TextView textViewName = root.findViewById(R.id.textview_class_name);
            textViewName.setText("教室：" + mClassRoom);
        } else {
            TextView textViewName = root.findViewById(R.id.textview_class_name);
            textViewName.setText("教室：");
        }

        if (!TextUtils.isEmpty(mClassTeacher)) {
            TextView textViewTeacher = root.findViewById(R.id.textview_class_teacher);
            textViewTeacher.setText("老师：" + mClassTeacher);
        } else {
            TextView textViewTeacher = root.findViewById(R.id.textview_class_teacher);
            textViewTeacher.setText("老师：");
        }

        if (!TextUtils.isEmpty(mClassTime)) {
            TextView textViewTime = root.findViewById(R.id.textview_class_time);
            textViewTime.setText("时间节次：" + mClassTime);
        } else {
            TextView textViewTime = root.findViewById(R.id.textview_class_time);
            textViewTime.setText("时间节次：");
        }


        return root;
    }

    /**
     * Window attributes are set before super.onStart shows the dialog. With a 1080 px screen and
     * dip2px(40) giving 120 px, the width becomes 960; a non-positive screen width falls back to
     * MATCH_PARENT.
     */
    @Override
    public void onStart() {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                if (lp != null) {
                    int width = UiUtils.getScreenWidth();
                    if (width > 0) {
                        lp.width = width - UiUtils.dip2px(40);
                    } else {
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    }
                    window.setAttributes(lp);
                }

                // Keeps the window's default background from showing around the layout's own
                // background.
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
        super.onStart();
    }

    /**
     * Uses the simple class name as tag. Any Throwable from show, such as IllegalStateException
     * after the host saved its state, is printed and the dialog is not shown.
     */
    public void showDialog(FragmentManager fragmentManager) {
        try {
            show(fragmentManager, getClass().getSimpleName());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
