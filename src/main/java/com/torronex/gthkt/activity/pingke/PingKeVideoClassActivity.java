/*
 * Shows a class video and lets the user evaluate it. The class detail is loaded by the intent's
 * id, the first section with a non-empty URL is picked, and the player and a list of intro,
 * spacer, section-picker, label and detail rows are filled in. Evaluation can start two ways: a
 * button opens EvaluationDialog, or the player's bottom text loads indicators into a landscape
 * panel that is attached to the player only in full screen. Section-choice events and play
 * completion both go through playVideoSection, which keeps mPlaySelectIndex and the adapter's
 * highlighted row in step.
 */
package com.torronex.gthkt.activity.pingke;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torronex.gthkt.R;
import com.torronex.gthkt.activity.pingke.network.PingKeClassIndicator;
import com.torronex.gthkt.activity.pingke.network.PingKeService;
import com.torronex.gthkt.classcontentui.ClassContentDetailViewHolder;
import com.torronex.gthkt.classcontentui.ClassContentIntroViewHolder;
import com.torronex.gthkt.classcontentui.ClassContentLabelViewHolder;
import com.torronex.gthkt.classcontentui.ClassContentSpaceViewHolder;
import com.torronex.gthkt.classcontentui.ClassContentVideoViewHolder;
import com.torronex.gthkt.classcontentui.ClassDetailBaseActivity;
import com.torronex.gthkt.classcontentui.VideoSectionChooseEvent;
import com.torronex.gthkt.model.ClassContent;
import com.torronex.gthkt.model.ClassStatus;
import com.torronex.gthkt.model.PlayResource;
import com.torronex.gthkt.network.ApiException;
import com.torronex.gthkt.network.ResponseTransformer;
import com.torronex.gthkt.network.RetrofitServiceManager;
import com.torronex.gthkt.network.SchedulerProvider;
import com.torronex.gthkt.network.user.CurrentUserInfo;
import com.torronex.gthkt.player.VideoPlayView;
import com.torronex.gthkt.util.GTLog;
import com.torronex.gthkt.util.ToastUtil;
import com.torronex.gthkt.util.UiUtils;
import com.torronex.gthkt.view.EvaluationClassLandscapeView;
import com.torronex.gthkt.view.HintViewsHelper;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PingKeVideoClassActivity extends ClassDetailBaseActivity {

    /**
     * Stays null when playUrls is null or empty, or when the first URL is empty; updateUI then
     * shows the no-class message instead of playing.
     */
    private PlayResource mCurrentPlayResource;
    /**
     * Zero-based index into playUrls. onPlayComplete adds one to it to reach the next section.
     */
    private int mPlaySelectIndex;

    private PingKeRecyclerViewAdapter mAdapter;
    
    /**
     * Read from the intent extra "id" with a default of 0, just before loadContent uses it in the
     * request body.
     */
    private int mClassId;
    //评课按钮
    private TextView mPingKeButton;
    //评课面板
    private EvaluationClassLandscapeView mEvaluationClassLandscapeView;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_pingke_video_class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mAdapter = new PingKeRecyclerViewAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        mPingKeButton = findViewById(R.id.textview_pingke);
        // Does nothing until loadContent has stored the class detail, since the dialog needs its
        // indicatorId and subjectName.
        mPingKeButton.setOnClickListener(view -> {
            if (mClassDetailContent == null) {
                return;
            }

            int screenWidth = UiUtils.getScreenWidth();
            // Takes the video to be 16:9 at full screen width, so the dialog gets the height below
            // it; a 1080-wide screen gives 1080 * 9 / 16 = 607 in integer math.
            int videoHeight = screenWidth * 9 / 16;
            int availHeight = UiUtils.getScreenHeight() - videoHeight;
            new EvaluationDialog(availHeight, mClassId, mClassDetailContent.indicatorId, mClassDetailContent.subjectName).showDialog(getSupportFragmentManager());
        });

        //增加底部评课文字
        mVideoPlayView.setBottomText(
                "立即评课",
                (view -> EvaluationNetworkHelper.loadClassIndicator(mClassId, mClassDetailContent.indicatorId, indicator -> {
                    // The panel is reset with the freshly loaded indicator before it is shown, so
                    // any earlier selections are replaced.
                    mEvaluationClassLandscapeView.reset(indicator);
                    mEvaluationClassLandscapeView.setVisibility(View.VISIBLE);
                }))
        );

        mVideoPlayView.setVideoPlayListener(new VideoPlayView.VideoPlayListener() {
            @Override
            public void onStartPlay() {
                //do nothing
            }

            @Override
            public void onPlayError() {
                //do nothing
            }

            @Override
            public boolean canFinishActivity() {
                return true;
            }

            @Override
            public void onPlayComplete() {
                // Moves to the next section. After the last one, playVideoSection's bounds check
                // returns, so playback just stops.
                playVideoSection(mPlaySelectIndex + 1);
            }

            @Override
            public void onScreenClick(MotionEvent ev) {
                //do nothing
            }
        });

        // Created once here but added to the player only in onEnterFullScreen, so it is visible
        // only in landscape.
        mEvaluationClassLandscapeView = new EvaluationClassLandscapeView(this);
        mEvaluationClassLandscapeView.setListener(new EvaluationClassLandscapeView.CloseListener() {
            @Override
            public void onSubmit(List<Integer> optionList, String comment, PingKeClassIndicator pingKeClassIndicator) {
                // The panel is hidden at once, before the submit result comes back.
                mEvaluationClassLandscapeView.setVisibility(View.GONE);
                EvaluationNetworkHelper.submit(mClassId, mClassDetailContent.indicatorId, optionList, comment, pingKeClassIndicator, () -> {
                    // Keeps the confirmation toast from showing once the activity is finishing or
                    // destroyed.
                    if (!isFinishing() && !isDestroyed()) {
                        ToastUtil.show("评课反馈已经提交");
                    }
                });
            }

            @Override
            public void onClose() {
                mEvaluationClassLandscapeView.setVisibility(View.GONE);
            }
        });

        mClassId = getIntent().getIntExtra("id", 0);
        loadContent();
    }

    /**
     * Posts the class id and the user's campusId with the user's token. On success it hides the
     * loading view, stores the detail, calls getClassStatus() before updateUI() reads
     * mClassStatus, and selects section 0 only if its URL is non-empty.
     */
    private void loadContent() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", mClassId);
        jsonObject.addProperty("campusId", CurrentUserInfo.get().schoolId);

        GTLog.playerLog("请求视频详情信息\n");
        Disposable disposable =
                RetrofitServiceManager.getInstance()
                        .create(PingKeService.class)
                        .getPingKeClassDetail(CurrentUserInfo.get().token, jsonObject)
                        .compose(ResponseTransformer.handleResult())
                        .compose(SchedulerProvider.getInstance().applySchedulers())
                        .subscribe(classContent -> {
                            mHintViewHelper.hideView(HintViewsHelper.VIEW_LOADING);
                            mClassDetailContent = classContent;
                            // The response is turned into JSON only when player logging is on, so
                            // that work is skipped otherwise.
                            if (GTLog.sPlayerLogMode) {
                                String log = "Response：\n" + new Gson().toJson(classContent) + "\n";
                                GTLog.playerLog(log);
                            }

                            getClassStatus();

                            if (mClassDetailContent.playUrls != null
                                    && mClassDetailContent.playUrls.size() > 0) {
                                PlayResource item = mClassDetailContent.playUrls.get(0);

                                if (!TextUtils.isEmpty(item.playUrl)) {
                                    mCurrentPlayResource = item;
                                    mPlaySelectIndex = 0;
                                }
                            }

                            updateUI();
                        }, throwable -> {
                            // The loading view is hidden for every failure, but only an
                            // ApiException is handed to the hint helper; any other error leaves no
                            // error view.
                            mHintViewHelper.hideView(HintViewsHelper.VIEW_LOADING);
                            if (throwable instanceof ApiException) {
                                mHintViewHelper.handleNetworkRequestError((ApiException) throwable);
                            }
                        });
        // Kept in mDisposable together with the activity's other subscriptions.
        mDisposable.add(disposable);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VideoSectionChooseEvent videoSectionChooseEvent) {
        // The event index is one-based: index 1 plays playUrls[0].
        playVideoSection(videoSectionChooseEvent.index - 1);
    }

    private void playVideoSection(int index) {
        // Returns on out-of-range indexes. With 3 sections, index 3 (from completing the last one)
        // or -1 (an event index of 0) changes nothing.
        if (index < 0 || index >= mClassDetailContent.playUrls.size()) {
            return;
        }

        PlayResource item = mClassDetailContent.playUrls.get(index);

        // An entry with an empty URL is skipped, and the current section and its playback stay
        // unchanged.
        if (!TextUtils.isEmpty(item.playUrl)) {
            mCurrentPlayResource = item;
            mPlaySelectIndex = index;
            
            mVideoPlayView.updateUI(mCurrentPlayResource.isLiveStream, mClassDetailContent.subjectName);
            // The old player is destroyed before the new URL starts, and the player is relabelled
            // first for live versus recorded content.
            mVideoPlayView.destroyPlayer();
            mVideoPlayView.startPlay(mCurrentPlayResource.playUrl);
            mAdapter.updatePlayIndex(mPlaySelectIndex);
        }
    }

    @Override
    protected void onEnterFullScreen() {
        // Added hidden on each entry to full screen and removed on exit, so the panel is never
        // attached twice.
        mVideoPlayView.addView(mEvaluationClassLandscapeView);
        mEvaluationClassLandscapeView.setVisibility(View.GONE);
    }

    @Override
    protected void onLeaveFullScreen() {
        mVideoPlayView.removeView(mEvaluationClassLandscapeView);
    }

    /**
     * Checks run in order: an expired or not-yet-started class shows a message and hides the
     * evaluate button, a missing playable section shows a no-class message, and otherwise playback
     * starts. The adapter is refreshed first in every case.
     */
    private void updateUI() {
        mTextViewClassName.setText(mClassDetailContent.subjectName);
        mAdapter.updateData(mClassDetailContent, mClassStatus);
        mAdapter.updatePlayIndex(mPlaySelectIndex);

        if (mClassStatus == ClassStatus.CLASS_EXPIRED) {
            mVideoPlayView.showNoVideo("课程已过期，不支持评课哦~");
            mPingKeButton.setVisibility(View.GONE);
            GTLog.playerLog("课程已经过期，当前时间：" + mClassDateFormat.format(new Date()) + "\n");
        }
        else if (mClassStatus == ClassStatus.CLASS_NOT_START) {
            mVideoPlayView.showNoVideo("课程暂未开始，请耐心等待!");
            mPingKeButton.setVisibility(View.GONE);
            GTLog.playerLog("课程暂未开始，当前时间：" + mClassDateFormat.format(new Date()) + "\n");
        }
        else if (mCurrentPlayResource == null) {
            mVideoPlayView.showNoVideo("暂时没有课程，请联系管理员!");
        }
        else {
            mVideoPlayView.updateUI(mCurrentPlayResource.isLiveStream, mClassDetailContent.subjectName);
            mVideoPlayView.startPlay(mCurrentPlayResource.playUrl);
        }
    }

    /**
     * Builds its rows from mRowTypeList, so the row count and each position's type come from that
     * one list.
     */
    static class PingKeRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Each value is both the RecyclerView view type and the entry stored in mRowTypeList.
         */
        private static final int TYPE_INTRO =   0;
        private static final int TYPE_SPACE =   1;
        private static final int TYPE_VIDEO =   2;
        private static final int TYPE_LABEL =   3;
        private static final int TYPE_DETAIL =  4;

        private ClassContent mClassContent;
        private ClassStatus mClassStatus;
        private List<Integer> mRowTypeList = new ArrayList<>();
        /**
         * Stays -1 until the activity calls updatePlayIndex; the video row binds this value.
         */
        private int mPlaySelectIndex = -1;
        private FragmentActivity mActivity;

        public PingKeRecyclerViewAdapter(FragmentActivity activity) {
            mActivity = activity;
        }

        /**
         * The section picker appears only with more than one URL and an in-progress class. Three
         * URLs in progress give INTRO, SPACE, VIDEO, SPACE, LABEL, DETAIL (6 rows); otherwise
         * there are 4 rows.
         */
        private void calculateRowCount() {
            boolean isMultiPlaySection = false;
            if (mClassContent.playUrls != null
                    && mClassContent.playUrls.size() > 1
                    && mClassStatus == ClassStatus.CLASS_IN_PROGRESS) {
                isMultiPlaySection = true;
            }

            mRowTypeList.clear();

            //显示课程信息
            mRowTypeList.add(TYPE_INTRO);
            mRowTypeList.add(TYPE_SPACE);

            //是否显示课程选择
            if (isMultiPlaySection) {
                mRowTypeList.add(TYPE_VIDEO);
                mRowTypeList.add(TYPE_SPACE);
            }

            //显示课程概述
            mRowTypeList.add(TYPE_LABEL);
            //显示课程详情
            mRowTypeList.add(TYPE_DETAIL);
        }

        public void updateData(ClassContent classContent, ClassStatus status) {
            mClassContent = classContent;
            mClassStatus = status;
            calculateRowCount();
            // Refreshes the whole list because the number of rows and their types can change with
            // the content or the status.
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Any type not matched earlier falls through to the detail holder.
            if (viewType == TYPE_INTRO) {
                return ClassContentIntroViewHolder.createViewHolder(parent);
            }
            else if (viewType == TYPE_SPACE) {
                return ClassContentSpaceViewHolder.createViewHolder(parent);
            }
            else if (viewType == TYPE_VIDEO) {
                return ClassContentVideoViewHolder.createViewHolder(parent, mActivity);
            }
            else if (viewType == TYPE_LABEL) {
                return ClassContentLabelViewHolder.createViewHolder(parent);
            }
            else {
                return ClassContentDetailViewHolder.createViewHolder(parent);
            }
        }

        /**
         * Stores the index and rebinds only the first VIDEO row. When no picker row exists, the
         * index is kept but nothing is redrawn.
         */
        public void updatePlayIndex(int index) {
            mPlaySelectIndex = index;

            int position = -1;
            for (int i = 0; i < mRowTypeList.size(); ++i) {
                if (mRowTypeList.get(i) == TYPE_VIDEO) {
                    position = i;
                    break;
                }
            }

            if (position != -1) {
                notifyItemChanged(position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return mRowTypeList.get(position);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int viewType = mRowTypeList.get(position);

            // Spacer rows have nothing to bind, so no branch handles them.
            if (viewType == TYPE_INTRO) {
                ClassContentIntroViewHolder classContentIntroViewHolder = (ClassContentIntroViewHolder)holder;
                classContentIntroViewHolder.bindClassContent(mClassContent, true);
            }
            else if (viewType == TYPE_LABEL) {
                ClassContentLabelViewHolder classContentLabelViewHolder = (ClassContentLabelViewHolder)holder;
                classContentLabelViewHolder.bindClassContent("课程介绍");
            }
            else if (viewType == TYPE_VIDEO) {
                ClassContentVideoViewHolder classContentVideoViewHolder = (ClassContentVideoViewHolder)holder;
                // Passes the section count and the zero-based selected index; the activity turns
                // event indexes back from one-based.
                classContentVideoViewHolder.bindData(mClassContent.playUrls.size(), mPlaySelectIndex);
            }
            else if (viewType == TYPE_DETAIL) {
                ClassContentDetailViewHolder classContentDetailViewHolder = (ClassContentDetailViewHolder)holder;
                classContentDetailViewHolder.bindClassContent(mClassContent);
            }
        }

        @Override
        public int getItemCount() {
            return mRowTypeList.size();
        }
    }
}
