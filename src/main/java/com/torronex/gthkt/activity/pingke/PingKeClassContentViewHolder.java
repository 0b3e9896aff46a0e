/*
 * Shows one class item in a list and keeps its status line current while the row is on screen.
 * Binding copies the item's text fields, parses its expiry time and its class start and end times,
 * then runs a timer task. The task picks an icon, a time label and button states from the current
 * time and reposts itself every second. Attach and detach events pause and resume that task, and
 * the two buttons open a screen chosen from the state the last tick set.
 */
package com.torronex.gthkt.activity.pingke;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torronex.gthkt.R;
import com.torronex.gthkt.activity.pingke.network.PingKeList;
import com.torronex.gthkt.util.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PingKeClassContentViewHolder extends RecyclerView.ViewHolder {
    private View mRootView;
    private FragmentActivity mActivity;

    private TextView mTextViewClassName;
    private ImageView mImageViewLiveType;
    private TextView mTextViewTeacher;
    private TextView mTextViewGrade;
    private TextView mTextViewTime;
    private TextView mTextViewTimeDesc;
    private TextView mOnlinePingKeButton;
    private TextView mInClassPingKeButton;

    private PingKeList.PingKeClassContent mClassContent;
    private boolean mWaitingPingKe;

    /**
     * Both formats use the China locale; expiry strings include seconds, while class times are the
     * date joined to an "HH:mm" time by a space, such as the date followed by " 08:00".
     */
    private SimpleDateFormat mExpireDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private SimpleDateFormat mClassDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    /**
     * Null when the matching string failed to parse; a tick treats any null among these three as a
     * finished class and stops ticking.
     */
    private Date mExpireDate;
    private Date mClassStartDate;
    private Date mClassEndDate;
    /**
     * True only while the last tick found the current time inside the class window; it decides
     * which activity the in-class button opens.
     */
    private boolean mInLive;

    public PingKeClassContentViewHolder(View itemView, FragmentActivity activity) {
        super(itemView);
        mRootView = itemView;
        mActivity = activity;

        // Stops ticking while the row is off screen and, on return, resumes with an immediate
        // tick, but only if the last bind or tick left the task running.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (mRunnableIsRunning) {
                    // Removing first leaves at most one pending tick, so the one-second chain is
                    // never doubled.
                    mTimerHandler.removeCallbacks(mTimerRunnable);
                    mTimerHandler.post(mTimerRunnable);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mTimerHandler.removeCallbacks(mTimerRunnable);
            }
        });
        mTextViewClassName = mRootView.findViewById(R.id.textview_class_name);
        mImageViewLiveType = mRootView.findViewById(R.id.imageview_live_type);
        mTextViewTeacher = mRootView.findViewById(R.id.textview_class_teacher);
        mTextViewGrade = mRootView.findViewById(R.id.textview_class_grade);
        mTextViewTime = mRootView.findViewById(R.id.textview_class_time);
        mTextViewTimeDesc = mRootView.findViewById(R.id.textview_time_desc);
        mOnlinePingKeButton = mRootView.findViewById(R.id.button_online_pingke);
        mInClassPingKeButton = mRootView.findViewById(R.id.button_class_pingke);

        mOnlinePingKeButton.setOnClickListener((view -> {
            Intent intent = new Intent(mActivity, PingKeVideoClassActivity.class);
            intent.putExtra("id", mClassContent.id);
            mActivity.startActivity(intent);
        }));
        // Outside the live window this button opens the same video screen as the online button;
        // while live it opens the in-class screen and also passes the indicator id and subject
        // name.
        mInClassPingKeButton.setOnClickListener((view -> {
            Intent intent = new Intent(mActivity, PingKeVideoClassActivity.class);
            if (mInLive) {
                intent = new Intent(mActivity, InClassPingKeActivity.class);
                intent.putExtra("indicatorid", mClassContent.indicatorId);
                intent.putExtra("classname", mClassContent.subjectName);
            }
            intent.putExtra("id", mClassContent.id);
            mActivity.startActivity(intent);
        }));
    }

    /**
     * Created with the constructing thread's looper, so ticks run on the thread that built the
     * holder and its views.
     */
    Handler mTimerHandler = new Handler();
    private boolean mRunnableIsRunning;

    Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // Reset on every tick, so only a tick inside the class window points the in-class
            // button at the in-class screen.
            mInLive = false;
            // Any unparsed time ends ticking here with no reschedule and leaves the button
            // disabled.
            if (mExpireDate == null || mClassStartDate == null || mClassEndDate == null) {
                mImageViewLiveType.setImageDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.class_live_finished_icon));
                mTextViewTimeDesc.setText("");
                mInClassPingKeButton.setEnabled(false);
                mInClassPingKeButton.setText("查看课程");
                mOnlinePingKeButton.setVisibility(View.GONE);
                mRunnableIsRunning = false;
            } else {
                Date now = Calendar.getInstance(Locale.CHINA).getTime();
                // Expiry is checked before the class window, so an expired item shows as expired
                // whatever its class time; this branch does not reschedule, so ticking stops.
                if (now.after(mExpireDate)) {
                    mImageViewLiveType.setImageDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.class_live_expire));
                    mTextViewTimeDesc.setText("已过期");
                    mTextViewTimeDesc.setTextColor(ContextCompat.getColor(mActivity, R.color.color_999999));
                    mInClassPingKeButton.setEnabled(true);
                    mInClassPingKeButton.setText("查看课程");
                    mOnlinePingKeButton.setVisibility(View.GONE);
                } else {
                    if (now.before(mClassStartDate)) {
                        mImageViewLiveType.setImageDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.class_live_not_start_icon));
                        //显示距离课程开始
                        String desc = TimeUtil.daysDiff("距离开始", mClassStartDate.getTime() - now.getTime());
                        // The gap passed in is start minus now in milliseconds, e.g. 90000 for a
                        // start 90 seconds away; a null result leaves the label empty.
                        if (desc != null) {
                            mTextViewTimeDesc.setText(desc);
                        } else {
                            mTextViewTimeDesc.setText("");
                        }
                        mTextViewTimeDesc.setTextColor(ContextCompat.getColor(mActivity, R.color.color_F39111));
                        mInClassPingKeButton.setEnabled(true);
                        mInClassPingKeButton.setText("查看课程");
                        mOnlinePingKeButton.setVisibility(View.GONE);
                    } else if (now.after(mClassEndDate)) {
                        mImageViewLiveType.setImageDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.class_live_finished_icon));
                        //显示距离课程结束
                        String desc = TimeUtil.daysDiff("距离结束", mExpireDate.getTime() - now.getTime());
                        // After the class ends, the countdown runs to the expiry time rather than
                        // the end time, and the button offers evaluation until expiry.
                        if (desc != null) {
                            mTextViewTimeDesc.setText(desc);
                        } else {
                            mTextViewTimeDesc.setText("");
                        }
                        mTextViewTimeDesc.setTextColor(ContextCompat.getColor(mActivity, R.color.color_F39111));
                        mInClassPingKeButton.setEnabled(true);
                        mInClassPingKeButton.setText("进入评课");
                        mOnlinePingKeButton.setVisibility(View.GONE);
                    } else {
                        // Reached when now is neither before start nor after end, so both boundary
                        // instants count as live; the online button shows only here.
                        mInLive = true;
                        mImageViewLiveType.setImageDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.class_live_in_icon));
                        mTextViewTimeDesc.setText("");
                        mInClassPingKeButton.setEnabled(true);
                        mInClassPingKeButton.setText("进班评课");
                        mOnlinePingKeButton.setVisibility(View.VISIBLE);
                    }
                    // Each branch that reaches this point schedules the next tick one second
                    // later, so the countdown refreshes while the row is attached.
                    mRunnableIsRunning = true;
                    mTimerHandler.postDelayed(this, 1000);
                }
            }
        }
    };

    public static PingKeClassContentViewHolder createViewHolder(ViewGroup parent, FragmentActivity activity) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pingke_class_content, parent, false);
        return new PingKeClassContentViewHolder(view, activity);
    }

    public void bindClassContent(PingKeList.PingKeClassContent classContent, boolean waitingPingKe) {
        mClassContent = classContent;
        mWaitingPingKe = waitingPingKe;

        mTextViewClassName.setText(classContent.subjectName);
        mTextViewTeacher.setText(classContent.teacherName);
        mTextViewGrade.setText(classContent.gradeName + classContent.className);
        if (!TextUtils.isEmpty(classContent.date)) {
            // Hyphens become slashes for display only; the parsing below still uses the raw date
            // string.
            String date = classContent.date.replace('-', '/');
            mTextViewTime.setText(date + " " + classContent.timeStart + "-" + classContent.timeEnd);
        } else {
            // With no date, only the time range is shown, and the class-time parse below fails, so
            // the row shows as finished.
            mTextViewTime.setText(classContent.timeStart + "-" + classContent.timeEnd);
        }
        // Cancels any tick still pending for the previous item before a recycled row is rebound.
        mTimerHandler.removeCallbacks(mTimerRunnable);
        mRunnableIsRunning = false;
        try {
            mExpireDate = mExpireDateFormat.parse(classContent.expireTime);
        } catch (ParseException e) {
            mExpireDate = null;
        }
        //课程开始结束时间
        try {
            mClassStartDate = mClassDateFormat.parse(classContent.date + " " + classContent.timeStart);
            mClassEndDate = mClassDateFormat.parse(classContent.date + " " + classContent.timeEnd);
        } catch (ParseException e) {
            // Both times are cleared together, so the window is either complete or absent.
            mClassStartDate = null;
            mClassEndDate = null;
        }

        // Marked running before the first tick so the attach listener can resume it; the tick may
        // clear the flag, and running it now shows the state without a one-second wait.
        mRunnableIsRunning = true;
        mTimerRunnable.run();
    }
}
