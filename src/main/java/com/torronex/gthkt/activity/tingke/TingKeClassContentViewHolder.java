/*
 * Binds one class entry to a list row and keeps its status icon, countdown text and button state
 * current with a once-per-second timer. bindClassContent fills the fixed text and parses the
 * expire time and the class start and end from the entry's strings. It then runs the timer
 * runnable once. The runnable picks one of four states by comparing the current time with those
 * dates, and it reposts itself while the row is attached. An attach listener restarts the loop
 * when a running row reattaches and stops it on detach, and the button starts
 * TingKeVideoClassActivity with the entry's listen id.
 */
package com.torronex.gthkt.activity.tingke;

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
import com.torronex.gthkt.activity.tingke.network.TingKeList;
import com.torronex.gthkt.util.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TingKeClassContentViewHolder extends RecyclerView.ViewHolder {
    private View mRootView;

    private TextView mTextViewClassName, mTextViewPerson, mTextViewGrade, mTextViewTime, mTextViewTimeDesc;
    private TextView mTingKeButton;
    private ImageView mImageViewLiveType;

    private TingKeList.TingKeClassContent mClassContent;

    private FragmentActivity mActivity;

    /**
     * The expire time includes seconds, while class times are built from a date plus an
     * hours-and-minutes time, so the two inputs need different patterns.
     */
    private SimpleDateFormat mExpireDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private SimpleDateFormat mClassDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    /**
     * Set to null when parsing fails; any null sends the runnable to its disabled branch.
     */
    private Date mExpireDate, mClassStartDate, mClassEndDate;



    public TingKeClassContentViewHolder(View itemView, FragmentActivity activity) {
        super(itemView);
        mRootView = itemView;
        mActivity = activity;
        mRootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Restarts only if the loop was running before detach. Removing first keeps a
                // second copy of the runnable from being queued.
                if (mRunnableIsRunning) {
                    mTimerHandler.removeCallbacks(mTimerRunnable);
                    mTimerHandler.post(mTimerRunnable);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Stops ticking while the row is off screen, so a scrolled-away row does not keep
                // updating.
                mTimerHandler.removeCallbacks(mTimerRunnable);
            }
        });
        mTextViewClassName = mRootView.findViewById(R.id.textview_class_name);
        mTextViewPerson = mRootView.findViewById(R.id.textview_class_teacher);
        mTextViewGrade = mRootView.findViewById(R.id.textview_class_grade);
        mTextViewTime = mRootView.findViewById(R.id.textview_class_time);
        mTextViewTimeDesc = mRootView.findViewById(R.id.textview_time_desc);
        mTingKeButton = mRootView.findViewById(R.id.button_tingke);
        mImageViewLiveType = mRootView.findViewById(R.id.imageview_live_type);

        mTingKeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, TingKeVideoClassActivity.class);
                // Reads mClassContent at click time, so the button opens whichever entry was bound
                // last.
                intent.putExtra("classlistenid", mClassContent.classListenId);
                mActivity.startActivity(intent);
            }
        });

    }

    public static TingKeClassContentViewHolder createViewHolder(ViewGroup parent, FragmentActivity activity) {
        // attachToRoot is false because RecyclerView adds the row view to its parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_tingke_class_content, parent, false);
        return new TingKeClassContentViewHolder(view, activity);
    }

    /**
     * Checked by the attach listener to decide whether to resume the loop after a reattach.
     */
    private boolean mRunnableIsRunning;
    /**
     * The no-argument Handler uses the looper of the thread that builds the holder, and every tick
     * runs on that thread.
     */
    Handler mTimerHandler = new Handler();
    Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {

            // When a date failed to parse, no later tick could change the state. So this branch
            // disables the button and ends the loop without reposting.
            if (mExpireDate == null || mClassStartDate == null || mClassEndDate == null) {
                mImageViewLiveType.setImageDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.class_live_finished_icon));
                mTextViewTimeDesc.setText("");
                mTingKeButton.setText("查看课程");
                mTingKeButton.setEnabled(false);
                mRunnableIsRunning = false;
                return;
            }

            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            Date curTime = calendar.getTime();


            // The checks run in order, so expiry wins over all others. Example: start 10:00, end
            // 11:00, expire 12:00. At 09:00 the row counts down to the start, at 10:30 it is live,
            // at 11:30 it counts down to expiry, and at 12:01 it is expired.
            if (curTime.after(mExpireDate)) {
                mImageViewLiveType.setImageDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.class_live_expire));
                mTextViewTimeDesc.setText("已过期");
                mTextViewTimeDesc.setTextColor(ContextCompat.getColor(mActivity,R.color.color_999999));
                mTingKeButton.setText("查看课程");
                mTingKeButton.setEnabled(true);
            } else if (curTime.before(mClassStartDate)) {
                mImageViewLiveType.setImageDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.class_live_not_start_icon));
                // Passes the milliseconds left until the start; a null result from daysDiff shows
                // empty text.
                String timeDesc = TimeUtil.daysDiff("距离开始", mClassStartDate.getTime() - curTime.getTime());
                if (timeDesc != null) {
                    mTextViewTimeDesc.setText(timeDesc);
                } else {
                    mTextViewTimeDesc.setText("");
                }
                mTextViewTimeDesc.setTextColor(ContextCompat.getColor(mActivity, R.color.color_F39111));
                mTingKeButton.setText("查看课程");
                mTingKeButton.setEnabled(true);
            } else if (curTime.after(mClassEndDate)) {
                mImageViewLiveType.setImageDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.class_live_finished_icon));
                // After the class ends, the countdown runs to the expire time rather than the end
                // time.
                String timeDesc = TimeUtil.daysDiff("距离结束", mExpireDate.getTime() - curTime.getTime());
                if (timeDesc != null) {
                    mTextViewTimeDesc.setText(timeDesc);
                } else {
                    mTextViewTimeDesc.setText("");
                }
                mTextViewTimeDesc.setTextColor(ContextCompat.getColor(mActivity, R.color.color_F39111));
                mTingKeButton.setText("立即听课");
                mTingKeButton.setEnabled(true);
            } else {
                // Reached when the current time is neither before the start nor after the end, so
                // the bounds themselves count as live.
                mImageViewLiveType.setImageDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.class_live_in_icon));
                mTextViewTimeDesc.setText("");
                mTingKeButton.setText("立即听课");
                mTingKeButton.setEnabled(true);
            }

            mRunnableIsRunning = true;
            // Reposts every 1000 ms while the row is attached. The loop stops through
            // removeCallbacks in bind or detach, or through the missing-date branch; a row bound
            // but not attached starts ticking when it is attached.
            if (mRootView.isAttachedToWindow()) {
                mTimerHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Runs on every bind, including when a recycled holder is rebound. Pending ticks are removed
     * before the dates are replaced, so a queued tick cannot render the new entry with
     * half-updated dates.
     */
    public void bindClassContent(TingKeList.TingKeClassContent classContent, boolean waitingListen) {
        mClassContent = classContent;

        mTextViewClassName.setText(classContent.subjectName);
        mTextViewPerson.setText(classContent.teacherName);
        mTextViewGrade.setText(classContent.gradeName + classContent.className);

        //Presentation日期格式为yyyy/MM/dd
        //Data日期格式为yyyy-MM-dd
        if (!TextUtils.isEmpty(classContent.date)) {
            // The slash form is for display only; the parsing below still uses the original dashed
            // date.
            String presentationDate = classContent.date.replace('-', '/');
            mTextViewTime.setText(presentationDate + " " + classContent.timeStart + "-" + classContent.timeEnd);
        } else {
            mTextViewTime.setText(classContent.timeStart + "-" + classContent.timeEnd);
        }

        mTimerHandler.removeCallbacks(mTimerRunnable);
        mRunnableIsRunning = false;
        try {
            mExpireDate = mExpireDateFormat.parse(classContent.expireTime);
        } catch (ParseException e) {
            mExpireDate = null;
        }

        try {
            // Both times use the entry's one date, so start and end fall on the same day. If
            // either parse fails, both are cleared together.
            mClassStartDate = mClassDateFormat.parse(classContent.date + " " + classContent.timeStart);
            mClassEndDate = mClassDateFormat.parse(classContent.date + " " + classContent.timeEnd);
        } catch (ParseException e) {
            mClassStartDate = null;
            mClassEndDate = null;
        }
        mRunnableIsRunning = true;
        // The first tick runs synchronously so the row shows its state at once. It reposts only if
        // the row is already attached; otherwise the attach listener starts it.
        mTimerRunnable.run();
    }
}
