/*
 * Plays the video sections of one listened class and lets the user add, edit and delete comments
 * on it. onCreate reads the class id from the intent. loadContent fetches the class detail and
 * picks the first playable section, then loadCommentList fetches the comments, and updateUI fills
 * the adapter and starts playback. Edits and deletes arrive as EventBus events: the adapter
 * changes at once, the server is called, and a failure reloads the list. mVideoStartTime and
 * mWatchVideoDuration feed the duration sent with each comment and the watch time reported in
 * onDestroy. exitCheck asks for confirmation before leaving while no comment has been submitted.
 */
package com.torronex.gthkt.activity.tingke;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torronex.gthkt.R;
import com.torronex.gthkt.activity.tingke.network.TingKeCommentList;
import com.torronex.gthkt.activity.tingke.network.TingKeService;
import com.torronex.gthkt.classcontentui.ClassDetailBaseActivity;
import com.torronex.gthkt.classcontentui.VideoSectionChooseEvent;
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
import com.torronex.gthkt.view.HintViewsHelper;
import com.torronex.gthkt.view.InputCommentDialog;
import com.torronex.gthkt.view.InputCommentLandscapeView;

import io.reactivex.disposables.Disposable;

import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TingKeVideoClassActivity extends ClassDetailBaseActivity {
    private TingKeVideoClassRecyclerViewAdapter mAdapter;
    private int mClassListenerId;

    // 当前播放序号
    private int mPlaySelectIndex = -1;
    // 当前播放的资源
    private PlayResource mCurrentPlayResource;
    // 播放开始的时间
    private long mVideoStartTime = 0;
    // 播放总时长
    private long mWatchVideoDuration = 0;
    private String mSubjectName;
    private ViewGroup mInputCommentButton;  // 底部输入评论按钮
    private InputCommentLandscapeView mInputCommentView;  // 输入点评信息view (添加到视频播放器上的方式)
    private boolean mIsInFullScreen;
    /**
     * Null until the first comment-list response arrives. The event handlers index into its data.
     */
    private TingKeCommentList mTingKeCommentList;

    /**
     * Set to true once the fetched list contains a comment whose creatorId is the current user's
     * id. It is never reset, and once true, exitCheck lets the user leave.
     */
    private boolean mHasSubmitComment = false;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_tingke_video_class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        //设置adapter
        mAdapter = new TingKeVideoClassRecyclerViewAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        mInputCommentButton = findViewById(R.id.viewgroup_input_comment);
        // The dialog opens with the subject name and empty text. Blank input is ignored.
        mInputCommentButton.setOnClickListener(view -> new InputCommentDialog(mSubjectName, "", new InputCommentDialog.ClickListener() {
            @Override
            public void onSaveInput(String input) {
                if (!TextUtils.isEmpty(input)) {
                    addComment(input);
                }
            }
        }).showDialog(getSupportFragmentManager()));

        // Opens the overlay comment view on the player, reset to the prompt each time.
        mVideoPlayView.setBottomText("听课记录", view -> {
            mInputCommentView.reset("点击输入评论");
            mInputCommentView.show(null);
            mInputCommentView.setVisibility(View.VISIBLE);
        });

        mVideoPlayView.setVideoPlayListener(new VideoPlayView.VideoPlayListener() {
            @Override
            public void onScreenClick(MotionEvent ev) {
                // A tap outside the input panel closes an open overlay. A tap inside the panel
                // leaves it open.
                if (mInputCommentView.getVisibility() == View.VISIBLE && !UiUtils.eventInView(ev, mInputCommentView.getInputPanel())) {
                    mInputCommentView.setVisibility(View.GONE);
                    mInputCommentView.hide();
                }
            }

            @Override
            public void onStartPlay() {
                mVideoStartTime = System.currentTimeMillis();
            }

            @Override
            public void onPlayComplete() {
                // Watch time is stored only when the last section finishes. For example, with 3
                // sections, completing index 2 stores the time since that section's start. Earlier
                // sections just move on to the next one.
                if (mVideoStartTime != 0) {
                    if (mPlaySelectIndex == mClassDetailContent.playUrls.size() - 1) {
                        mWatchVideoDuration = System.currentTimeMillis() - mVideoStartTime;
                    }
                }

                // After the last section, index + 1 is out of range and playVideoSection does
                // nothing.
                playVideoSection(mPlaySelectIndex + 1);
            }

            @Override
            public void onPlayError() {
                if (mVideoStartTime != 0) {
                    mWatchVideoDuration = System.currentTimeMillis() - mVideoStartTime;
                }
            }

            @Override
            public boolean canFinishActivity() {
                // The player's own exit control goes through the same confirmation as the back
                // key.
                return exitCheck();
            }
        });

        mInputCommentView = new InputCommentLandscapeView(this);
        mInputCommentView.setListener(new InputCommentLandscapeView.SaveCommentListener() {
            @Override
            public void onSave(String input, Object extraInfo) {

            }

            @Override
            public void onSave(String input) {
                mInputCommentView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(input)) {
                    addComment(input);
                }
            }
        });

        // A missing extra gives 0, which is still sent as classListenId.
        mClassListenerId = getIntent().getIntExtra("classlistenid", 0);
        loadContent(mClassListenerId);
    }

    @Override
    public void onBackPressed() {
        if (exitCheck()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true to allow leaving. The do/while(false) block uses break as an early exit.
     * Leaving is free when no section is playable, when the user has commented, or when more than
     * 20 minutes (1,200,000 ms) have passed since the last start. Otherwise it shows a dialog
     * whose onExit calls finish, and returns false.
     */
    private boolean exitCheck() {
        do {
            if (mCurrentPlayResource == null) {
                break;
            }

            if (mHasSubmitComment) {
                break;
            }

            if (mVideoStartTime != 0 && System.currentTimeMillis() - mVideoStartTime > 20 * 60 * 1000) {
                // 太长时间没有提交评论
                break;
            }

            final ExitActivityDialog exitActivityDialog = new ExitActivityDialog(new ExitActivityDialog.ClickListener() {
                @Override
                public void onExit() {
                    finish();
                }
            });
            exitActivityDialog.showDialog(getSupportFragmentManager());

            return false;
        } while (false);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When nothing stored a duration, it is computed now from the last start. If playback
        // never started, no watch time is reported.
        if (mWatchVideoDuration == 0) {
            // 并未播放完最后一集就退出了.重新计算但时长
            if (mVideoStartTime != 0) {
                mWatchVideoDuration = System.currentTimeMillis() - mVideoStartTime;
                reportWatchTime();
            }
        } else {
            reportWatchTime();
        }
    }

    /**
     * 更新评论.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TingKeCommentUpdateEvent event) {
        // Edits whose index falls outside the current list are ignored. The server update and the
        // adapter change are made together.
        if (event.commentIndex >= 0 && event.commentIndex < mTingKeCommentList.data.size()) {
            updateComment(mTingKeCommentList.data.get(event.commentIndex).id, event.newComment);
            mAdapter.updateComment(event.commentIndex, event.newComment);
        }
    }

    /**
     * 删除评论
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TingKeCommentDeleteEvent event) {
        // Searches the whole list for the id. If ids repeat, the last match wins.
        int findIndex = -1;
        TingKeCommentList.TingKeComment deleteComment = null;
        for (int i = 0; i < mTingKeCommentList.data.size(); i++) {
            if (mTingKeCommentList.data.get(i).id == event.commentId) {
                deleteComment = mTingKeCommentList.data.get(i);
                findIndex = i;
            }
        }

        // The adapter row is removed right away, while the server request is still pending. A
        // failed delete reloads the list.
        if (null != deleteComment) {
            deleteComment(event.commentId);
            mAdapter.deleteComment(findIndex);
        }
    }

    /**
     * 选择播放课程.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VideoSectionChooseEvent event) {
        // The event index counts from 1, so index 1 plays section 0.
        playVideoSection(event.index - 1);
    }

    /**
     * Out-of-range indexes and sections with an empty URL are skipped, and the current section
     * stays. The old player is destroyed before the new URL starts.
     */
    private void playVideoSection(int selectIndex) {
        do {
            if (selectIndex < 0) {
                break;
            }

            if (selectIndex >= mClassDetailContent.playUrls.size()) {
                break;
            }

            PlayResource playResource = mClassDetailContent.playUrls.get(selectIndex);
            if (TextUtils.isEmpty(playResource.playUrl)) {
                break;
            }

            mCurrentPlayResource = playResource;
            mPlaySelectIndex = selectIndex;

            mVideoPlayView.updateUI(mCurrentPlayResource.isLiveStream, mClassDetailContent.subjectName);
            mVideoPlayView.destroyPlayer();
            mVideoPlayView.startPlay(mCurrentPlayResource.playUrl);

            mAdapter.updatePlayIndex(mPlaySelectIndex);
        } while (false);
    }

    /**
     * The overlay lives inside the player only while in full screen. It stays hidden until the
     * bottom-text button is tapped.
     */
    @Override
    protected void onEnterFullScreen() {
        // 视频全屏的时候, 在视频上添加评论控件
        mVideoPlayView.addView(mInputCommentView);
        mInputCommentView.setVisibility(View.GONE);
        mIsInFullScreen = true;
    }

    @Override
    protected void onLeaveFullScreen() {
        mVideoPlayView.removeView(mInputCommentView);
        mIsInFullScreen = false;
    }

    private void loadContent(final int classListenId) {
        JsonObject params = new JsonObject();
        params.addProperty("classListenId", classListenId);

        GTLog.playerLog("请求视频详情信息\n");
        Disposable d = RetrofitServiceManager.getInstance()
                                             .create(TingKeService.class)
                                             .getTingKeClassDetail(CurrentUserInfo.get().token, params)
                                             .compose(ResponseTransformer.handleResult())
                                             .compose(SchedulerProvider.getInstance().applySchedulers())
                                             .subscribe(classDetailContent -> {
                                                 mClassDetailContent = classDetailContent;

                                                 mSubjectName = mClassDetailContent.subjectName;

                                                 getClassStatus();

                                                 if (GTLog.sPlayerLogMode) {
                                                     Gson gson = new Gson();
                                                     GTLog.playerLog("Response：\n" + gson.toJson(classDetailContent) + "\n");
                                                 }

                                                 // Only the first section is considered. If its URL
                                                 // is empty, mCurrentPlayResource stays null and
                                                 // updateUI shows the no-video message. With no
                                                 // sections at all, the comment button is hidden.
                                                 if (mClassDetailContent.playUrls != null && mClassDetailContent.playUrls.size() > 0) {
                                                     PlayResource playResource = mClassDetailContent.playUrls.get(0);
                                                     if (!TextUtils.isEmpty(playResource.playUrl)) {
                                                         mCurrentPlayResource = playResource;
                                                         mPlaySelectIndex = 0;
                                                     }
                                                 } else {
                                                     // 该课程没有播放链接, 不能评论了
                                                     mInputCommentButton.setVisibility(View.GONE);
                                                 }

                                                 // 拉取点评信息
                                                 loadCommentList(classListenId, true);
                                             }, throwable -> {
                                                 // On failure the comment list is not requested and
                                                 // updateUI never runs. The error hint appears only
                                                 // for ApiException.
                                                 mHintViewHelper.hideView(HintViewsHelper.VIEW_LOADING);

                                                 if (throwable instanceof ApiException) {
                                                     ApiException apiException = (ApiException) throwable;
                                                     GTLog.playerLog("请求失败：" + apiException.serverResponseError);
                                                     mHintViewHelper.handleNetworkRequestError(apiException);
                                                 } else {
                                                     GTLog.playerLog("请求失败：" + throwable.toString());
                                                 }
                                             });
        mDisposable.add(d);
    }

    /**
     * 加载课程下的所有评论
     */
    private void loadCommentList(int classListenId, boolean firstLoad) {
        JsonObject params = new JsonObject();
        params.addProperty("classListenId", classListenId);
        Disposable d = RetrofitServiceManager.getInstance()
                                             .create(TingKeService.class)
                                             .getTingKeCommentList(CurrentUserInfo.get().token, params)
                                             .compose(ResponseTransformer.handleResult())
                                             .compose(SchedulerProvider.getInstance().applySchedulers())
                                             .subscribe(tingKeCommentList -> {
                                                 mTingKeCommentList = tingKeCommentList;

                                                 // This scan is how a submitted comment gets noticed,
                                                 // including one written on an earlier visit.
                                                 if (!mHasSubmitComment) {
                                                     // 如果用户还未提交过评论.
                                                     for (int i = 0; i < mTingKeCommentList.data.size(); i++) {
                                                         if (mTingKeCommentList.data.get(i).creatorId == CurrentUserInfo.get().userId) {
                                                             mHasSubmitComment = true;
                                                             break;
                                                         }
                                                     }
                                                 }

                                                 mHintViewHelper.hideView(HintViewsHelper.VIEW_LOADING);

                                                 updateUI(firstLoad);
                                             }, throwable -> {
                                                 mHintViewHelper.hideView(HintViewsHelper.VIEW_LOADING);
                                                 updateUI(firstLoad);
                                             });
        mDisposable.add(d);
    }

    /**
     * A successful result is ignored because the adapter already shows the new text.
     */
    private void updateComment(int commentId, String newComments) {
        JsonObject params = new JsonObject();
        params.addProperty("id", commentId);
        params.addProperty("comment", newComments);

        Disposable d = RetrofitServiceManager.getInstance()
                                             .create(TingKeService.class)
                                             .updateTingKeComment(CurrentUserInfo.get().token, params)
                                             .compose(ResponseTransformer.handleResult())
                                             .compose(SchedulerProvider.getInstance().applySchedulers())
                                             .subscribe(result -> {
                                             }, throwable -> {
                                                 reloadCommentsAfterFailure(throwable);
                                             });

        mDisposable.add(d);
    }

    /**
     * A failed edit or delete: the list already shows the change, so it is loaded again as the
     * server keeps it.
     */
    private void reloadCommentsAfterFailure(Throwable throwable) {
        // Only ApiException errors raise a toast. The reload passes false so playback is not
        // restarted.
        if (throwable instanceof ApiException) {
            ToastUtil.apiException((ApiException) throwable);
        }
        loadCommentList(mClassListenerId, false);
    }

    private void deleteComment(int commentId) {
        JsonObject params = new JsonObject();
        params.addProperty("id", commentId);

        Disposable d = RetrofitServiceManager.getInstance()
                                             .create(TingKeService.class)
                                             .deleteTingKeComment(CurrentUserInfo.get().token, params)
                                             .compose(ResponseTransformer.handleResult())
                                             .compose(SchedulerProvider.getInstance().applySchedulers())
                                             .subscribe(result -> {
                                             }, throwable -> {
                                                 reloadCommentsAfterFailure(throwable);
                                             });

        mDisposable.add(d);
    }

    /**
     * Needs a playable section, otherwise nothing is sent. markTime is the position in whole
     * seconds and stays "0" for live streams or when the player returns -1; for example, 95,400 ms
     * gives "95". duration is the number of seconds since the last start; for example, 125,000 ms
     * gives "125".
     */
    final void addComment(String comment) {
        do {
            if (mCurrentPlayResource == null) {
                break;
            }

            String markTime = "0";
            if (!mCurrentPlayResource.isLiveStream) {
                long playTimeMs = mVideoPlayView.getCurrentPlayTime();
                if (playTimeMs != -1) {
                    markTime = "" + playTimeMs / 1000;
                }
            }

            String duration = "0";
            if (mVideoStartTime != 0) {
                duration = "" + (System.currentTimeMillis() - mVideoStartTime) / 1000;
            }

            JsonObject params = new JsonObject();
            params.addProperty("classListenId", mClassListenerId);
            params.addProperty("scheduleId", mClassDetailContent.scheduleId);
            params.addProperty("comment", comment);
            params.addProperty("markTime", markTime);
            params.addProperty("resItemId", mCurrentPlayResource.resItemId);
            params.addProperty("duration", duration);

            Disposable d = RetrofitServiceManager.getInstance()
                                                 .create(TingKeService.class)
                                                 .uploadCommentOrWatchTime(CurrentUserInfo.get().token, params)
                                                 .compose(ResponseTransformer.handleResult())
                                                 .compose(SchedulerProvider.getInstance().applySchedulers())
                                                 .subscribe(result -> {
                                                     if (mIsInFullScreen) {
                                                         ToastUtil.show("评论发布成功");
                                                     }
                                                     // 重新拉取点评信息.
                                                     loadCommentList(mClassListenerId, false);
                                                 }, throwable -> {
                                                     if (throwable instanceof ApiException) {
                                                         ToastUtil.apiException((ApiException) throwable);
                                                     }
                                                 });

            mDisposable.add(d);
        } while (false);
    }

    private void reportWatchTime() {
        // Milliseconds become whole seconds by integer division, so 61,999 ms is sent as "61".
        String duration = "" + mWatchVideoDuration / 1000;

        JsonObject params = new JsonObject();
        params.addProperty("classListenId", mClassListenerId);
        params.addProperty("scheduleId", mClassDetailContent.scheduleId);
        params.addProperty("duration", duration);

        // Uses the same endpoint as addComment without comment fields. The outcome is ignored and
        // the subscription is not added to mDisposable.
        RetrofitServiceManager.getInstance()
                              .create(TingKeService.class)
                              .uploadCommentOrWatchTime(CurrentUserInfo.get().token, params)
                              .compose(ResponseTransformer.handleResult())
                              .compose(SchedulerProvider.getInstance().applySchedulers())
                              .subscribe(result -> {
                              }, throwable -> {
                              });
    }

    /**
     * Title and adapter are refreshed on every call. Only when updatePlayInfo is true does it set
     * the player: an expired or not-yet-started class shows a message and hides the comment
     * button, a missing section shows a no-video message, and otherwise the current section
     * starts.
     */
    private void updateUI(boolean updatePlayInfo) {
        //更新课程表题目
        mTextViewClassName.setText(mClassDetailContent.subjectName);

        // 更新课程讲义列表
        mAdapter.updateData(mClassDetailContent, mTingKeCommentList, mClassStatus);

        // 更新播放的位置
        mAdapter.updatePlayIndex(mPlaySelectIndex);

        if (updatePlayInfo) {
            if (mClassStatus == ClassStatus.CLASS_EXPIRED) {
                mVideoPlayView.showNoVideo("课程已过期，不支持听课哦~");
                mInputCommentButton.setVisibility(View.GONE);
                GTLog.playerLog("课程已经过期，当前时间：" + mClassDateFormat.format(new Date()) + "\n");
            } else if (mClassStatus == ClassStatus.CLASS_NOT_START) {
                mVideoPlayView.showNoVideo("课程暂未开始，请耐心等待!");
                mInputCommentButton.setVisibility(View.GONE);
                GTLog.playerLog("课程暂未开始，当前时间：" + mClassDateFormat.format(new Date()) + "\n");
            } else {
                if (mCurrentPlayResource == null) {
                    mVideoPlayView.showNoVideo("暂时没有课程，请联系管理员!");
                } else {
                    // 更新视频播放内容
                    mVideoPlayView.updateUI(mCurrentPlayResource.isLiveStream, mSubjectName);
                    // 开始播放
                    mVideoPlayView.startPlay(mCurrentPlayResource.playUrl);
                }
            }
        }
    }
}
