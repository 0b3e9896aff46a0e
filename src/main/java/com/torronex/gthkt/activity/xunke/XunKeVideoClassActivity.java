/*
 * Shows one patrol-class video with its patrol records below it and lets the user add, edit and
 * delete those records. Loading is chained: loadContent fetches the class detail, picks the first
 * playable section, then calls loadCommentList(true), whose updateUI(true) fills the adapter and
 * starts playback. Row actions reach this activity as EventBus events and become server calls.
 * Edits and deletes are applied to the adapter at once and reloaded from the server on failure. In
 * full screen, a snapshot overlay and a comment-input overlay are added to the player, and a
 * captured frame plus text is uploaded as a new record.
 */
package com.torronex.gthkt.activity.xunke;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torronex.gthkt.R;
import com.torronex.gthkt.activity.xunke.network.XunKeCommentList;
import com.torronex.gthkt.activity.xunke.network.XunKeService;
import com.torronex.gthkt.classcontentui.ClassDetailBaseActivity;
import com.torronex.gthkt.classcontentui.VideoSectionChooseEvent;
import com.torronex.gthkt.model.ClassContent;
import com.torronex.gthkt.model.PlayResource;
import com.torronex.gthkt.network.ApiException;
import com.torronex.gthkt.network.EmptyResponse;
import com.torronex.gthkt.network.ResponseTransformer;
import com.torronex.gthkt.network.RetrofitServiceManager;
import com.torronex.gthkt.network.SchedulerProvider;
import com.torronex.gthkt.network.user.CurrentUserInfo;
import com.torronex.gthkt.player.VideoPlayView;
import com.torronex.gthkt.util.GTLog;
import com.torronex.gthkt.util.ThreadPool;
import com.torronex.gthkt.util.ToastUtil;
import com.torronex.gthkt.util.UiUtils;
import com.torronex.gthkt.view.HintViewsHelper;
import com.torronex.gthkt.view.InputCommentLandscapeView;
import com.torronex.gthkt.view.PlayerTakeSnapshotLandscapeView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 巡课视频课详情页面
 */
public class XunKeVideoClassActivity extends ClassDetailBaseActivity {

    /**
     * Set and cleared by onEnterFullScreen/onLeaveFullScreen; addComment reads it to decide
     * whether to show a success toast.
     */
    private boolean mIsInFullScreen;
    private InputCommentLandscapeView mInputCommentView;
    private XunKeVideoClassRecyclerViewAdapter mAdapter;
    /**
     * Set only to a section whose playUrl is non-empty; stays null when no such section was found,
     * which makes updateUI show the no-video hint and makes addComment do nothing.
     */
    private PlayResource mCurrentPlayResource;
    /**
     * Replaced as a whole on every successful comment-list load; the edit and delete handlers look
     * entries up in its data list by index or by id.
     */
    private XunKeCommentList mXunKeCommentList;
    private PlayerTakeSnapshotLandscapeView mSnapshotView;
    private int mScheduleId;
    /**
     * Read from the "type" extra (default 0); it is sent to the detail request, and 0 also hides
     * the area with id viewgroup_daobo.
     */
    private int mLiveType;
    /**
     * Zero-based index into mClassDetailContent.playUrls of the section now playing; the adapter
     * uses it to highlight the row.
     */
    private int mPlaySelectIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mAdapter = new XunKeVideoClassRecyclerViewAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        //全屏截图
        mSnapshotView = new PlayerTakeSnapshotLandscapeView(this);
        // Tapping the input control on the snapshot overlay passes the captured frame to the input
        // overlay, which is reset to its hint text before being shown.
        mSnapshotView.setListener(new PlayerTakeSnapshotLandscapeView.ClickInputCommentListener() {
            @Override
            public void onClick(Bitmap bitmap) {
                //显示提交评论界面
                mInputCommentView.reset("点击输入巡课记录");
                mInputCommentView.show(bitmap);
                mInputCommentView.setVisibility(View.VISIBLE);
            }
        });

