/*
 * Shows one paged list of classes, live or VOD according to the xunketype argument, filtered by
 * campus and optionally by grade and class. loadContent asks for page 1 and replaces the rows.
 * loadMore asks for the next page and appends it, and a failed load-more steps the page counter
 * back. mFirstLoad decides whether the loading overlay gets hidden and whether an error hint is
 * shown, so later failures keep the rows already on screen. Every request joins one
 * CompositeDisposable, which is disposed in onDestroy.
 */
package com.torronex.gthkt.activity.xunke;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.torronex.gthkt.R;
import com.torronex.gthkt.activity.xunke.network.XunKeList;
import com.torronex.gthkt.activity.xunke.network.XunKeService;
import com.torronex.gthkt.network.ApiException;
import com.torronex.gthkt.network.ResponseTransformer;
import com.torronex.gthkt.network.RetrofitServiceManager;
import com.torronex.gthkt.network.SchedulerProvider;
import com.torronex.gthkt.network.user.CurrentUserInfo;
import com.torronex.gthkt.view.HintViewsHelper;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class XunKeSubFragment extends Fragment {
    private CompositeDisposable mDisposable = new CompositeDisposable();
    /**
     * Any value other than 1 is treated as VOD when rows are bound: successLoadData passes
     * mXunKeType == 1 as the live flag.
     */
    private int mXunKeType = 0;
    private XunKeClassListRecyclerViewAdapter mRecyclerAdapter;
    private HintViewsHelper mHintViewHelper = new HintViewsHelper();
    private RecyclerView mRecyclerView;
    /**
     * The last page requested. loadContent resets it to 1, loadMore raises it before sending, and
     * failLoadMore lowers it again.
     */
    protected int mCurrentPage = 1;
    /**
     * True while the loading overlay may be up. The next successful or failed page-1 result hides
     * the overlay and sets this to false.
     */
    private boolean mFirstLoad = true;
    private int mCampuseId = -1;
    private int mGradeId = -1;
    private int mClassId = -1;

    /**
     * Sent as pageSize in every request.
     */
    protected static final int ITEM_COUNT_PER_PAGE = 6;
    protected RefreshLayout mRefreshLayout;
    private String mSchoolName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle argument = getArguments();
        if (argument != null) {
            mXunKeType = argument.getInt("xunketype");
            mGradeId = argument.getInt("gradeid");
            mClassId = argument.getInt("classid");
        }

        View rootView = inflater.inflate(R.layout.fragment_xunke_sub, container, false);
        mRecyclerView = rootView.findViewById(R.id.recyclerview);
        mRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        // Pull-to-refresh reloads from page 1, and pulling at the bottom fetches the next page.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> mDisposable.add(loadContent()));
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> mDisposable.add(loadMore()));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerAdapter = new XunKeClassListRecyclerViewAdapter(getActivity());
        mRecyclerView.setAdapter(mRecyclerAdapter);

        mHintViewHelper.addLoading(rootView)
                .addNoPermission(rootView, "巡课")
                .addNoClassView(rootView)
                .addNoNetworkView(rootView);
        mHintViewHelper.showView(HintViewsHelper.VIEW_LOADING);

        // Campus and school are read from the current user when the view is built and stay fixed
        // for this page afterwards.
        mCampuseId = CurrentUserInfo.get().schoolId;
        mSchoolName = CurrentUserInfo.get().schoolName;
        mDisposable.add(loadContent());

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels all pending requests. After disposal, anything added to the composite is
        // disposed at once.
        mDisposable.dispose();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the "no more data" state so load-more works again, then reloads page 1. This also
        // runs on the first resume, right after onCreateView has started its own load.
        mRefreshLayout.resetNoMoreData();
        mDisposable.add(loadContent());
    }

    public void updateGradeAndClassId(int gradeId, int classId) {
        mGradeId = gradeId;
        mClassId = classId;
        // A new filter counts as a first load, so the loading overlay shows and its result hides
        // it.
        mFirstLoad = true;
        mHintViewHelper.showView(HintViewsHelper.VIEW_LOADING);
        mDisposable.add(loadContent());
    }

    private Disposable loadContent() {
        // With no rows to keep on screen, the load is treated as a first load so the overlay
        // covers the empty list.
        if(mRecyclerAdapter.isEmptyData()) {
            mFirstLoad = true;
            mHintViewHelper.showView(HintViewsHelper.VIEW_LOADING);
        }

        mCurrentPage = 1;
        JsonObject param = new JsonObject();
        param.addProperty("page", mCurrentPage);
        param.addProperty("pageSize", ITEM_COUNT_PER_PAGE);
        param.addProperty("type", mXunKeType);
        param.addProperty("campusId", mCampuseId);
        // -1 leaves the key out of the request, so the server is not filtered by that field.
        if (mGradeId != -1) {
            param.addProperty("gradeId", mGradeId);
        }
        if (mClassId != -1) {
            param.addProperty("classId", mClassId);
        }

        Disposable disposable = RetrofitServiceManager.getInstance().create(XunKeService.class)
                .getXunKeList(CurrentUserInfo.get().token, param)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(this::successLoadData, this::failLoadData);
        return disposable;
    }

    private Disposable loadMore() {
        // Raised before sending. If page 2 fails, failLoadMore sets it back to 1, so the next
        // attempt asks for page 2 again.
        mCurrentPage += 1;

        JsonObject param = new JsonObject();
        param.addProperty("page", mCurrentPage);
        param.addProperty("pageSize", ITEM_COUNT_PER_PAGE);
        param.addProperty("type", mXunKeType);
        param.addProperty("campusId", mCampuseId);
        if (mGradeId != -1) {
            param.addProperty("gradeId", mGradeId);
        }
        if (mClassId != -1) {
            param.addProperty("classId", mClassId);
        }

        Disposable disposable = RetrofitServiceManager.getInstance().create(XunKeService.class)
                .getXunKeList(CurrentUserInfo.get().token, param)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(this::successLoadMore, throwable -> failLoadMore());
        return disposable;
    }

    protected void successLoadData(XunKeList xunKeList) {
        if (mFirstLoad) {
            mHintViewHelper.hideView(HintViewsHelper.VIEW_LOADING);
            mFirstLoad = false;
        }

        // A total of 0 shows the no-class hint over the list; any other total removes it.
        if (xunKeList.total == 0) {
            mHintViewHelper.showView(HintViewsHelper.VIEW_NO_CLASS);
        } else {
            mHintViewHelper.hideView(HintViewsHelper.VIEW_NO_CLASS);
        }

        // Reaching the last page, for example page 3 of 3, marks the list as having no more data,
        // which stops further load-more calls.
        if (xunKeList.page == xunKeList.pageCount) {
            mRefreshLayout.finishRefreshWithNoMoreData();
        } else {
            mRefreshLayout.finishRefresh();
        }

        // A null data list leaves the rows already shown as they are.
        if (xunKeList.data != null) {
            mRecyclerAdapter.updateData(xunKeList.data, mXunKeType == 1);
        }
    }

    protected void failLoadData(Throwable throwable) {
        // The refresh is ended as failed. The error hint is shown only on a first load, and only
        // for an ApiException.
        mRefreshLayout.finishRefresh(false);
        if (mFirstLoad) {
            mHintViewHelper.hideView(HintViewsHelper.VIEW_LOADING);
            if (throwable instanceof ApiException) {
                mHintViewHelper.handleNetworkRequestError((ApiException) throwable);
            }
            mFirstLoad = false;
        }
    }

    protected void successLoadMore(XunKeList xunKeList) {
        if (xunKeList.page == xunKeList.pageCount) {
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            mRefreshLayout.finishLoadMore();
        }
        // New rows go after the existing ones, and the live flag set by the last updateData call
        // is kept.
        mRecyclerAdapter.appendData(xunKeList.data);
    }

    protected void failLoadMore() {
        mCurrentPage--;
        mRefreshLayout.finishLoadMore(false);
    }
}
