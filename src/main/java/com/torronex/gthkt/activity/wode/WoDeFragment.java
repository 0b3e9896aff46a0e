/*
 * Builds a page showing the current user's name and phone, read from CurrentUserInfo when the view
 * is created. Three rows post a ChooseTabEvent on the default EventBus with tab index 0, 1 or 2.
 * The logout row opens the login screen, and the settings icon starts SettingActivity. The two
 * agreement links open WebViewActivity with URLs taken from StartupConfigHolder. Six avatar taps
 * within one 20-second window turn on GTLog's player log mode. The header is made taller by the
 * status bar height, so its 44 dp content sits below the bar.
 */
package com.torronex.gthkt.activity.wode;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torronex.gthkt.R;
import com.torronex.gthkt.activity.login.LoginActivity;
import com.torronex.gthkt.activity.main.ChooseTabEvent;
import com.torronex.gthkt.network.startup.StartupConfigHolder;
import com.torronex.gthkt.network.user.CurrentUserInfo;
import com.torronex.gthkt.util.GTLog;
import com.torronex.gthkt.util.ToastUtil;
import com.torronex.gthkt.util.UiUtils;
import com.torronex.gthkt.webview.WebViewActivity;

import org.greenrobot.eventbus.EventBus;

public class WoDeFragment extends Fragment {
    /**
     * -1 means no tap window has started; otherwise this is the start time, in milliseconds, of
     * the current 20-second window.
     */
    private long mLastClickTime = -1;
    /**
     * Counts avatar taps since that window started; it keeps growing past 6 until a new window
     * begins.
     */
    private int mImageClickCount;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wode, container, false);

        view.findViewById(R.id.viewgroup_tingke).setOnClickListener(v -> {
            // 发送event
            ChooseTabEvent event = new ChooseTabEvent();
            event.tabIndex = 0;
            EventBus.getDefault().post(event);
        });

        view.findViewById(R.id.viewgroup_pingke).setOnClickListener(v -> {
            // 发送event
            ChooseTabEvent event = new ChooseTabEvent();
            event.tabIndex = 1;
            EventBus.getDefault().post(event);
        });

        view.findViewById(R.id.viewgroup_xunke).setOnClickListener(v -> {
            // 发送event
            ChooseTabEvent event = new ChooseTabEvent();
            event.tabIndex = 2;
            EventBus.getDefault().post(event);
        });

        view.findViewById(R.id.textview_logout).setOnClickListener(v -> {
            LoginActivity.jump(getActivity());
        });

        TextView nameTextView = view.findViewById(R.id.textview_user_name);
        // Read only once per view creation, so a changed name or phone appears only after the view
        // is rebuilt.
        nameTextView.setText(CurrentUserInfo.get().name);
        TextView phoneTextView = view.findViewById(R.id.textview_user_phone);
        phoneTextView.setText(CurrentUserInfo.get().phone);

        TextView tvUserAgreement = view.findViewById(R.id.tvUserAgreement);
        TextView tvPrivacyAgreement = view.findViewById(R.id.tvPrivacyAgreement);
        tvUserAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvPrivacyAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The URL is read at tap time, so the link uses whatever startup config is loaded then.
        tvUserAgreement.setOnClickListener(v -> WebViewActivity.jump(getActivity(), StartupConfigHolder.sInstance.pact.userAgreement, "用户协议", false));
        tvPrivacyAgreement.setOnClickListener(v -> WebViewActivity.jump(getActivity(), StartupConfigHolder.sInstance.pact.privacyPolicy, "隐私协议", false));

        // Only the count is reset when the view is rebuilt; mLastClickTime persists, so a window
        // started earlier can still be running.
        mImageClickCount = 0;
        view.findViewById(R.id.imageview_user_avatar).setOnClickListener(v -> {
            if (mLastClickTime == -1) {
                mLastClickTime = System.currentTimeMillis();
                mImageClickCount = 0;
            } else if (System.currentTimeMillis() - mLastClickTime >= 20 * 1000) {
                mLastClickTime = System.currentTimeMillis();
                mImageClickCount = 0;
            }

            mImageClickCount ++;
            if (mImageClickCount >= 6) {
                // The flag check stops taps after the sixth from entering log mode again or
                // repeating the toast.
                if (!GTLog.sPlayerLogMode) {
                    GTLog.enterLogMode();
                    ToastUtil.show("已经进入播放日式模式，重启app可退出日志模式");
                }
            }
        });

        int statusBarHeight = UiUtils.getStatusBarHeight();
        // 设置 header 的高度
        int headerHeight = UiUtils.dip2px(44);
        View header = view.findViewById(R.id.wode_fragment_header);
        ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
        // The LayoutParams object is changed in place before the view is returned, so the first
        // layout pass already uses the new height.
        layoutParams.height = statusBarHeight + headerHeight;

        view.findViewById(R.id.imageview_setting).setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        });

        return view;
    }
}