        // Only completion and screen taps act here; start and error callbacks do nothing, and
        // canFinishActivity always allows leaving.
        mVideoPlayView.setVideoPlayListener(new VideoPlayView.VideoPlayListener() {
            @Override
            public void onStartPlay() {

            }

            @Override
            public void onPlayComplete() {
                // Auto-advances to the next section; after the last one the index is out of range,
                // so playVideoSection returns and playback stops.
                playVideoSection(mPlaySelectIndex + 1);
            }

            @Override
            public void onPlayError() {

            }

            @Override
            public void onScreenClick(MotionEvent ev) {
                //如果输入区域显示，则隐藏
                if(mInputCommentView.getVisibility()==View.VISIBLE){
                    // A tap outside the input panel dismisses the overlay, while taps inside the
                    // panel leave it open so typing is not interrupted.
                    if(!UiUtils.eventInView(ev, mInputCommentView.getInputPanel())) {
                        mInputCommentView.setVisibility(View.GONE);
                        mInputCommentView.hide();
                    }
                }
            }

            @Override
            public boolean canFinishActivity() {
                return true;
            }
        });

        //评论界面
        mInputCommentView = new InputCommentLandscapeView(this);
        // The overlay is hidden whether or not anything was typed; only non-empty text is
        // uploaded, and the frame is cast to Bitmap because the snapshot overlay supplied one.
        mInputCommentView.setListener(new InputCommentLandscapeView.SaveCommentListener() {
            @Override
            public void onSave(String input, Object screenShot) {
                //提交发布评论
                mInputCommentView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(input)) {
                    addComment(input, (Bitmap) screenShot);
                }
            }

            @Override
            public void onSave(String input) {

            }
        });

        // A missing extra gives 0 for both values, so the request then goes out with scheduleId 0
        // and type 0.
        mScheduleId = getIntent().getIntExtra("scheduleid", 0);
        mLiveType = getIntent().getIntExtra("type", 0);
        if(mLiveType==0){
            //type为0时不显示导播选择区域
            findViewById(R.id.viewgroup_daobo).setVisibility(View.GONE);
        }

        loadContent();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VideoSectionChooseEvent event) {
        // The event's index is one-based, so index 1 plays playUrls[0]; an index of 0 becomes -1
        // and is ignored by the range check.
        playVideoSection(event.index-1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(XunKeCommentUpdateEvent event) {
        //修改巡课记录
        if (event.commentIndex >= 0 && event.commentIndex < mXunKeCommentList.data.size()) {
            // The server call runs in the background while the adapter already shows the new text;
            // a failure triggers reloadCommentsAfterFailure.
            updateComment(mXunKeCommentList.data.get(event.commentIndex).id, event.newComment);
            mAdapter.updateComment(event.commentIndex, event.newComment);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(XunKeCommentDeleteEvent event) {
        //删除巡课记录
        XunKeCommentList.XunKeComment delComment = null;
        int commentIndex = -1;
        // Deletes are matched by id rather than by position; the loop does not stop early, so if
        // two entries shared an id the last one would be used.
        for (int i = 0; i < mXunKeCommentList.data.size(); i++) {
            if (mXunKeCommentList.data.get(i).id == event.commentId) {
                delComment = mXunKeCommentList.data.get(i);
                commentIndex = i;
            }
        }

        // An id not in the current list, for example one already removed by a reload, sends no
        // request and leaves the adapter unchanged.
        if (delComment != null) {
            deleteComment(event.commentId);
            mAdapter.deleteComment(commentIndex);
        }
    }

    /**
     * Switches to the section at a zero-based index. Out-of-range indexes and sections with an
     * empty playUrl are ignored, and in that case the current section and highlight stay
     * unchanged.
     */
    private void playVideoSection(int index) {
        if(index<0 || index>=mClassDetailContent.playUrls.size()){
            return;
        }

        PlayResource playResource = mClassDetailContent.playUrls.get(index);
        if(!TextUtils.isEmpty(playResource.playUrl)){
            mCurrentPlayResource = playResource;
            mPlaySelectIndex = index;
            //播放
            mVideoPlayView.updateUI(mCurrentPlayResource.isLiveStream, mClassDetailContent.subjectName);
            // The old player is destroyed before startPlay, so a new section never plays on top of
            // the previous one.
            mVideoPlayView.destroyPlayer();
            mVideoPlayView.startPlay(mCurrentPlayResource.playUrl);
            mAdapter.updatePlayIndex(mPlaySelectIndex);
        }
    }

    @Override
    protected void onEnterFullScreen() {
        // The snapshot overlay gets the player's TextureView to capture frames from; the input
        // overlay is added but hidden until a frame is captured.
        mVideoPlayView.addView(mSnapshotView);
        mSnapshotView.show(mVideoPlayView.getTextureView());
        mVideoPlayView.addView(mInputCommentView);
        mInputCommentView.setVisibility(View.GONE);
        mIsInFullScreen = true;
    }

    @Override
    protected void onLeaveFullScreen() {
        // Both overlays are removed on leaving full screen and added again on the next entry.
        mVideoPlayView.removeView(mSnapshotView);
        mVideoPlayView.removeView(mInputCommentView);
        mIsInFullScreen = false;
    }

    /**
     * Fetches the class detail for mLiveType/mScheduleId. On success the first section is
     * preselected and comments are requested. On failure the loading view is hidden, and only an
     * ApiException gets an error hint; other errors leave the page blank.
     */
    private void loadContent() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", mLiveType);
        jsonObject.addProperty("scheduleId", mScheduleId);

        GTLog.playerLog("请求视频详情信息\n");

        Disposable disposable = RetrofitServiceManager.getInstance().create(XunKeService.class)
                .getXunKeClassDetail(CurrentUserInfo.get().token, jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(new Consumer<ClassContent>() {
                    @Override
                    public void accept(ClassContent classContent) throws Exception {
                        mClassDetailContent = classContent;
                        if (GTLog.sPlayerLogMode) {
                            GTLog.playerLog("Response：\n" + new Gson().toJson(classContent) + "\n");
                        }

                        // Only the first section is tried here; if its playUrl is empty, nothing
                        // is selected and later sections are not checked.
                        if (mClassDetailContent.playUrls != null && mClassDetailContent.playUrls.size() > 0) {
                            PlayResource playResource = mClassDetailContent.playUrls.get(0);
                            if (!TextUtils.isEmpty(playResource.playUrl)) {
                                mCurrentPlayResource = playResource;
                                mPlaySelectIndex = 0;
                            }
                        }

                        //请求评论列表
                        loadCommentList(true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mHintViewHelper.hideView(HintViewsHelper.VIEW_LOADING);
                        // Comments are not requested on this path, so updateUI never runs when the
                        // detail request fails.
                        if (throwable instanceof ApiException) {
                            ApiException apiException = (ApiException) throwable;
                            mHintViewHelper.handleNetworkRequestError(apiException);
                        }
                    }
                });

        mDisposable.add(disposable);

    }

    /**
     * isFirst is true only on the call from loadContent; the later reloads after add, edit or
     * delete pass false so playback is not restarted.
     */
    private void loadCommentList(boolean isFirst) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("campusId", CurrentUserInfo.get().schoolId);
        jsonObject.addProperty("scheduleId", mScheduleId);

        Disposable disposable = RetrofitServiceManager.getInstance().create(XunKeService.class)
                .getXunKeCommentList(CurrentUserInfo.get().token, jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(new Consumer<XunKeCommentList>() {
                               @Override
                               public void accept(XunKeCommentList xunKeCommentList) throws Exception {
                                   mXunKeCommentList = xunKeCommentList;
                                   mHintViewHelper.hideView(HintViewsHelper.VIEW_LOADING);

                                   updateUI(isFirst);
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   // updateUI still runs on failure, so the class name and
                                   // sections appear even when the comment list could not be
                                   // loaded.
                                   mHintViewHelper.hideView(HintViewsHelper.VIEW_LOADING);
                                   updateUI(isFirst);
                               }
                           }
                );

        mDisposable.add(disposable);
    }

    /**
     * Sends the new text for the record with this id in the user's campus; a successful reply
     * needs no action because the adapter was already updated.
     */
    private void updateComment(int commentId, String newComment) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", commentId);
        jsonObject.addProperty("campusId", CurrentUserInfo.get().schoolId);
        jsonObject.addProperty("comment", newComment);

        Disposable disposable = RetrofitServiceManager.getInstance().create(XunKeService.class)
                .updateXunKeComment(CurrentUserInfo.get().token, jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(new Consumer<EmptyResponse>() {
                               @Override
                               public void accept(EmptyResponse emptyResponse) throws Exception {

                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   reloadCommentsAfterFailure(throwable);
                               }
                           }
                );

        mDisposable.add(disposable);
    }

    /**
     * A failed edit or delete: the list already shows the change, so it is loaded again as the
     * server keeps it.
     */
    private void reloadCommentsAfterFailure(Throwable throwable) {
        if (throwable instanceof ApiException) {
            ToastUtil.apiException((ApiException) throwable);
        }
        // The reload passes false, so it refreshes the list without restarting the video.
        loadCommentList(false);
    }

    /**
     * The row has already been removed from the adapter by the caller; this only tells the server.
     */
    private void deleteComment(int commentId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", commentId);
        jsonObject.addProperty("campusId", CurrentUserInfo.get().schoolId);

        Disposable disposable = RetrofitServiceManager.getInstance().create(XunKeService.class)
                .deleteXunKeComment(CurrentUserInfo.get().token, jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(new Consumer<EmptyResponse>() {
                               @Override
                               public void accept(EmptyResponse emptyResponse) throws Exception {

                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   reloadCommentsAfterFailure(throwable);
                               }
                           }
                );

        mDisposable.add(disposable);
    }

    /**
     * Uploads a new record made of the text, the captured frame and the schedule id. Nothing is
     * sent when no playable section is current.
     */
    private void addComment(String input, Bitmap bitmap) {
        if (mCurrentPlayResource == null) {
            return;
        }

        // The JPEG compression and Base64 encoding run on a pool thread so they do not block the
        // UI thread.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //截图压缩为JPEG并转为Base64上传
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // JPEG quality 60 on a 0–100 scale; the resulting bytes are sent as Base64 text in
                // the "file" part instead of as a binary part.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
                byte[] jpegData = bos.toByteArray();
                String byteString = Base64.getEncoder().encodeToString(jpegData);

                Map<String, RequestBody> uploadMap = new HashMap<>();
                // Every part is sent as a plain string body; the numeric ids are turned into
                // strings by concatenating them with "".
                uploadMap.put("campusId", RequestBody.create(MediaType.parse("multipart/form-data"), "" + CurrentUserInfo.get().schoolId));
                uploadMap.put("scheduleId", RequestBody.create(MediaType.parse("multipart/form-data"), "" + mScheduleId));
                uploadMap.put("comment", RequestBody.create(MediaType.parse("multipart/form-data"), input));
                uploadMap.put("file", RequestBody.create(MediaType.parse("multipart/form-data"), byteString));

                Disposable disposable = RetrofitServiceManager.getInstance().create(XunKeService.class)
                        .uploadComment(CurrentUserInfo.get().token, uploadMap)
                        .compose(ResponseTransformer.handleResult())
                        .compose(SchedulerProvider.getInstance().applySchedulers())
                        .subscribe(new Consumer<EmptyResponse>() {
                                       @Override
                                       public void accept(EmptyResponse emptyResponse) throws Exception {
                                           // The toast only shows in full screen; outside full
                                           // screen the reloaded list is the only sign of success.
                                           if(mIsInFullScreen) {
                                               ToastUtil.show("巡课记录发布成功");
                                           }

                                           //再次更新列表
                                           loadCommentList(false);
                                       }
                                   }, new Consumer<Throwable>() {
                                       @Override
                                       public void accept(Throwable throwable) throws Exception {
                                           if (throwable instanceof ApiException) {
                                               ToastUtil.apiException((ApiException) throwable);
                                           }
                                       }
                                   }
                        );

                mDisposable.add(disposable);

            }
        });

    }

    /**
     * Rebinds the class name, sections and comments to the adapter and restores the highlight.
     * Playback is started or the no-video hint is shown only on the first call, so reloads never
     * interrupt the video.
     */
    private void updateUI(boolean isFirst) {
        mTextViewClassName.setText(mClassDetailContent.subjectName);
        mAdapter.updateData(mClassDetailContent, mXunKeCommentList);
        mAdapter.updatePlayIndex(mPlaySelectIndex);

        // On the first call the player has not been started yet, so no destroyPlayer is needed
        // before startPlay, unlike in playVideoSection.
        if (isFirst) {
            if (mCurrentPlayResource == null) {
                mVideoPlayView.showNoVideo("暂时没有课程，请联系管理员!");
            } else {
                //播放
                mVideoPlayView.updateUI(mCurrentPlayResource.isLiveStream, mClassDetailContent.subjectName);
                mVideoPlayView.startPlay(mCurrentPlayResource.playUrl);
            }
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_xunke_video_class;
    }

}
