/*
 * Shows one paged list of class evaluations, filtered by the "type" argument. Pull-to-refresh
 * reloads page 1, and load-more fetches the next page. Both paths build the same JSON query and
 * subscribe through the shared Retrofit and RxJava helpers. Each subscription joins mDisposable,
 * which onDestroy disposes. Responses set the header and footer state, the adapter contents and
 * the hint views for loading, no classes, no permission and network errors. mFirstLoad decides
 * when the loading hint is hidden and when an error shows a hint.
 */
package com.torronex.gthkt.activity.pingke;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.torronex.gthkt.R;
import com.torronex.gthkt.activity.pingke.network.PingKeList;
import com.torronex.gthkt.activity.pingke.network.PingKeService;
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

public class PingKeSubFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private PingKeClassRecyclerViewAdapter mRecyclerAdapter;
    private RefreshLayout mRefreshLayout;
    /**
     * Last page requested. loadContent resets it to 1 and loadMore advances it, and failLoadMore
     * undoes the advance.
     */
    protected int mCurrentPage = 1;
    protected static final int ITEM_COUNT_PER_PAGE = 6;
    private HintViewsHelper mHintViewHelper = new HintViewsHelper();
    /**
     * True while the loading hint is up. It is set again when a reload starts on an empty list and
     * cleared by the first success or failure.
     */
    private boolean mFirstLoad = true;
    private CompositeDisposable mDisposable = new CompositeDisposable();
    /**
     * Sent as evaluateStatus; a value of 0 also makes the adapter show items as evaluable.
     */
    private int mType = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When created, get "type" from the fragment arguments
        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = bundle.getInt("type");
        }

        // Inflate view to fragment
        View root = inflater.inflate(R.layout.fragment_pingke_sub, container, false);

        //使用recyclerview
        mRecyclerView = root.findViewById(R.id.recyclerview);

        //获取刷新布局
        mRefreshLayout = root.findViewById(R.id.refreshLayout);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        mRefreshLayout.setOnRefreshListener(refreshlayout -> {
            mDisposable.add(loadContent());
        });
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            mDisposable.add(loadMore());
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerAdapter = new PingKeClassRecyclerViewAdapter(getActivity());
        mRecyclerView.setAdapter(mRecyclerAdapter);

        mHintViewHelper.addLoading(root)
                .addNoPermission(root, "评课")
                .addNoClassView(root)
                .addNoNetworkView(root);

        mHintViewHelper.showView(HintViewsHelper.VIEW_LOADING);
        mDisposable.add(loadContent());

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDisposable.dispose();
        GTLog.log("PingKeFragment:onDestroy");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the footer's no-more-data state, because every resume reloads from page 1.
        mRefreshLayout.resetNoMoreData();
        mDisposable.add(loadContent());
    }

    // 首次加载或者刷新动作会触发此方法
    private Disposable loadContent() {
        //没有数据的时候显示加载提示
        if (mRecyclerAdapter.isEmptyData() == true) {
            mFirstLoad = true;
            mHintViewHelper.showView(HintViewsHelper.VIEW_LOADING);
        }

        // A reload always starts over at page 1, so the next loadMore asks for page 2.
        mCurrentPage = 1;

        // 将查询参数加入到json中
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("page", mCurrentPage);
        jsonObject.addProperty("pageSize", ITEM_COUNT_PER_PAGE);
        jsonObject.addProperty("campusId", CurrentUserInfo.get().schoolId);
        jsonObject.addProperty("evaluateStatus", mType);

        // The composed stream delivers a PingKeList to successLoadData or an error to
        // failLoadData; the caller keeps the returned Disposable in mDisposable.
        return RetrofitServiceManager.getInstance()
                .create(PingKeService.class)
                .getPingKeList(CurrentUserInfo.get().token, jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers()) // 将切换线程操作，封装到此方法中
                .subscribe(this::successLoadData, this::failLoadData);
    }

    private Disposable loadMore() {
        // The page number is incremented before the request is sent, and failLoadMore rolls it
        // back.
        mCurrentPage++;

        // 将查询参数加入到json中
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("page", mCurrentPage);
        jsonObject.addProperty("pageSize", ITEM_COUNT_PER_PAGE);
        jsonObject.addProperty("campusId", CurrentUserInfo.get().schoolId);
        jsonObject.addProperty("evaluateStatus", mType);

        return RetrofitServiceManager.getInstance()
                .create(PingKeService.class)
                .getPingKeList(CurrentUserInfo.get().token, jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers()) // 将切换线程操作，封装到此方法中
                .subscribe(this::successLoadMore, throwable -> failLoadMore());
    }

    protected void successLoadData(PingKeList classListContent) {
        //根据加载状态显示不同的信息提示页
        if (mFirstLoad == true) {
            mHintViewHelper.hideView(HintViewsHelper.VIEW_LOADING);
            mFirstLoad = false;
        }

        // A total of 0 shows the no-class hint; otherwise the hint is hidden again, so a refresh
        // after an empty result clears it.
        if (classListContent.total == 0) {
            mHintViewHelper.showView(HintViewsHelper.VIEW_NO_CLASS);
        } else {
            mHintViewHelper.hideView(HintViewsHelper.VIEW_NO_CLASS);
        }

        //根据返回的数据判断是否全部加载完毕
        if (classListContent.page == classListContent.pageCount) {
            mRefreshLayout.finishRefreshWithNoMoreData();
        } else {
            mRefreshLayout.finishRefresh();
        }

        //更新数据
        if (classListContent.data != null) {
            // Type 0 lists are marked evaluable; every other type is marked as not.
            boolean isEval = true;
            if (mType != 0) {
                isEval = false;
            }
            // Replaces the list contents; a null data field leaves the previous items in place.
            mRecyclerAdapter.updateData(classListContent.data, isEval);
        }
    }

    protected void failLoadData(Throwable throwable) {
        // Passing false ends the refresh animation as failed.
        mRefreshLayout.finishRefresh(false);
        // 如果是首次加载，并且加载失败的话，就显示服务器异常
        if (mFirstLoad == true) {
            mHintViewHelper.hideView(HintViewsHelper.VIEW_LOADING);
            // Only ApiException errors pick a hint to show; any other error just hides the loading
            // view.
            if (throwable instanceof ApiException) {
                mHintViewHelper.handleNetworkRequestError((ApiException) throwable);
            }
            mFirstLoad = false;
        }
    }

    protected void successLoadMore(PingKeList classListContent) {
        //根据返回的数据判断是否全部加载完毕
        if (classListContent.page == classListContent.pageCount) {
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            mRefreshLayout.finishLoadMore();
        }
        // Adds the new page after the rows already shown.
        mRecyclerAdapter.appendData(classListContent.data);

    }

    protected void failLoadMore() {
        // Steps back the page advanced by loadMore so that the next attempt requests the same page
        // again.
        mCurrentPage--;
        mRefreshLayout.finishLoadMore(false);
    }
}
