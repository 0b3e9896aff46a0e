/*
 * Shows a teacher's timetables with one page per class. It fetches the teacher's classes, builds
 * one OneClassKeBiaoInfo per class, and fills a horizontal tab list and a ViewPager2 with a
 * KeBiaoContentFragment per class. Tab clicks and page changes both set mSelectIndex and
 * mCurrentClassInfo, which keeps the tab highlight, the pager page and the title in step. A
 * fragment reports the week the server chose through a KeBiaoContentReadyEvent on EventBus, and
 * the activity stores that week on the matching class and shows it in the title. The week button
 * loads and caches a class's week list, and a week picked in the dialog is pushed to the live
 * fragment for the selected page.
 */
package com.torronex.gthkt.activity.kebiao;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonObject;
import com.torronex.gthkt.R;
import com.torronex.gthkt.activity.BaseActivity;
import com.torronex.gthkt.activity.kebiao.network.ClassWeeks;
import com.torronex.gthkt.activity.kebiao.network.KeBiaoService;
import com.torronex.gthkt.activity.kebiao.network.TeacherClass;
import com.torronex.gthkt.network.ApiException;
import com.torronex.gthkt.network.ResponseTransformer;
import com.torronex.gthkt.network.RetrofitServiceManager;
import com.torronex.gthkt.network.SchedulerProvider;
import com.torronex.gthkt.network.user.CurrentUserInfo;
import com.torronex.gthkt.util.DebouncedOnClickListener;
import com.torronex.gthkt.util.GTLog;
import com.torronex.gthkt.util.ToastUtil;
import com.torronex.gthkt.view.NoKeBiaoView;
import com.torronex.gthkt.view.NoNetworkView;
import com.torronex.gthkt.view.NoPermissionView;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KeBiaoActivity extends BaseActivity {
    private ViewPager2 mViewPagerMain;
    private NoPermissionView mNoPermissionView;
    private NoNetworkView mNoNetworkView;
    private NoKeBiaoView mNoKeBiaoView;
    private RecyclerView mRecyclerView;
    private GradeRecyclerViewAdapter mAdapter;
    private ViewPagerFragmentStateAdapter mViewPagerAdapter;
    /**
     * One entry per class, in server order; an entry's index is both its tab index and its pager
     * position.
     */
    private List<OneClassKeBiaoInfo> mOneClassKeBiaoInfoList = new ArrayList<>();
    /**
     * Pager position to the fragment created for it, held weakly so pages the adapter drops can
     * still be collected; used only to push a picked week to the live page.
     */
    private Map<Integer, WeakReference<KeBiaoContentFragment>> mFragmentMap = new HashMap<>();
    /**
     * Index of the selected class in the list and the pager; it stays 0 until a tab click or page
     * change sets it.
     */
    private int mSelectIndex;
    private TextView mTitleTextView;
    /**
     * The entry at mSelectIndex; null until a tab click or page change sets it.
     */
    private OneClassKeBiaoInfo mCurrentClassInfo;
    /**
     * Set in onDestroy so the week-list reply can see the activity is gone.
     */
    private boolean mIsDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_kebiao);

        mTitleTextView = findViewById(R.id.textview_kebiao_titile);
        // The 1000 ms debounce keeps quick repeated taps from opening several dialogs or sending
        // several requests.
        findViewById(R.id.imageview_week).setOnClickListener(new DebouncedOnClickListener(1000) {
            @Override
            public void onDebouncedClick(View view) {
                if (mSelectIndex == -1) {
                    return;
                }
                // The size check also covers an empty list, before the classes have loaded or when
                // the teacher has none.
                if (mSelectIndex >= mOneClassKeBiaoInfoList.size()) {
                    return;
                }
                OneClassKeBiaoInfo info = mOneClassKeBiaoInfoList.get(mSelectIndex);
                // After the first load the weeks are cached on the entry, so later taps open the
                // dialog without a request.
                if (info.mClassWeeksData != null) {
                    showWeekDialog(info.mClassWeeksData);
                } else {
                    // The reply is stored on info, so the next tap uses the cache.
                    loadWeeks(mCurrentClassInfo.mGradeId, mCurrentClassInfo.mClassId, info);
                }
            }
        });

        mViewPagerMain = findViewById(R.id.viewpager);
        findViewById(R.id.imageview_back).setOnClickListener(view -> finish());

        mRecyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // A tab click moves the pager without animation; the page callback below then runs as well
        // and sets the same values again.
        mAdapter = new GradeRecyclerViewAdapter(this, selectIndex -> {
            if (mSelectIndex == selectIndex) {// 避免重复
                return;
            }
            mSelectIndex = selectIndex;// 记录新选中的
            // 更新当前班级信息
            mCurrentClassInfo = mOneClassKeBiaoInfoList.get(mSelectIndex);
            // 选中改变
            mAdapter.updateSelection(mSelectIndex);
            // ViewPager切换，不带滚动动画
            mViewPagerMain.setCurrentItem(mSelectIndex, false);
            updateTitle();
        });
        mRecyclerView.setAdapter(mAdapter);

        mViewPagerAdapter = new ViewPagerFragmentStateAdapter(this);
        mViewPagerMain.setAdapter(mViewPagerAdapter);
        // A swipe gets the same updates as a tab click, plus a scroll of the tab list so the
        // selected tab stays visible.
        mViewPagerMain.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                mSelectIndex = position;
                mCurrentClassInfo = mOneClassKeBiaoInfoList.get(mSelectIndex);
                mAdapter.updateSelection(mSelectIndex);
                mRecyclerView.scrollToPosition(mSelectIndex);
                updateTitle();
            }
        });

        mNoPermissionView = findViewById(R.id.view_no_permission);
        mNoPermissionView.setPermissionText("课表");
        mNoNetworkView = findViewById(R.id.view_no_network);
        mNoKeBiaoView = findViewById(R.id.view_no_kebiao);
        // Called last because its callbacks touch the views found above.
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIsDestroyed = true;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so it may touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KeBiaoContentReadyEvent event) {
        // The lookup is by grade and class id rather than by position; an event for a class not in
        // the list is ignored.
        OneClassKeBiaoInfo classInfo = getOneClassKeBiaoInfo(event.gradeId, event.classId);
        if (classInfo == null) {
            return;
        }

        // Storing the week also means a fragment recreated later for this class gets this week in
        // its arguments (see createFragment).
        classInfo.mCurrentWeek = event.week;
        // The title changes only when the event is for the class now shown.
        if (mCurrentClassInfo != null && event.gradeId == mCurrentClassInfo.mGradeId && event.classId == mCurrentClassInfo.mClassId) {
            updateTitle();
        }
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.color_5EADFD;
    }

    /**
     * Requests the teacher's classes for the user's campus. On success it builds the list and
     * shows it. An ApiException with code 10403 shows the no-permission view, and any other
     * failure shows the no-network view.
     */
    private void loadData() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("campusId", CurrentUserInfo.get().schoolId);
        Disposable disposable = RetrofitServiceManager.getInstance().create(KeBiaoService.class)
                .getTeacherClass(CurrentUserInfo.get().token, jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(teacherClass -> {
                    prepareData(teacherClass);
                    showData();
                }, throwable -> {
                    if (throwable instanceof ApiException) {
                        ApiException e = (ApiException) throwable;
                        if (e.code == 10403) {
                            mNoPermissionView.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                    mNoNetworkView.setVisibility(View.VISIBLE);
                });
        mDisposable.add(disposable);
    }

    private void prepareData(TeacherClass teacherClass) {
        // The list is cleared first so a second load does not duplicate entries; with null data it
        // stays empty, and showData then shows the no-timetable view.
        mOneClassKeBiaoInfoList.clear();
        if (teacherClass.data == null) {
            return;
        }
        for (int i = 0; i < teacherClass.data.size(); i++) {
            TeacherClass.ClassInfo oneClassInfo = teacherClass.data.get(i);

            OneClassKeBiaoInfo oneClassKeBiaoInfo = new OneClassKeBiaoInfo();
            oneClassKeBiaoInfo.mGradeId = oneClassInfo.gradeId;
            oneClassKeBiaoInfo.mGradeName = oneClassInfo.gradeName;
            oneClassKeBiaoInfo.mClassId = oneClassInfo.classId;
            oneClassKeBiaoInfo.mClassName = oneClassInfo.className;
            oneClassKeBiaoInfo.mCurrentWeek = -1;// 当前周，-1表示未知

            mOneClassKeBiaoInfoList.add(oneClassKeBiaoInfo);
        }
    }

    /**
     * Fetches the week list for one class, caches it on oneClassKeBiaoInfo and opens the dialog.
     */
    private void loadWeeks(int gradeId, int classId, OneClassKeBiaoInfo oneClassKeBiaoInfo) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("campusId", CurrentUserInfo.get().schoolId);
        jsonObject.addProperty("gradeId", gradeId);
        jsonObject.addProperty("classId", classId);
        Disposable disposable = RetrofitServiceManager.getInstance().create(KeBiaoService.class)
                .getClassWeeks(CurrentUserInfo.get().token, jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(classWeeks -> {
                    // The reply can arrive after the activity has closed; it is dropped then, so
                    // no dialog opens on a finished activity.
                    if (isFinishing() || mIsDestroyed) {
                        return;
                    }
                    oneClassKeBiaoInfo.mClassWeeksData = classWeeks;
                    showWeekDialog(classWeeks);
                }, throwable -> {
                    if (throwable instanceof ApiException) {
                        ApiException e = (ApiException) throwable;
                        ToastUtil.apiException(e);
                    } else {
                        throwable.printStackTrace();
                    }
                });
        mDisposable.add(disposable);
    }

    /**
     * Builds one label per week from weekNum. For example, weeks 1, 2 and 3 with currentWeek set
     * on the second give labels "1", "2", "3" and selected = 1. If no week is flagged, selected
     * stays -1; if several are flagged, the last one wins.
     */
    private void showWeekDialog(ClassWeeks classWeeks) {
        List<String> list = new ArrayList<>();
        int selected = -1;
        if (classWeeks.data != null && classWeeks.data.size() > 0) {
            for (int i = 0; i < classWeeks.data.size(); i++) {
                ClassWeeks.Week oneWeek = classWeeks.data.get(i);
                if (oneWeek.currentWeek) {
                    selected = i;
                }
                list.add("" + oneWeek.weekNum);
            }
        }
        // With null or empty data no dialog is shown.
        if (list.size() > 0) {
            WeekDialog weekDialog = new WeekDialog(list, selected, index -> {
                // index points into classWeeks.data, because the labels were built in the same
                // order.
                mCurrentClassInfo.mCurrentWeek = classWeeks.data.get(index).weekNum;
                // If the fragment was never created or has been collected, only the entry and the
                // title change; a fragment created later reads the week from the entry.
                WeakReference<KeBiaoContentFragment> ref = mFragmentMap.get(mSelectIndex);
                if (ref != null && ref.get() != null) {
                    ref.get().setCurrentWeek(mCurrentClassInfo.mCurrentWeek);
                }
                updateTitle();
            });
            weekDialog.showDialog(getSupportFragmentManager());
        }
    }

    /**
     * Linear search that returns the first entry matching both ids, or null.
     */
    private OneClassKeBiaoInfo getOneClassKeBiaoInfo(int gradeId, int classId) {
        for (int i = 0; i < mOneClassKeBiaoInfoList.size(); i++) {
            OneClassKeBiaoInfo info = mOneClassKeBiaoInfoList.get(i);
            if (info.mGradeId == gradeId && info.mClassId == classId) {
                return info;
            }
        }
        return null;
    }

    /**
     * With no classes it shows the no-timetable view. Otherwise each tab label is the grade name
     * followed directly by the class name, and notifyDataSetChanged makes the pager read the new
     * item count.
     */
    private void showData() {
        if (mOneClassKeBiaoInfoList.size() == 0) {
            mNoKeBiaoView.setVisibility(View.VISIBLE);
            return;
        }
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < mOneClassKeBiaoInfoList.size(); i++) {
            OneClassKeBiaoInfo info = mOneClassKeBiaoInfoList.get(i);
            tabs.add(info.mGradeName + info.mClassName);
        }
        mAdapter.updateData(tabs);
        mViewPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Week -1 gives grade + class + "课表"; week 5 gives grade + class + "第5周课表".
     */
    private void updateTitle() {
        if (mCurrentClassInfo == null) {
            return;
        }
        if (mCurrentClassInfo.mCurrentWeek == -1) {
            mTitleTextView.setText(mCurrentClassInfo.mGradeName + mCurrentClassInfo.mClassName + "课表");
        } else {
            mTitleTextView.setText(mCurrentClassInfo.mGradeName + mCurrentClassInfo.mClassName + "第" + mCurrentClassInfo.mCurrentWeek + "周课表");
        }
    }

    /**
     * 每个班级对应一个课表内容 {@link Fragment}
     */
    private class ViewPagerFragmentStateAdapter extends FragmentStateAdapter {
        public ViewPagerFragmentStateAdapter(FragmentActivity fa) {
            super(fa);
        }

        /**
         * Passes grade, class and the entry's current week as arguments; a week of -1 lets the
         * fragment ask the server for the current week. Each call replaces any earlier map entry
         * for the same position.
         */
        @Override
        public Fragment createFragment(int position) {
            OneClassKeBiaoInfo oneClassKeBiaoInfo = mOneClassKeBiaoInfoList.get(position);
            KeBiaoContentFragment fragment = new KeBiaoContentFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("gradeId", oneClassKeBiaoInfo.mGradeId);
            bundle.putInt("classId", oneClassKeBiaoInfo.mClassId);
            bundle.putInt("week", oneClassKeBiaoInfo.mCurrentWeek);
            fragment.setArguments(bundle);
            GTLog.log("KeBiaoContentFragment:createFragment:" + position + ";" + fragment);
            mFragmentMap.put(position, new WeakReference<>(fragment));
            return fragment;
        }

        @Override
        public int getItemCount() {
            return mOneClassKeBiaoInfoList.size();
        }
    }
}
