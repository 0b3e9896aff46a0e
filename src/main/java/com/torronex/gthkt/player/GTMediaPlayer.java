/*
 * Wraps an IjkMediaPlayer and forwards its events to every registered OnMediaPlayCallback. load
 * sets the data source and prepares asynchronously; when preparation finishes, callbacks receive
 * the duration and playback starts without a call to play. On completion the player is released
 * and set to null. After that, play, pause, stop, seekTo and release do nothing, because each of
 * them checks for null.
 */
package com.torronex.gthkt.player;

import android.text.TextUtils;

import com.torronex.gthkt.util.GTLog;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class GTMediaPlayer {

    public interface OnMediaPlayCallback {
        void onStartPlay(long duration);

        void onPlay();

        void onPause();

        void onCompletion();

        void onSeekComplete();

        void onError(String errorInfo);
    }

    /**
     * Callbacks are notified in the order they were added, and the shown code has no way to remove
     * one.
     */
    private List<OnMediaPlayCallback> mMediaPlayCallbackList = new ArrayList<>();
    private IjkMediaPlayer mPlayer;
    private Disposable mDisposable;

    public void addOnMediaPlayCallback(OnMediaPlayCallback callback) {
        mMediaPlayCallbackList.add(callback);
    }

    public GTMediaPlayer() {
        mPlayer = new IjkMediaPlayer();
        mPlayer.setScreenOnWhilePlaying(true);
        // Set before any data source is loaded, so every later seekTo uses accurate seeking.
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        // Callbacks receive the error as the text "what,extra", for example "-10000,0", and the
        // player is stopped after they run.
        mPlayer.setOnErrorListener((player, what, extra) -> {
            GTLog.log("GTMediaPlayer:Callback:onError:" + what + ":" + extra);
            for (OnMediaPlayCallback mediaPlayCallback : mMediaPlayCallbackList) {
                mediaPlayCallback.onError(what + "," + extra);
            }
            mPlayer.stop();
            return false;
        });
        // Callbacks get the duration before start is called, so they can set up progress displays
        // before the first frame plays.
        mPlayer.setOnPreparedListener((iMediaPlayer) -> {
            GTLog.log("GTMediaPlayer:Callback:onPrepared, duration:" + mPlayer.getDuration());
            for (OnMediaPlayCallback callback : mMediaPlayCallbackList) {
                callback.onStartPlay(mPlayer.getDuration());
            }
            mPlayer.start();
        });
        mPlayer.setOnCompletionListener((iMediaPlayer) -> {
            GTLog.log("GTMediaPlayer:Callback:onCompletion");
            // The player is released before the callbacks run, so from inside onCompletion
            // getPlayer already returns null.
            release();
            for (OnMediaPlayCallback callback : mMediaPlayCallbackList) {
                callback.onCompletion();
            }
        });
        mPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                GTLog.log("GTMediaPlayer:Callback:onInfo:" + what + ";" + extra);
                // Info events are only logged, and they are never forwarded to callbacks.
                GTLog.playerLog("Player onInfo:" + what + ";" + extra + "\n");
                return false;
            }
        });
        mPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer iMediaPlayer) {
                GTLog.log("GTMediaPlayer:Callback:onSeekComplete");
                for (OnMediaPlayCallback callback : mMediaPlayCallbackList) {
                    callback.onSeekComplete();
                }
            }
        });
    }

    public IMediaPlayer getPlayer() {
        return mPlayer;
    }

    public void load(String url) {
        startPlay(url);
    }

    /**
     * A null or empty source is ignored, with no callback and no preparation.
     */
    private void startPlay(String playsource) {
        if (!TextUtils.isEmpty(playsource)) {
            GTLog.log("GTMediaPlayer:startPlay:" + playsource);
            try {
                mPlayer.setDataSource(playsource);
            } catch (IOException e) {
                GTLog.log("GTMediaPlayer:startPlay:IOException:" + e.getMessage());
                for (OnMediaPlayCallback callback : mMediaPlayCallbackList) {
                    callback.onError(e.getMessage());
                }
                return;
            }
            mPlayer.prepareAsync();
        }
    }

    /**
     * Callbacks get onPlay even when the player has already been released.
     */
    public void play() {
        for (OnMediaPlayCallback mediaPlayCallback : mMediaPlayCallbackList) {
            mediaPlayCallback.onPlay();
        }
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    public void pause() {
        for (OnMediaPlayCallback mediaPlayCallback : mMediaPlayCallbackList) {
            mediaPlayCallback.onPause();
        }
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    public void stop() {
        GTLog.log("GTMediaPlayer:stop");
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    /**
     * The seek runs asynchronously, and callbacks learn that it finished through onSeekComplete.
     */
    public void seekTo(long time) {
        GTLog.log("GTMediaPlayer:seekTo:" + time);
        if (mPlayer != null) {
            mPlayer.seekTo(time);
        }
    }

    /**
     * The surface is detached before release. Setting the player to null lets repeated calls
     * return at once.
     */
    public void release() {
        if (mPlayer == null) {
            return;
        }
        mPlayer.setSurface(null);
        mPlayer.release();
        mPlayer = null;
    }
}
