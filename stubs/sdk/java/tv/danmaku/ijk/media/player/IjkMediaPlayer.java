/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer, whose native decoder and
 * renderer cannot load here. A plain player that decodes and renders nothing: it takes the data
 * source and surface, reports prepared with a 1280x720 video of 10 minutes, counts the position
 * up from the elapsed time while started, pauses, seeks and completes at the end, through the
 * listeners set on it. Listeners are called on the main looper.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static final int VIDEO_WIDTH = 1280;
    private static final int VIDEO_HEIGHT = 720;
    private static final long DURATION = 10 * 60 * 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;

    private String mDataSource;
    private boolean mPrepared;
    private boolean mStarted;
    private boolean mReleased;
    /**
     * Position while not started; while started the position is counted from mStartTime.
     */
    private long mPosition;
    private long mStartTime;

    private final Runnable mCompletionRunnable = () -> {
        mPosition = DURATION;
        mStarted = false;
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(this);
        }
    };

    /**
     * Ignores every option, unlike ijkplayer, which passes each one on to its native player.
     */
    public void setOption(int category, String name, long value) {
    }

    @Override
    public void setDataSource(String path) throws IOException {
        mDataSource = path;
    }

    /**
     * Unlike ijkplayer, this opens and probes nothing. It only marks the player prepared on a
     * later main-looper turn, and only if a data source was set and release was not called.
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        mHandler.post(() -> {
            if (mReleased || mDataSource == null) {
                return;
            }
            mPrepared = true;
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(this);
            }
        });
    }

    @Override
    public void start() throws IllegalStateException {
        if (!mPrepared || mStarted || mReleased) {
            return;
        }
        mStarted = true;
        mStartTime = SystemClock.uptimeMillis() - mPosition;
        mHandler.postDelayed(mCompletionRunnable, DURATION - mPosition);
    }

    @Override
    public void pause() throws IllegalStateException {
        if (!mStarted) {
            return;
        }
        mPosition = getCurrentPosition();
        mStarted = false;
        mHandler.removeCallbacks(mCompletionRunnable);
    }

    @Override
    public void stop() throws IllegalStateException {
        pause();
        mPrepared = false;
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        if (!mPrepared) {
            return;
        }
        boolean started = mStarted;
        pause();
        mPosition = Math.max(0, Math.min(msec, DURATION));
        if (started) {
            start();
        }
        mHandler.post(() -> {
            if (!mReleased && mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(this);
            }
        });
    }

    @Override
    public void release() {
        mReleased = true;
        mStarted = false;
        mPrepared = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setSurface(Surface surface) {
        // renders nothing
    }

    /**
     * Ignored in this stub. ijkplayer instead keeps the screen on while playing, through the
     * surface holder it was given.
     */
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public int getVideoWidth() {
        return mPrepared ? VIDEO_WIDTH : 0;
    }

    @Override
    public int getVideoHeight() {
        return mPrepared ? VIDEO_HEIGHT : 0;
    }

    @Override
    public long getCurrentPosition() {
        if (mStarted) {
            return Math.min(SystemClock.uptimeMillis() - mStartTime, DURATION);
        }
        return mPosition;
    }

    @Override
    public long getDuration() {
        return mPrepared ? DURATION : 0;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        // never fails
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        // reports no info
    }
}
