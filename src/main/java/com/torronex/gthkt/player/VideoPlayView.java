/*
 * A FrameLayout that inflates its own player layout, connects a GTMediaPlayer to the Surface of a
 * TextureView, and drives the on-screen controls from the player's callbacks. The integer
 * mPlayState decides what a play-button tap does and whether the position poller keeps going.
 * startPlay, or a play tap from idle, error or complete, builds a fresh player and loads the
 * source. onStartPlay then stores the duration, enables the seek bar and starts a 500 ms position
 * poll. A delayed handler message hides the controls five seconds after the last interaction.
 * setActivity must be called before the back, fullscreen or cover features are used, because they
 * act on that activity.
 */
package com.torronex.gthkt.player;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.torronex.gthkt.R;
import com.torronex.gthkt.util.GTLog;
import com.torronex.gthkt.util.TimeStringUtil;
import com.torronex.gthkt.view.LoadingCircleView;

import java.lang.ref.WeakReference;

public class VideoPlayView extends FrameLayout {

    /**
     * Values for mPlayState. A user action sets the waiting state before the player answers, and
     * the player callbacks set the rest. STATE_DESTROY is what stops the position poller.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_WAIT_FOR_PREPARED = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_ERROR = 4;
    private static final int STATE_COMPLETE = 5;
    private static final int STATE_DESTROY = 6;

    /**
     * Message code and delay in milliseconds for the auto-hide timer; starting or resetting the
     * timer posts WHAT_HIDE 5000 ms ahead.
     */
    private static final int WHAT_HIDE = 0;
    private static final int DELAY_TIME = 5000;

    private ImageView mImageViewCover;
    private ViewGroup mNoVideoImageViewGroup;
    private ViewGroup mNoVideoViewGroup;

    private ViewGroup mNoVideoPlayFailedViewGroup;
    private TextView mNoVideoHintTextView;
    private ImageView mImageViewPlay;
    private TextView mTextViewDuration;
    private TextView mTextViewPosition;
    private SeekBar mSeekBar;
    private ImageView mImageViewFullScreen;

    private int mPlayState = STATE_IDLE;

    /**
     * True while the user drags the seek bar, and after release until onSeekComplete; while set,
     * the poller leaves the position text and seek bar alone so they do not jump back.
     */
    private boolean mInSeek = false;
    /**
     * Duration from onStartPlay, in the same units as getCurrentPosition; it stays zero until
     * then, which turns off seeking and progress conversion.
     */
    private long mMediaDuration;

    /**
     * Kept so the play button and the refresh button can reload the same source.
     */
    private String mPlaySource;

    /**
     * Replaced on every initPlayer and set to null by destroyPlayer.
     */
    private GTMediaPlayer mPlayer;

    private TextureRenderView mTextureView;
    /**
     * Created when the texture becomes available. Whichever comes second, the surface callback or
     * initPlayer, hands it to the player, so either order works.
     */
    private Surface mSurface;
    private LoadingCircleView mLoadingView;

    private boolean mIsFullScreen = false; //是否是全屏播放
    private ViewGroup mLayoutControl; //底部控制区域
    private ViewGroup mRightBottomControl; //右下角按钮区域
    private ViewGroup mTopBarControl; //顶部栏区域
    private ViewGroup mMaskControl; // 遮罩区域

    /**
     * When true, showUIElement keeps the bars hidden and shows only the lock text and button in
     * fullscreen; error, completion and changeFullScreen clear it.
     */
    private boolean mIsScreenLock;
    private ImageView mLockButton;
    private TextView mLockText; //屏幕锁定时，屏幕中央的屏幕锁定文字框


    private TextView mVideoTitle;

    /**
     * Set through setActivity and used for orientation requests, finish() and Glide.
     */
    private FragmentActivity mActivity;
    private VideoPlayListener mVideoPlayListener;

    /**
     * 暂时禁用直播时的视频暂停和seek功能
     */
    private boolean mIsLiveStream;

    private TextView mBottomTextView;
    /**
     * Only whether this is null is read, in changeFullScreen, to decide if the bottom text
     * replaces the fullscreen button.
     */
    private View.OnClickListener mBottomClickListener;

    public VideoPlayView(@NonNull Context context) {
        super(context);
        // Every constructor ends in init(), so the child views exist whichever constructor
        // inflation uses.
        init();
    }

