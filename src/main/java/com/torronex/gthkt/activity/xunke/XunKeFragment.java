/*
 * Shows two switchable pages of class lists (live at position 0, VOD at position 1) under a header
 * with two tabs, plus a search panel that narrows both pages by grade and class. A grade list for
 * the user's campus is fetched once when the view is created, or on the first search tap if it is
 * still missing, and it fills the panel's grade grid. Picking a grade fills the class grid. OK
 * turns the picks into a header label and two ids (-1 meaning "any"). The ids go to both pages
 * through weak references and into the arguments of any page the pager builds later.
 */
package com.torronex.gthkt.activity.xunke;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonObject;
import com.torronex.gthkt.R;
import com.torronex.gthkt.activity.kebiao.KeBiaoActivity;
import com.torronex.gthkt.activity.xunke.network.XunKeGradeList;
import com.torronex.gthkt.activity.xunke.network.XunKeService;
import com.torronex.gthkt.network.ResponseTransformer;
import com.torronex.gthkt.network.RetrofitServiceManager;
import com.torronex.gthkt.network.SchedulerProvider;
import com.torronex.gthkt.network.user.CurrentUserInfo;
import com.torronex.gthkt.util.UiUtils;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class XunKeFragment extends Fragment {
    private TextView mTextViewLiveXunKe;
    private TextView mTextViewVodXunKe;
    private View mLiveXunKeBottom;
    private View mVodXunKeBottom;
    /**
     * -1 matches no tab, so the first call to selectItem or onSelectItem is never skipped as a
     * repeat.
     */
    private int       mCurrentSelection      = -1;
    private TextView  mSelectSearchText;
    private RecyclerView mRecyclerViewSection;
    private RecyclerView mRecyclerViewGrade;
    private RecyclerView mRecyclerViewClass;
    private ViewGroup    mSearchPanel;
    private SearchPanelRecyclerViewAdapter mAdapterSection;
    private SearchPanelRecyclerViewAdapter mAdapterGrade;
    private SearchPanelRecyclerViewAdapter mAdapterClass;
    private XunKeGradeList mXunKeGradeList;
    private ViewPager2    mViewPagerMain;
    // 当前顶部搜索的id。默认-1
    private int           mCurrentSearchGradeId  = -1;
    /**
     * -1 means no class filter; XunKeSubFragment then leaves classId out of its request.
     */
    private int           mCurrentSearchClassId  = -1;
    /**
     * Weak references to the pages the adapter last created or the system last restored. The
     * adapter may recreate pages, so these always point at the newest instance or at nothing.
     */
    private WeakReference<XunKeSubFragment>   mLiveSubFragment;
    private WeakReference<XunKeSubFragment> mVodSubFragment;
    /**
     * Holds only the latest grade-list request; a new call to loadGradeList overwrites it.
     */
    private Disposable mGradeListDisposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_xunke, container, false);

        mViewPagerMain = rootView.findViewById(R.id.viewpager_main);
        initViewPager();

        View headerLiveXunKe = rootView.findViewById(R.id.view_header_live_xunke);
        headerLiveXunKe.setOnClickListener(v -> selectItem(0));
        mTextViewLiveXunKe = rootView.findViewById(R.id.view_header_live_xunke_textview);
        mLiveXunKeBottom = rootView.findViewById(R.id.view_header_live_xunke_bottom);

        View headerVodXunKe = rootView.findViewById(R.id.view_header_vod_xunke);
        headerVodXunKe.setOnClickListener(v -> selectItem(1));
        mTextViewVodXunKe = rootView.findViewById(R.id.view_header_vod_xunke_textview);
        mVodXunKeBottom = rootView.findViewById(R.id.view_header_vod_xunke_bottom);

        int statusBarHeight = UiUtils.getStatusBarHeight();
        View fragmentHeader = rootView.findViewById(R.id.view_fragment_header);
        ViewGroup.LayoutParams layoutParams = fragmentHeader.getLayoutParams();
        // Status bar height plus 44 dp. For example, a 72 px status bar and 44 dp converting to
        // 132 px give a 204 px header.
        layoutParams.height = statusBarHeight + UiUtils.dip2px(44);

        View viewGroupIcon = rootView.findViewById(R.id.viewgroup_kebiao);
        viewGroupIcon.setOnClickListener(view -> openKeBiao());

        View searchButton = rootView.findViewById(R.id.search_button);
        searchButton.setOnClickListener(v -> openSearchPanel());
        mSelectSearchText = rootView.findViewById(R.id.xunke_grade_textview);
        mSelectSearchText.setText(CurrentUserInfo.get().schoolName);
        mRecyclerViewSection = rootView.findViewById(R.id.recyclerview_section);
        LinearLayoutManager layoutManagerSection = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        mRecyclerViewSection.setLayoutManager(layoutManagerSection);
        mAdapterSection = new SearchPanelRecyclerViewAdapter();
        mRecyclerViewSection.setAdapter(mAdapterSection);

        mRecyclerViewGrade = rootView.findViewById(R.id.recyclerview_grade);
        GridLayoutManager layoutManagerGrade = new GridLayoutManager(getContext(),
                4, LinearLayoutManager.VERTICAL, false);
        mRecyclerViewGrade.setLayoutManager(layoutManagerGrade);
        mAdapterGrade = new SearchPanelRecyclerViewAdapter();
        // The grade grid's index is passed through unchanged, so it must equal the position in
        // mXunKeGradeList.data; openSearchPanel builds the grid in that order.
        mAdapterGrade.setItemSelectCallback(gradeIndex -> updateSearchClass(gradeIndex));
        mRecyclerViewGrade.setAdapter(mAdapterGrade);

        mRecyclerViewClass = rootView.findViewById(R.id.recyclerview_class);
        GridLayoutManager layoutManagerClass = new GridLayoutManager(getContext(),
                4, LinearLayoutManager.VERTICAL, false);
        mRecyclerViewClass.setLayoutManager(layoutManagerClass);
        mAdapterClass = new SearchPanelRecyclerViewAdapter();
        mRecyclerViewClass.setAdapter(mAdapterClass);
        mSearchPanel = rootView.findViewById(R.id.viewgroup_search_panel);
        mSearchPanel.setVisibility(View.GONE);
        View restTextView = rootView.findViewById(R.id.textview_rest);
        // Clears the picks in the panel only. The ids already applied and the header label stay as
        // they are until OK is pressed.
        restTextView.setOnClickListener(v -> {
            mAdapterGrade.resetSelection();
            mAdapterClass.updateData(null, false);
        });
        View okTextView = rootView.findViewById(R.id.textview_ok);
        // Index -1 means nothing is picked. With school "S", grade "G" and class "C" the label
        // becomes "SGC". With only a grade it becomes "SG", and with nothing picked it is "S". The
        // panel is then cleared and hidden, and the ids are stored and sent to both pages.
        okTextView.setOnClickListener(v -> {
            int currentGradeIndex = mAdapterGrade.getCurrentSelectIndex();
            int currentClassIndex = mAdapterClass.getCurrentSelectIndex();
            String schoolName = CurrentUserInfo.get().schoolName;
            XunKeGradeList.GradeInfo gradeInfo = null;
            XunKeGradeList.ClassInfo classInfo = null;
            // The class pick is read only when a grade is picked, because the class grid is filled
            // from the chosen grade.
            if (currentGradeIndex != -1) {
                gradeInfo = mXunKeGradeList.data.get(currentGradeIndex);
                if (currentClassIndex != -1) {
                    classInfo = gradeInfo.classes.get(currentClassIndex);
                    schoolName += gradeInfo.gradeName + classInfo.className;
                } else {
                    schoolName += gradeInfo.gradeName;
                }
            }
            mSelectSearchText.setText(schoolName);

            mAdapterGrade.resetSelection();
            mAdapterClass.updateData(null, false);
            mSearchPanel.setVisibility(View.INVISIBLE);

            // 更新选择后的Id
            int gradeId = -1;
            if (gradeInfo != null) {
                gradeId = gradeInfo.id;
            }
            int classId = -1;
            if (classInfo != null) {
                classId = classInfo.classId;
            }
            // These fields are stored so that pages created later by createFragment start with the
            // same filter.
            mCurrentSearchGradeId = gradeId;
            mCurrentSearchClassId = classId;
            // The reference is null before any page is created or attached. It reads null once the
            // page has been collected, and in either case that page is skipped.
            if (mLiveSubFragment != null) {
                if (mLiveSubFragment.get() != null) {
                    mLiveSubFragment.get().updateGradeAndClassId(gradeId, classId);
                }
            }
            if (mVodSubFragment != null) {
                if (mVodSubFragment.get() != null) {
                    mVodSubFragment.get().updateGradeAndClassId(gradeId, classId);
                }
            }
        });

        // Shows the live tab first and starts fetching the grade list without opening the panel.
        selectItem(0);
        loadGradeList(false);
        return rootView;
    }

    private void initViewPager() {
        ViewPagerMainFragmentStateAdapter adapter = new ViewPagerMainFragmentStateAdapter(this);
        mViewPagerMain.setAdapter(adapter);
        // Swiping is off, so pages change only through selectItem. The page callback is where the
        // header styling is updated.
        mViewPagerMain.setUserInputEnabled(false);
        mViewPagerMain.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                onSelectItem(position);
            }
        });
    }

    private void openKeBiao() {
        startActivity(new Intent(getActivity(), KeBiaoActivity.class));
    }

    private void openSearchPanel() {
        // With no grade list yet, the panel is not shown. loadGradeList(true) fetches the list and
        // calls this method again when it succeeds.
        if (mXunKeGradeList != null) {
            // 更新Section
            List<String> sectionList = new ArrayList<>();
            // The section list always has a single entry, the user's school name.
            sectionList.add(CurrentUserInfo.get().schoolName);
            mAdapterSection.updateData(sectionList, true);

            if (mXunKeGradeList.data == null || mXunKeGradeList.data.size() == 0) {
                mAdapterGrade.updateData(null, false);
            } else {
                List<String> gradeList = new ArrayList<>();
                for (int i = 0; i < mXunKeGradeList.data.size(); ++i) {
                    XunKeGradeList.GradeInfo gradeInfo = mXunKeGradeList.data.get(i);
                    gradeList.add(gradeInfo.gradeName);
                }
                mAdapterGrade.updateData(gradeList, false);
            }

            // The class grid starts empty each time the panel opens, and is filled only after a
            // grade is tapped.
            mAdapterClass.updateData(null, false);
            mSearchPanel.setVisibility(View.VISIBLE);
        } else {
            loadGradeList(true);
        }
    }

    private void updateSearchClass(int gradeIndex) {
        // gradeIndex is a position in the grade grid, which openSearchPanel built in the same
        // order as mXunKeGradeList.data.
        XunKeGradeList.GradeInfo gradeInfo = mXunKeGradeList.data.get(gradeIndex);
        List<String> classList = new ArrayList<>();
        for (int i = 0; i < gradeInfo.classes.size(); ++i) {
            classList.add(gradeInfo.classes.get(i).className);
        }

        mAdapterClass.updateData(classList, false);
    }

    /**
     * Only moves the pager. Header colours and mCurrentSelection change later in onSelectItem,
     * through the page-change callback.
     */
    public void selectItem (int pos) {
        if (mCurrentSelection == pos) {
            return;
        }
        mViewPagerMain.setCurrentItem(pos, false);
    }

    /**
     * Position 0 highlights the live tab and underlines it, and position 1 does the same for the
     * VOD tab. Any other position is only recorded.
     */
    private void onSelectItem(int pos) {
        if (mCurrentSelection == pos) {
            return;
        }

        if (pos == 0) {
            mTextViewLiveXunKe.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
            mTextViewVodXunKe.setTextColor(ContextCompat.getColor(getContext(), R.color.color_616168));
            mLiveXunKeBottom.setVisibility(View.VISIBLE);
            mVodXunKeBottom.setVisibility(View.INVISIBLE);
        } else if (pos == 1) {
            mTextViewLiveXunKe.setTextColor(ContextCompat.getColor(getContext(), R.color.color_616168));
            mTextViewVodXunKe.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
            mLiveXunKeBottom.setVisibility(View.INVISIBLE);
            mVodXunKeBottom.setVisibility(View.VISIBLE);
        }

        mCurrentSelection = pos;
    }

    private void loadGradeList(boolean reload) {
        JsonObject param = new JsonObject();
        // The grade list is requested for the current user's campus.
        param.addProperty("campusId", CurrentUserInfo.get().schoolId);
        mGradeListDisposable = RetrofitServiceManager.getInstance().create(XunKeService.class)
                .getXunKeGradeList(CurrentUserInfo.get().token, param)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(xunKeGradeList -> {
                    // A failed request leaves mXunKeGradeList as it was. If it is still null, the
                    // next search tap requests the list again.
                    mXunKeGradeList = xunKeGradeList;
                    // The list is the same either way; reload only decides whether the panel opens
                    // once it arrives.
                    if (reload) {
                        openSearchPanel();
                    }
                }, throwable -> {

                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A grade list still on its way would reach views that are gone.
        if (mGradeListDisposable != null) {
            mGradeListDisposable.dispose();
        }
    }

    /**
     * Pages restored from saved state are attached without createFragment, so they are taken here
     * as well.
     */
    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // A page whose xunketype is 1 is the live page; every other value is treated as the VOD
        // page.
        if (childFragment.getArguments().getInt("xunketype") == 1) {
            mLiveSubFragment = new WeakReference<>((XunKeSubFragment) childFragment);
        } else {
            mVodSubFragment = new WeakReference<>((XunKeSubFragment) childFragment);
        }
    }

    /**
     * Builds the two pages with a fixed mapping: position 0 gets xunketype 1 (live) and any other
     * position gets xunketype 0 (VOD). Each new page is recorded in the matching weak reference.
     */
    private class ViewPagerMainFragmentStateAdapter extends FragmentStateAdapter {
        public ViewPagerMainFragmentStateAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            if (position == 0) {
                XunKeSubFragment fragment = new XunKeSubFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("xunketype", 1);
                // The current filter ids are passed in, so a page rebuilt after the user searched
                // still loads with that grade and class.
                bundle.putInt("gradeid", mCurrentSearchGradeId);
                bundle.putInt("classid", mCurrentSearchClassId);
                fragment.setArguments(bundle);
                mLiveSubFragment = new WeakReference<>(fragment);
                return fragment;
            } else {
                XunKeSubFragment fragment = new XunKeSubFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("xunketype", 0);
                bundle.putInt("gradeid", mCurrentSearchGradeId);
                bundle.putInt("classid", mCurrentSearchClassId);
                fragment.setArguments(bundle);
                mVodSubFragment = new WeakReference<>(fragment);
                return fragment;
            }
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }
}
