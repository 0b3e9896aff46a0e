/*
 * Base screen for class detail pages. Subclasses supply the layout id. onCreate wires up a 16:9
 * video player, a class-name label, a list and the hint overlays, then registers with EventBus.
 * onConfigurationChanged switches the player between a portrait 16:9 strip and landscape
 * fullscreen, then calls the onEnterFullScreen or onLeaveFullScreen hook. getClassStatus turns the
 * time strings in mClassDetailContent into mClassStatus, so the content must be set before it is
 * called. onDestroy undoes the EventBus registration, disposes mDisposable and clears the static
 * log view reference.
 */
package com.torronex.gthkt.classcontentui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torronex.gthkt.R;
import com.torronex.gthkt.model.ClassContent;
import com.torronex.gthkt.model.ClassStatus;
import com.torronex.gthkt.player.VideoPlayView;
import com.torronex.gthkt.util.GTLog;
import com.torronex.gthkt.util.StatusBarUtil;
import com.torronex.gthkt.util.SystemUtil;
import com.torronex.gthkt.util.UiUtils;
import com.torronex.gthkt.view.HintViewsHelper;

import io.reactivex.disposables.CompositeDisposable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public abstract class ClassDetailBaseActivity extends AppCompatActivity {
    protected VideoPlayView mVideoPlayView;
    /**
     * Disposed in onDestroy; in RxJava, anything added after that point is disposed at once.
     */
    protected CompositeDisposable mDisposable = new CompositeDisposable();
    protected ClassContent mClassDetailContent;
    protected ClassStatus mClassStatus;
    protected TextView mTextViewClassName;
    protected RecyclerView mRecyclerView;
    /**
     * Parses expireTime, which must include seconds; mClassDateFormat parses the date plus the
     * start or end time to the minute.
     */
    protected SimpleDateFormat mExpireDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    protected SimpleDateFormat mClassDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    protected HintViewsHelper mHintViewHelper = new HintViewsHelper();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, which look up views in this layout.
        setContentView(getContentViewId());
        // EventBus rejects a subscriber whose class hierarchy has no @Subscribe method, so the
        // concrete subclass needs one.
        EventBus.getDefault().register(this);
        mVideoPlayView = findViewById(R.id.videoplayview);
        // The cast requires the player's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mVideoPlayView.getLayoutParams();
        // The 16:9 height uses integer division, so a width of 1080 gives 1080*9/16 = 607.
        layoutParams.height = UiUtils.getScreenWidth() * 9 / 16;
        mVideoPlayView.setActivity(this);
        mTextViewClassName = findViewById(R.id.textview_class_name);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.black), 0);
        int vis = getWindow().getDecorView().getSystemUiVisibility();
        vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;//清除浅色状态栏标志，状态栏使用白色字体
        getWindow().getDecorView().setSystemUiVisibility(vis);
        mRecyclerView = findViewById(R.id.recyclerview);
        mHintViewHelper.addLoading(mRecyclerView.getRootView())
                .addNoNetworkView(mRecyclerView.getRootView())
                .addNoPermission(mRecyclerView.getRootView(), "播放视频");
        if (GTLog.sPlayerLogMode) {
            mHintViewHelper.addPlayerLogView(mRecyclerView.getRootView());
            mHintViewHelper.showView(HintViewsHelper.VIEW_PLAYER_LOG);
        } else {
            mHintViewHelper.showView(HintViewsHelper.VIEW_LOADING);
        }
        GTLog.playerLogView = HintViewsHelper.sLogView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mDisposable.dispose();
        GTLog.playerLogView = null;//避免内存泄漏
    }

    abstract protected int getContentViewId();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);//监测屏幕的方向改变
        // Orientation is read from the resources' current configuration, not from newConfig; any
        // orientation other than portrait or landscape changes nothing.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mVideoPlayView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            mVideoPlayView.changeFullScreen(false);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mVideoPlayView.getLayoutParams();
            layoutParams.height = UiUtils.getScreenWidth() * 9 / 16;
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            onLeaveFullScreen();
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            //特殊机型不采用隐藏状态栏的全屏方式
            if (!SystemUtil.isStrangePhone()) {
                // On phones flagged by SystemUtil.isStrangePhone the status bar stays visible, but
                // the player is still stretched to MATCH_PARENT in both directions.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mVideoPlayView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mVideoPlayView.getLayoutParams();
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            mVideoPlayView.changeFullScreen(true);
            onEnterFullScreen();
        }
    }

    protected void onEnterFullScreen() {
        //子类可根据需要自行重写需要的逻辑
    }

    protected void onLeaveFullScreen() {
        //子类可根据需要自行重写需要的逻辑
    }

    /**
     * Precondition: mClassDetailContent is set. Any failure, including a null content object or a
     * null string, is caught and leaves a null date, which gives CLASS_UNDEFINED.
     */
    protected void getClassStatus() {
        Date expireDate = null;
        Date classStartDate = null;
        Date classEndDate = null;
        try {
            expireDate = mExpireDateFormat.parse(mClassDetailContent.expireTime);
        } catch (Throwable t) {
            expireDate = null;
        }
        try {
            // Joins the date and the time with a space to match the yyyy-MM-dd HH:mm pattern; if
            // either parse fails, both dates become null.
            classStartDate = mClassDateFormat.parse(mClassDetailContent.date + " " + mClassDetailContent.timeStart);
            classEndDate = mClassDateFormat.parse(mClassDetailContent.date + " " + mClassDetailContent.timeEnd);
        } catch (Throwable t) {
            classStartDate = null;
            classEndDate = null;
        }
        // The end date matters only here: it must parse, but it is never compared with now, so a
        // time past the end but before expiry still counts as in progress.
        if (expireDate == null || classStartDate == null || classEndDate == null) {
            mClassStatus = ClassStatus.CLASS_UNDEFINED;
        } else {
            Date now = Calendar.getInstance(Locale.CHINA).getTime();
            // Expiry is checked first, so it wins over the start check; now comes from the device
            // clock.
            if (now.after(expireDate)) {
                mClassStatus = ClassStatus.CLASS_EXPIRED;
            } else if (now.before(classStartDate)) {
                mClassStatus = ClassStatus.CLASS_NOT_START;
            } else {
                mClassStatus = ClassStatus.CLASS_IN_PROGRESS;
            }
        }
    }
}