    public VideoPlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoPlayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public VideoPlayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Setting STATE_DESTROY here also ends the position poller at its next tick, because it
        // checks the state before it touches the player.
        super.onDetachedFromWindow();
        GTLog.log("GTMediaPlayer:onDetachedFromWindow");
        destroyPlayer();
        hideLoading();
    }

    public void destroyPlayer() {
        // The state is set before release. A play tap ignores STATE_DESTROY, so only startPlay,
        // which the refresh button calls, builds a new player afterwards.
        mPlayState = STATE_DESTROY;
        if (null != mPlayer) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void init() {
        // attachToRoot is true, so the layout's children become children of this view and the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_videoplayview, this, true);
        mImageViewCover = findViewById(R.id.imageview_cover);

        mNoVideoViewGroup = findViewById(R.id.viewgroup_no_video);
        mNoVideoImageViewGroup = findViewById(R.id.viewgroup_no_video_image);
        mNoVideoPlayFailedViewGroup = findViewById(R.id.viewgroup_no_video_play_failed);
        mNoVideoHintTextView = findViewById(R.id.textview_no_video_hint);

        mImageViewPlay = findViewById(R.id.imageview_play);
        mTextViewDuration = findViewById(R.id.textview_video_duration);
        mTextViewPosition = findViewById(R.id.textview_video_position);
        mImageViewFullScreen = findViewById(R.id.imageview_fullscreen);
        mLayoutControl = findViewById(R.id.layout_control);
        mRightBottomControl = findViewById(R.id.layout_rightbottom);
        mTopBarControl = findViewById(R.id.layout_bar);
        mMaskControl = findViewById(R.id.viewgroup_mask);
        mTextureView = findViewById(R.id.video_textureview);
        //设置VideoTexture的长宽比
        mTextureView.setAspectRatio(TextureRenderView.AR_ASPECT_FIT_PARENT);

        mLoadingView = findViewById(R.id.video_loadingview);
        mVideoTitle = findViewById(R.id.textview_video_title);

        //锁屏锁
        mLockButton = findViewById(R.id.imageview_lock);
        mLockText = findViewById(R.id.textview_lock);

        mBottomTextView = findViewById(R.id.textview_bottom_text);

        // Toggles the lock and restarts the hide timer so the bars vanish again 5 s later.
        // Unlocking brings back the bars, keeping the bottom control INVISIBLE for live streams so
        // its space stays. Locking hides every bar and shows the centered lock text.
        mLockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                resetUIElementTimer();
                if (mIsScreenLock) {
                    mIsScreenLock = false;
                    mTopBarControl.setVisibility(VISIBLE);
                    if (!mIsLiveStream) {
                        mLayoutControl.setVisibility(VISIBLE);
                    }else{
                        mLayoutControl.setVisibility(INVISIBLE);
                    }
                    mRightBottomControl.setVisibility(VISIBLE);
                    mLockText.setVisibility(GONE);
                    mLockButton.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.player_unlock_icon));
                } else {
                    mIsScreenLock = true;
                    mTopBarControl.setVisibility(GONE);
                    mLayoutControl.setVisibility(GONE);
                    mRightBottomControl.setVisibility(GONE);
                    mLockText.setVisibility(VISIBLE);
                    mLockButton.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.player_lock_icon));
                }
            }
        });

        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // A new Surface wraps the texture; if a player already exists it gets the surface
                // now, otherwise initPlayer attaches it later.
                mSurface = new Surface(surfaceTexture);
                if (mPlayer != null && mPlayer.getPlayer() != null) {
                    mPlayer.getPlayer().setSurface(mSurface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // The Surface is released and the player detached. Returning true tells
                // TextureView it may release the SurfaceTexture itself.
                mSurface.release();
                mSurface = null;
                if (mPlayer != null && mPlayer.getPlayer() != null) {
                    mPlayer.getPlayer().setSurface(null);
                }

                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });

        /**
         * 切换全屏与非全屏视频
         */
        mImageViewFullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored before any load. Only the orientation is requested here; mIsFullScreen
                // changes only through changeFullScreen.
                if(mPlayState==STATE_IDLE){
                    return;
                }
                resetUIElementTimer();
                if (!mIsFullScreen) {

                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                } else {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });

        findViewById(R.id.imageview_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // In fullscreen, back first returns to portrait. Otherwise the activity finishes
                // unless the listener vetoes through canFinishActivity.
                if (mIsFullScreen) {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    if (null != mVideoPlayListener && !mVideoPlayListener.canFinishActivity()) {
                        return;
                    }
                    mActivity.finish();
                }
            }
        });

        findViewById(R.id.imageview_no_video_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule for the back button on the no-video overlay.
                if (mIsFullScreen) {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    if (null != mVideoPlayListener && !mVideoPlayListener.canFinishActivity()) {
                        return;
                    }
                    mActivity.finish();
                }
            }
        });

        mImageViewPlay.setOnClickListener(view -> {
            // Idle, error and complete reload from scratch with a new player and show the spinner;
            // an empty source does nothing. Playing pauses and paused resumes, and onPause or
            // onPlay then updates the state. Taps while waiting for prepare, or after destroy, do
            // nothing.
            if (mPlayState == STATE_IDLE || mPlayState == STATE_ERROR || mPlayState == STATE_COMPLETE) {
                GTLog.log("GTMediaPlayer:click startPlay:" + mPlaySource);
                if (!TextUtils.isEmpty(mPlaySource)) {
                    this.initPlayer();
                    mPlayer.load(mPlaySource);

                    mPlayState = STATE_WAIT_FOR_PREPARED;
                    mLoadingView.setVisibility(VISIBLE);
                    mLoadingView.startAnim();
                }
            } else if (mPlayState == STATE_PLAYING) {
                mPlayer.pause();
            } else if (mPlayState == STATE_PAUSED) {
                mPlayer.play();
            }
        });

        mSeekBar = findViewById(R.id.seekbar);
        //支持拖拽调节功能
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mMediaDuration > 0) {
                    // Progress is treated as per-mille of the duration, matching the poller. For
                    // example, a duration of 200000 and progress 250 give a position of 50000.
                    // This runs for drags and for the poller's own setProgress.
                    long pos = mMediaDuration * progress / 1000;

                    String timeString = TimeStringUtil.timeParse(pos);
                    mTextViewPosition.setText(timeString);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                GTLog.log("SeekBar:onStartTrackingTouch");
                mInSeek = true;
                // While dragging, the hide timer is stopped so the controls do not vanish under
                // the finger.
                stopUIElementTimer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // With a seek sent, position refreshes stay off until onSeekComplete.
                mInSeek = mMediaDuration > 0;
                startUIElementTimer();

                if (mMediaDuration > 0) {
                    // Same per-mille conversion as above; the result goes to the player, and
                    // onSeekComplete ends mInSeek.
                    long pos = mMediaDuration * seekBar.getProgress() / 1000;
                    GTLog.log("SeekBar:onStartTrackingTouch:" + seekBar.getProgress() + ",pos:" + pos);
                    mPlayer.seekTo(pos);
                }
            }
        });

        // Stays disabled until onStartPlay or onPlay enables it; pause, error and completion
        // disable it again.
        mSeekBar.setEnabled(false);

        findViewById(R.id.textview_play_refresh_button).setOnClickListener(view -> {
            // Refresh on the play-failed overlay tears the player down and restarts the saved
            // source; startPlay also hides the overlay.
            destroyPlayer();
            startPlay(mPlaySource);
        });

        setOnClickListener(view -> {
            // A tap on the video area shows the controls and restarts the 5 s hide countdown.
            showUIElement();
            resetUIElementTimer();
        });
    }

    //添加onScreenClick返回监听器，方便activity参考进行更多操作
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener sees each ACTION_DOWN before any child does, and normal dispatch continues,
        // so child click handlers still work.
        if(ev.getActionMasked()==MotionEvent.ACTION_DOWN) {
            if (mVideoPlayListener != null) {
                mVideoPlayListener.onScreenClick(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void showUIElement() {
        // Unlocked, the bars are shown, with the bottom control INVISIBLE for live streams; in
        // fullscreen the mask and lock button also appear. Locked, only the lock text, lock button
        // and mask show, and only in fullscreen.
        if (!mIsScreenLock) {

            if (mIsLiveStream) {
                mLayoutControl.setVisibility(INVISIBLE);
            } else {
                mLayoutControl.setVisibility(VISIBLE);
            }
            mRightBottomControl.setVisibility(VISIBLE);
            mTopBarControl.setVisibility(VISIBLE);
            if (mIsFullScreen) {
                mMaskControl.setVisibility(VISIBLE); //全屏时，展示遮罩
                mLockButton.setVisibility(VISIBLE);
                mLockText.setVisibility(GONE);
            }
        } else {
            mLayoutControl.setVisibility(GONE);
            mTopBarControl.setVisibility(GONE);
            mRightBottomControl.setVisibility(GONE);
            if (mIsFullScreen) {
                mLockText.setVisibility(VISIBLE);
                mLockButton.setVisibility(VISIBLE);
                mMaskControl.setVisibility(VISIBLE); //全屏时，展示遮罩
            }
        }
    }

    private void hideUIElement() {
        // Hides every overlay, including the lock button and lock text, whatever the lock state.
        mLayoutControl.setVisibility(GONE);
        mRightBottomControl.setVisibility(GONE);
        mTopBarControl.setVisibility(GONE);
        mMaskControl.setVisibility(GONE);
        mLockButton.setVisibility(GONE);
        mLockText.setVisibility(GONE);
    }

    private void startUIElementTimer() {
        // Unlike resetUIElementTimer, this does not remove a pending hide message first.
        mHideHandler.sendEmptyMessageDelayed(WHAT_HIDE, DELAY_TIME);
    }

    private void stopUIElementTimer() {
        mHideHandler.removeMessages(WHAT_HIDE);
    }

    private void resetUIElementTimer() {
        mHideHandler.removeMessages(WHAT_HIDE);
        mHideHandler.sendEmptyMessageDelayed(WHAT_HIDE, DELAY_TIME);
    }

    /**
     * 用于获取activity对象进行相关操作
     */
    public void setActivity(FragmentActivity activity) {
        this.mActivity = activity;
    }

    /**
     * 设置下方文字栏
     */
    public void setBottomText(String string, View.OnClickListener bottomClickListener) {
        // A tap hides the controls and then calls the given listener. The listener is kept so that
        // changeFullScreen shows the bottom text only once one has been set.
        mBottomTextView.setText(string);
        this.mBottomClickListener = bottomClickListener;
        mBottomTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideUIElement();
                bottomClickListener.onClick(view);
            }
        });

    }

    public void setVideoPlayListener(VideoPlayListener videoPlayListener) {
        this.mVideoPlayListener = videoPlayListener;
    }

    public void updateUI(boolean isLiveStream, String videoTitle) {
        // The flag is read later by showUIElement and the lock toggle. For live streams the bottom
        // control is INVISIBLE, not GONE, and the live badge is shown.
        mIsLiveStream = isLiveStream;
        if (isLiveStream) {
            findViewById(R.id.imageview_live).setVisibility(VISIBLE);
            mLayoutControl.setVisibility(INVISIBLE);
        } else {
            mLayoutControl.setVisibility(VISIBLE);
            findViewById(R.id.imageview_live).setVisibility(GONE);
        }
        mVideoTitle.setText(videoTitle);
    }

    public void setCover(String path) {
        Log.d("AliPlayer", "VideoPlayView:setCover:" + path);
        // Glide is bound to mActivity's lifecycle, so setActivity must come first.
        Glide.with(mActivity).load(path).into(mImageViewCover);
    }

    public void showNoVideo(String hint) {
        // The no-video overlay has two variants in one container: this one shows the image and
        // hint, and showPlayFailed shows the refresh variant. startPlay hides the container again.
        mNoVideoHintTextView.setText(hint);

        mNoVideoImageViewGroup.setVisibility(VISIBLE);
        mNoVideoPlayFailedViewGroup.setVisibility(GONE);

        mNoVideoViewGroup.setVisibility(VISIBLE);
    }

    public void showPlayFailed() {
        mNoVideoImageViewGroup.setVisibility(GONE);
        mNoVideoPlayFailedViewGroup.setVisibility(VISIBLE);

        mNoVideoViewGroup.setVisibility(VISIBLE);
    }

    public TextureView getTextureView() {
        return mTextureView;
    }

    private void initPlayer() {
        // Any previous player is released first, so two loads never run at once. The existing
        // surface, if any, is attached, and the callbacks that move the state and update the UI
        // are registered.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }

        mPlayer = new GTMediaPlayer();
        if (mSurface != null && mPlayer.getPlayer() != null) {
            mPlayer.getPlayer().setSurface(mSurface);
        }

        mPlayer.addOnMediaPlayCallback(new GTMediaPlayer.OnMediaPlayCallback() {
            @Override
            public void onStartPlay(long duration) {
                GTLog.playerLog("播放开始，视频时长：" + duration + "\n");
                GTLog.log("GTMediaPlayer:onStartPlay:" + duration);
                mPlayState = STATE_PLAYING;
                // The duration is stored before the poller's first run so its per-mille division
                // has a nonzero divisor. setVideoSize lets the texture view apply the fit-parent
                // aspect ratio. run() does the first tick at once and then reposts itself.
                mMediaDuration = duration;

                hideLoading();
                String durationString = TimeStringUtil.timeParse(duration);
                mTextViewDuration.setText(durationString);
                showUIElement();

                mImageViewPlay.setImageResource(R.drawable.player_pause);
                mSeekBar.setEnabled(true);
                resetUIElementTimer();

                mTextureView.setVideoSize(mPlayer.getPlayer().getVideoWidth(), mPlayer.getPlayer().getVideoHeight());

                playPositionUpdateRunnable.run();

                if (mVideoPlayListener != null) {
                    mVideoPlayListener.onStartPlay();
                }
            }

            @Override
            public void onPlay() {
                GTLog.log("GTMediaPlayer:onPlay");
                GTLog.playerLog("播放\n");
                // Resumed: the seek bar is enabled again and the hide timer restarted.
                mPlayState = STATE_PLAYING;
                mImageViewPlay.setImageResource(R.drawable.player_pause);
                mSeekBar.setEnabled(true);

                resetUIElementTimer();
            }

            @Override
            public void onPause() {
                GTLog.log("GTMediaPlayer:onPause");
                GTLog.playerLog("暂停\n");
                // While paused, seeking is disabled, and the controls stay visible because the
                // timer is stopped before they are shown.
                mPlayState = STATE_PAUSED;
                mImageViewPlay.setImageResource(R.drawable.player_play);
                mSeekBar.setEnabled(false);

                stopUIElementTimer();
                showUIElement();
            }

            @Override
            public void onError(String errorInfo) {
                GTLog.log("GTMediaPlayer:onError");
                GTLog.playerLog("播放失败:" + errorInfo + "\n");
                hideLoading();
                // Clearing the lock lets showUIElement bring back the bars. The listener is told
                // before the failed overlay with its refresh button appears.
                mPlayState = STATE_ERROR;
                mImageViewPlay.setImageResource(R.drawable.player_play);
                mSeekBar.setEnabled(false);

                stopUIElementTimer();
                mIsScreenLock = false;

                showUIElement();

                if (mVideoPlayListener != null) {
                    mVideoPlayListener.onPlayError();
                }
                showPlayFailed();
            }

            @Override
            public void onCompletion() {
                GTLog.log("GTMediaPlayer:onCompletion");
                GTLog.playerLog("播放完成\n");
                hideLoading();
                // STATE_COMPLETE plus the play icon means the next tap takes the reload branch and
                // starts from the beginning with a new player.
                mPlayState = STATE_COMPLETE;
                mImageViewPlay.setImageResource(R.drawable.player_play);
                mSeekBar.setEnabled(false);

                stopUIElementTimer();
                mIsScreenLock = false;
                showUIElement();
                if (mVideoPlayListener != null) {
                    mVideoPlayListener.onPlayComplete();
                }
            }

            @Override
            public void onSeekComplete() {
                GTLog.log("GTMediaPlayer:onSeekCompletion");
                GTLog.log("SeekBar:onSeekCompletion");
                // Ends the freeze set in onStopTrackingTouch, so the poller updates the position
                // again.
                mInSeek = false;
            }
        });
    }

    /**
     * Always replaces the current player, even mid-playback, and hides any no-video overlay before
     * showing the spinner.
     */
    public void startPlay(String playSource) {
        GTLog.playerLog("设置播放：" + playSource + "\n");
        this.mPlaySource = playSource;
        initPlayer();
        mPlayer.load(mPlaySource);

        mNoVideoViewGroup.setVisibility(GONE);

        mPlayState = STATE_WAIT_FOR_PREPARED;
        mLoadingView.setVisibility(VISIBLE);
        mLoadingView.startAnim();
    }

    public void hideLoading() {
        mLoadingView.setVisibility(GONE);
        mLoadingView.stopAnim();
    }

    /**
     * Runs on the main thread every 500 ms until the state is STATE_DESTROY or the inner player is
     * gone, since it reposts only inside that check.
     */
    private Handler mPlayPositionUpdateHandler= new Handler();
    private Runnable playPositionUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPlayState == STATE_DESTROY) {
                return;
            }

            if (mPlayer.getPlayer() != null) {
                long position = mPlayer.getPlayer().getCurrentPosition();

                // Updates are skipped while seeking or when the position exceeds the duration. For
                // example, a position of 30000 with a duration of 120000 gives progress
                // 1000*30000/120000 = 250; the long multiply avoids int overflow.
                if (position <= mMediaDuration && !mInSeek) {

                    String timeString = TimeStringUtil.timeParse(position);
                    mTextViewPosition.setText(timeString);

                    if (mMediaDuration > 0) {
                        int progress = (int) (1000L * position / mMediaDuration);
                        mSeekBar.setProgress(progress);
                    }
                }
                if (mPlayState != STATE_DESTROY) {
                    mPlayPositionUpdateHandler.postDelayed(this, 500);
                }
            }

        }
    };

    /**
     * Called by the host after an orientation change. It clears the lock each time. Fullscreen
     * shows the title and the lock button with the unlock icon, and swaps the fullscreen button
     * for the bottom text if a bottom listener exists. Leaving fullscreen hides the title, mask,
     * lock items and bottom text. showUIElement then applies the new mode.
     */
    public void changeFullScreen(boolean isFullScreen) {
        mIsScreenLock = false;

        mIsFullScreen = isFullScreen;
        if (isFullScreen) {
            mVideoTitle.setVisibility(VISIBLE);

            mLockButton.setVisibility(VISIBLE);
            mLockButton.setImageDrawable(getContext().getDrawable(R.drawable.player_unlock_icon));

            //设置底部文字，点击事件
            if (mBottomClickListener != null) {
                mBottomTextView.setVisibility(VISIBLE);
                mImageViewFullScreen.setVisibility(GONE);
            }

        } else {
            mVideoTitle.setVisibility(GONE);
            mMaskControl.setVisibility(GONE);
            mLockButton.setVisibility(GONE);
            mLockText.setVisibility(GONE);

            mBottomTextView.setVisibility(GONE);
            mImageViewFullScreen.setVisibility(VISIBLE);
        }
        showUIElement();
    }

    /**
     * 获取当前播放视频的位置（毫秒），无播放器时返回-1
     */
    public long getCurrentPlayTime() {
        // The -1 sentinel covers both no wrapper and no inner player, for example after
        // destroyPlayer.
        if (mPlayer != null && mPlayer.getPlayer() != null) {
            return mPlayer.getPlayer().getCurrentPosition();
        }
        return -1;
    }

    /**
     * Host hooks: canFinishActivity is asked by both back buttons, and the others fire from the
     * player callbacks and from each touch down.
     */
    public interface VideoPlayListener {
        /**
         * 是否能结束Activity
         */
        boolean canFinishActivity();

        /**
         * 视频播放完成
         */
        void onPlayComplete();

        /**
         * 播放出错时调用
         */
        void onPlayError();

        /**
         * 视频开始播放时回调
         */
        void onStartPlay();

        /**
         * 视频窗口被点击
         */
        void onScreenClick(MotionEvent ev);
    }

    /**
     * Handles WHAT_HIDE by hiding the controls; the weak reference is checked before hiding.
     */
    private class HideHandler extends Handler {
        private WeakReference<VideoPlayView> mVideoPlayViewWeakReference;

        public HideHandler(VideoPlayView view) {
            mVideoPlayViewWeakReference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            VideoPlayView view = mVideoPlayViewWeakReference.get();
            if (null != view) {
                hideUIElement();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Built during field initialization with this view, before the constructor body runs init(),
     * so the timer calls in init's listeners always find it.
     */
    private HideHandler mHideHandler = new HideHandler(this);
}
