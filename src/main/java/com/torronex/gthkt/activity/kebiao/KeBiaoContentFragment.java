/*
 * Shows one class's timetable for one week. It reads grade, class and week from its arguments,
 * requests the timetable, then fills a month label, seven day cells and a vertical list with one
 * row per section. When started with week -1 the server picks the week, and the returned
 * weekOfTerm is posted as a KeBiaoContentReadyEvent so the activity can show it. setCurrentWeek
 * reloads the page for another week, and a HintViewsHelper switches between the loading,
 * no-timetable, no-network and no-permission views.
 */
package com.torronex.gthkt.activity.kebiao;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.torronex.gthkt.R;
import com.torronex.gthkt.activity.kebiao.network.KeBiaoService;
import com.torronex.gthkt.activity.kebiao.network.TeacherKeBiao;
import com.torronex.gthkt.network.ApiException;
import com.torronex.gthkt.network.ResponseTransformer;
import com.torronex.gthkt.network.RetrofitServiceManager;
import com.torronex.gthkt.network.SchedulerProvider;
import com.torronex.gthkt.network.user.CurrentUserInfo;
import com.torronex.gthkt.util.GTLog;
import com.torronex.gthkt.view.HintViewsHelper;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class KeBiaoContentFragment extends Fragment {
    private int mGradeId;
    private int mClassId;
    /**
     * -1 means no week was asked for, so the request leaves out weekOfTerm and the server picks
     * one.
     */
    private int mWeek;
    /**
     * Holds this fragment's pending requests; cleared when the week changes and disposed in
     * onDestroy.
     */
    private CompositeDisposable mDisposable = new CompositeDisposable();
    private TeacherKeBiao mTeacherKeBiao;
    private TextView mTextViewMonth;
    /**
     * The seven day cells in column order; cell i shows weekDates[i].
     */
    private List<TextView> mDayTextViews = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private KeBiaoContentRecyclerViewAdapter mAdapter;
    private HintViewsHelper mHintViewHelper = new HintViewsHelper();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GTLog.log("KeBiaoContentFragment:onCreateView:" + this);
        Bundle args = getArguments();
        // Without arguments, grade, class and week all stay 0.
        if (args != null) {
            mGradeId = args.getInt("gradeId");
            mClassId = args.getInt("classId");
            mWeek = args.getInt("week");
        }

        View view = inflater.inflate(R.layout.fragment_kebiao_content, container, false);
        mTextViewMonth = view.findViewById(R.id.textview_month);
        // onCreateView can run again for the same fragment when its view is recreated, so clearing
        // the list keeps it at exactly seven cells.
        mDayTextViews.clear();
        mDayTextViews.add(view.findViewById(R.id.textview_day1));
        mDayTextViews.add(view.findViewById(R.id.textview_day2));
        mDayTextViews.add(view.findViewById(R.id.textview_day3));
        mDayTextViews.add(view.findViewById(R.id.textview_day4));
        mDayTextViews.add(view.findViewById(R.id.textview_day5));
        mDayTextViews.add(view.findViewById(R.id.textview_day6));
        mDayTextViews.add(view.findViewById(R.id.textview_day7));

        mRecyclerView = view.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new KeBiaoContentRecyclerViewAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
        // 初始化状态视图辅助类
        mHintViewHelper.addLoading(view)
                .addNoKeBiaoView(view)
                .addNoNetworkView(view)
                .addNoPermission(view, "课表");
        mHintViewHelper.showView(HintViewsHelper.VIEW_LOADING);// 加载中
        loadData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing cancels pending requests, so their callbacks do not touch the views after the
        // fragment is destroyed.
        mDisposable.dispose();
    }

    /**
     * Called by the activity when a week is picked in its dialog.
     */
    public void setCurrentWeek(int week) {
        mWeek = week;
        // A reply for an earlier pick is dropped, so it cannot overwrite this week.
        mDisposable.clear();
        mHintViewHelper.showView(HintViewsHelper.VIEW_LOADING);// 加载中
        loadData();
    }

    /**
     * Requests the timetable for the user's campus and this grade and class, adding weekOfTerm
     * only when a week is set.
     */
    private void loadData() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("campusId", CurrentUserInfo.get().schoolId);
        jsonObject.addProperty("gradeId", mGradeId);
        jsonObject.addProperty("classId", mClassId);
        if (mWeek != -1) {
            jsonObject.addProperty("weekOfTerm", mWeek);
        }
        Disposable disposable = RetrofitServiceManager.getInstance().create(KeBiaoService.class)
                .getTeacherKeBiao(CurrentUserInfo.get().token, jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(teacherKeBiao -> {
                    mHintViewHelper.hideView(HintViewsHelper.VIEW_LOADING);
                    mTeacherKeBiao = teacherKeBiao;
                    // Only a request sent without a week reports back, because only then did the
                    // server choose the week.
                    if (mWeek == -1) {
                        // 返回了当前周，通知一下
                        KeBiaoContentReadyEvent event = new KeBiaoContentReadyEvent();
                        event.gradeId = mGradeId;
                        event.classId = mClassId;
                        event.week = mTeacherKeBiao.weekOfTerm;
                        EventBus.getDefault().post(event);
                    }
                    showData();
                }, throwable -> {
                    mHintViewHelper.hideView(HintViewsHelper.VIEW_LOADING);
                    if (throwable instanceof ApiException) {
                        ApiException e = (ApiException) throwable;
                        mHintViewHelper.handleNetworkRequestError(e);
                    }
                });
        mDisposable.add(disposable);
    }

    /**
     * Needs exactly seven dates, one per column; otherwise it shows the no-timetable view and
     * leaves the day cells as they were.
     */
    private void showData() {
        if (mTeacherKeBiao.weekDates == null || mTeacherKeBiao.weekDates.size() != 7) {
            mHintViewHelper.showView(HintViewsHelper.VIEW_NO_KEBIAO);// 无课表
            return;
        }
        TeacherKeBiao.WeekData firstDay = mTeacherKeBiao.weekDates.get(0);
        mTextViewMonth.setText("" + firstDay.month);
        // month follows the month of the previous cell. In a week that spans two months, the first
        // cell of the new month shows "N月" in smaller text instead of its day, and later cells
        // compare against the new month.
        int month = firstDay.month;
        for (int i = 0; i < 7; i++) {
            TeacherKeBiao.WeekData dayOfWeek = mTeacherKeBiao.weekDates.get(i);
            if (dayOfWeek.month == month) {
                mDayTextViews.get(i).setText("" + dayOfWeek.day);
                mDayTextViews.get(i).setTextSize(15);
            } else {
                // 跨月的第一天显示月份
                mDayTextViews.get(i).setText(dayOfWeek.month + "月");
                mDayTextViews.get(i).setTextSize(13);
                month = dayOfWeek.month;
            }
            // Today's cell gets the highlight background and white text; every other cell is
            // reset.
            if (isToday(dayOfWeek)) {
                mDayTextViews.get(i).setBackgroundResource(R.drawable.shape_5eadfd_4);
                mDayTextViews.get(i).setTextColor(getContext().getResources().getColor(R.color.color_FFFFFF));
            } else {
                // A week shown before may have highlighted this cell.
                mDayTextViews.get(i).setBackground(null);
                mDayTextViews.get(i).setTextColor(getContext().getResources().getColor(R.color.color_333333));
            }
        }

        // A missing or empty timetables or schedules list shows the no-timetable view, but the day
        // header filled above stays as it is.
        if (mTeacherKeBiao.timetables == null) {
            mHintViewHelper.showView(HintViewsHelper.VIEW_NO_KEBIAO);
            return;
        }
        if (mTeacherKeBiao.timetables.size() == 0) {
            mHintViewHelper.showView(HintViewsHelper.VIEW_NO_KEBIAO);
            return;
        }
        if (mTeacherKeBiao.schedules == null) {
            mHintViewHelper.showView(HintViewsHelper.VIEW_NO_KEBIAO);
            return;
        }
        if (mTeacherKeBiao.schedules.size() == 0) {
            mHintViewHelper.showView(HintViewsHelper.VIEW_NO_KEBIAO);
            return;
        }

        List<KeBiaoRowContent> keBiaoRowContentList = new ArrayList<>();
        // One row per section, in timetables order, each starting with no classes.
        for (int i = 0; i < mTeacherKeBiao.timetables.size(); i++) {
            KeBiaoRowContent row = new KeBiaoRowContent();
            row.section = mTeacherKeBiao.timetables.get(i);// 节次号
            keBiaoRowContentList.add(row);
        }
        if (mTeacherKeBiao.schedules != null) {
            for (int i = 0; i < mTeacherKeBiao.schedules.size(); i++) {
                TeacherKeBiao.Schedule schedule = mTeacherKeBiao.schedules.get(i);
                // A schedule is skipped when its section has no row or its weekday name matches no
                // date.
                KeBiaoRowContent row = get(keBiaoRowContentList, schedule.section);
                if (row == null) {
                    continue;
                }
                int dayIndex = getDayIndex(schedule.weekName);
                if (dayIndex == -1) {
                    continue;
                }
                KeBiaoRowContent.OneClass oneClass = new KeBiaoRowContent.OneClass();
                // index is the day column, 0 to 6, as in weekDates.
                oneClass.index = dayIndex;
                oneClass.className = schedule.subjectName;
                oneClass.classRoomName = schedule.classroomName;
                oneClass.teacherName = schedule.teacherName;
                oneClass.timeDesc = formatClassTime(schedule);
                row.oneClassList.add(oneClass);
            }
        }
        mAdapter.updateData(keBiaoRowContentList, mTeacherKeBiao.currentWeek);
    }

    /**
     * 根据节次号，在列表中查找对应对象
     */
    private KeBiaoRowContent get(List<KeBiaoRowContent> keBiaoRowContentList, int section) {
        // Returns the first row with this section, or null.
        for (int i = 0; i < keBiaoRowContentList.size(); i++) {
            if (keBiaoRowContentList.get(i).section == section) {
                return keBiaoRowContentList.get(i);
            }
        }
        return null;
    }

    /**
     * 根据星期名称返回其在本周日期列表中的序号，找不到返回-1
     */
    private int getDayIndex(String day) {
        if (mTeacherKeBiao.weekDates == null) {
            return -1;
        }
        if (mTeacherKeBiao.weekDates.size() != 7) {
            return -1;
        }
        for (int i = 0; i < mTeacherKeBiao.weekDates.size(); i++) {
            // weekName must match exactly; a null day matches nothing.
            if (day != null && day.equals(mTeacherKeBiao.weekDates.get(i).weekName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Dashes in the date become slashes. With weekName "一" and section 2 the result is date + "
     * 周一/第2节". An empty date or weekName gives "".
     */
    private String formatClassTime(TeacherKeBiao.Schedule schedule) {
        if (TextUtils.isEmpty(schedule.date) || TextUtils.isEmpty(schedule.weekName)) {
            return "";
        }
        String date = schedule.date.replace('-', '/');
        String weekName = "周" + schedule.weekName;
        String sectionName = "第" + schedule.section + "节";
        return date + "  " + weekName + "/" + sectionName;
    }

    private boolean isToday(TeacherKeBiao.WeekData weekData) {
        // Calendar.MONTH starts at 0, hence the + 1. Only month and day are compared.
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        return (month + 1 == weekData.month) && (day == weekData.day);
    }
}
