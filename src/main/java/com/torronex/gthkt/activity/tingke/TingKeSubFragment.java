/*
 * Shows one page-by-page list of listening-class entries, filtered by the listen status passed in
 * the fragment's arguments. Pull-to-refresh calls loadContent, which restarts at page 1. Load-more
 * calls loadMore, which moves mCurrentPage forward. Both send page, pageSize and listenStatus to
 * the list service and pass the result to the matching success or failure handler. mFirstLoad
 * decides when the loading hint is hidden and when an empty or error hint takes its place. Every
 * request is added to one CompositeDisposable, which onDestroy disposes.
 */
package com.torronex.gthkt.activity.tingke;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.torronex.gthkt.R;
import com.torronex.gthkt.activity.tingke.network.TingKeList;
import com.torronex.gthkt.activity.tingke.network.TingKeService;
import com.torronex.gthkt.network.ApiException;
import com.torronex.gthkt.network.ResponseTransformer;
import com.torronex.gthkt.network.RetrofitServiceManager;
import com.torronex.gthkt.network.SchedulerProvider;
import com.torronex.gthkt.network.user.CurrentUserInfo;
import com.torronex.gthkt.util.GTLog;
import com.torronex.gthkt.view.HintViewsHelper;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class TingKeSubFragment extends Fragment {
    /**
     * Sent as pageSize on every request, for both the first page and later pages.
     */
    protected static final int ITEM_COUNT_PER_PAGE = 6;

    private TingKeClassListRecyclerViewAdapter mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    protected RefreshLayout mRefreshLayout;
    protected CompositeDisposable mDisposable = new CompositeDisposable();
    /**
     * The page counter starts at 1. loadContent sets it back to 1, loadMore raises it before
     * sending, and failLoadMore lowers it again.
     */
    protected int mCurrentPage = 1;
    private HintViewsHelper mHintViewHelper = new HintViewsHelper();
    /**
     * Stays true from the moment loading starts on an empty list until the first success or
     * failure. While it is true, the handlers manage the loading, empty and error hints.
     */
    private boolean mFirstLoad = true;
    /**
     * Sent as listenStatus. A value of 0 also makes updateData receive true.
     */
    private int mListenStatus = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GTLog.log("TingKeSubFragment:onCreateView");
        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getInt returns 0 when the key is absent, so a missing argument means status
            // 0.
            mListenStatus = args.getInt("listenstatus");
        }

        View rootView = inflater.inflate(R.layout.fragment_tingke_sub, container, false);
        mRecyclerView = rootView.findViewById(R.id.recyclerview);

        mRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));

        // Each gesture creates a new subscription. It goes into the shared composite so onDestroy
        // can cancel it.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> mDisposable.add(loadContent()));
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> mDisposable.add(loadMore()));

        // 设置布局管理器
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        //设置adapter
        mRecyclerAdapter = new TingKeClassListRecyclerViewAdapter(getActivity());
        mRecyclerView.setAdapter(mRecyclerAdapter);

        mHintViewHelper.addLoading(rootView)
                       .addNoPermission(rootView, "听课")
                       .addNoClassView(rootView)
                       .addNoNetworkView(rootView);
        // The loading hint stays up until successLoadData or failLoadData hides it on the first
        // load.
        mHintViewHelper.showView(HintViewsHelper.VIEW_LOADING);

        mDisposable.add(loadContent());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the no-more-data state left by an earlier last page, so load-more works again
        // after page 1 is fetched anew.
        mRefreshLayout.resetNoMoreData();
        mDisposable.add(loadContent());
        GTLog.log("TingKeSubFragment:OnResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        GTLog.log("TingKeSubFragment:onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every pending list request. A disposed CompositeDisposable also disposes
        // anything added to it later.
        mDisposable.dispose();
        GTLog.log("TingKeSubFragment:onDestroy");
    }

    private Disposable loadContent() {
        // The loading hint only appears over an empty list. Refreshing a list that already has
        // rows keeps those rows visible.
        if (mRecyclerAdapter.isEmptyData()) {
            mFirstLoad = true;
            mHintViewHelper.showView(HintViewsHelper.VIEW_LOADING);
        }
        mCurrentPage = 1;

        JsonObject params = new JsonObject();
        params.addProperty("page", mCurrentPage);
        params.addProperty("pageSize", ITEM_COUNT_PER_PAGE);
        params.addProperty("listenStatus", mListenStatus);
        return RetrofitServiceManager.getInstance()
                                     .create(TingKeService.class)
                                     .getTingKeList(CurrentUserInfo.get().token, params)
                                     .compose(ResponseTransformer.handleResult())
                                     .compose(SchedulerProvider.getInstance().applySchedulers())
                                     .subscribe(this::successLoadData, this::failLoadData);
    }

    private Disposable loadMore() {
        // The counter is raised before the request. If the request fails, failLoadMore brings it
        // back.
        mCurrentPage++;
        // 获取加载的数据
        JsonObject params = new JsonObject();
        params.addProperty("page", mCurrentPage);
        params.addProperty("pageSize", ITEM_COUNT_PER_PAGE);
        params.addProperty("listenStatus", mListenStatus);
        return RetrofitServiceManager.getInstance()
                                     .create(TingKeService.class)
                                     .getTingKeList(CurrentUserInfo.get().token, params)
                                     .compose(ResponseTransformer.handleResult())
                                     .compose(SchedulerProvider.getInstance().applySchedulers())
                                     .subscribe(this::successLoadMore, throwable -> failLoadMore());
    }

    protected void successLoadData(TingKeList classListContent) {
        if (mFirstLoad) {
            mHintViewHelper.hideView(HintViewsHelper.VIEW_LOADING);
            mFirstLoad = false;
            // An empty result is checked only on the first load. Later empty refreshes leave the
            // hints as they are.
            if (classListContent.total == 0) {
                mHintViewHelper.showView(HintViewsHelper.VIEW_NO_CLASS);
            }
        }

        // The last page is reached when page equals pageCount. For example, page 3 of 3 ends the
        // refresh with no more data, so load-more stops, while page 1 of 3 ends it normally.
        if (classListContent.page == classListContent.pageCount) {
            mRefreshLayout.finishRefreshWithNoMoreData();
        } else {
            mRefreshLayout.finishRefresh();
        }

        // A null data list leaves the adapter as it was.
        if (classListContent.data != null) {
            mRecyclerAdapter.updateData(classListContent.data, mListenStatus == 0);
        }
    }

    protected void failLoadData(Throwable throwable) {
        mRefreshLayout.finishRefresh(false); //传入false表示刷新失败

        if (mFirstLoad) {
            mHintViewHelper.hideView(HintViewsHelper.VIEW_LOADING);

            // Only ApiException errors reach the hint helper. Any other error just hides the
            // loading hint.
            if (throwable instanceof ApiException) {
                mHintViewHelper.handleNetworkRequestError((ApiException) throwable);
            }
            mFirstLoad = false;
        }
    }

    protected void successLoadMore(TingKeList classListContent) {
        if (classListContent.page == classListContent.pageCount) {
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            mRefreshLayout.finishLoadMore();
        }

        mRecyclerAdapter.appendData(classListContent.data);
    }

    protected void failLoadMore() {
        // Undoes the increment in loadMore so the same page is asked for again. For example, if
        // page 2 fails the counter goes back to 1, and the next load-more requests 2.
        mCurrentPage--;
        mRefreshLayout.finishLoadMore(false); //传入false表示加载失败
    }
}
