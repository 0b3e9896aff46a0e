/*
 * Keeps up to six hint views in one array, indexed by the VIEW_ constants, and shows at most one
 * of them at a time. The add methods look each view up in a root view, store it in its slot, and
 * return this so calls can be chained. Only registered slots take part. showView makes one slot
 * visible and hides every other registered slot, and hideView hides a single slot.
 * handleNetworkRequestError chooses a slot from an ApiException's code. The loading slot must be a
 * LoadingView, which is started and stopped along with its visibility.
 */
package com.torronex.gthkt.view;

import android.view.View;
import android.widget.TextView;

import com.torronex.gthkt.R;
import com.torronex.gthkt.network.ApiException;
import com.torronex.gthkt.network.CustomException;
import com.torronex.gthkt.util.ToastUtil;

/**
 * @Description: 需要显示无权限、无课表、无网络、正常播放日志、加载框
 *
 */

public class HintViewsHelper {
    /**
     * Sets the array's size; the six constants 0 to 5 index it.
     */
    public static final int VIEW_COUNT = 6;

    /**
     * 0:无权限
     */
    public static final int VIEW_NO_PERMISSION = 0;

    /**
     * 1:无网络
     */
    public static final int VIEW_NO_NETWORK = 1;

    /**
     * 2:无课表
     */
    public static final int VIEW_NO_KEBIAO = 2;

    /**
     * 3:加载框
     */
    public static final int VIEW_LOADING = 3;

    /**
     * 4:无课可上
     */
    public static final int VIEW_NO_CLASS = 4;

    /**
     * 5:日志
     */
    public static final int VIEW_PLAYER_LOG = 5;

    /**
     * 0:无权限，1:无网络，2:无课表，3:加载框，4:无课可上，5:日志
     */
    private View[] mViewArray = new View[VIEW_COUNT];

    /**
     * Static, so it is shared by every instance, and each addPlayerLogView call replaces it.
     */
    public static TextView sLogView;


    public HintViewsHelper addLoading(View rootView) {
        mViewArray[VIEW_LOADING] = rootView.findViewById(R.id.view_loading);
        return this;
    }

    /**
     * 无权限
     */
    public HintViewsHelper addNoPermission(View rootView, String permissionText) {
        // The view with this id must be a NoPermissionView; its text is set before it is
        // registered.
        NoPermissionView noPermissionView = rootView.findViewById(R.id.view_no_permission);
        noPermissionView.setPermissionText(permissionText);
        mViewArray[VIEW_NO_PERMISSION] = noPermissionView;
        return this;
    }

    /**
     * 无课可上
     */
    public HintViewsHelper addNoClassView(View rootView) {
        mViewArray[VIEW_NO_CLASS] = rootView.findViewById(R.id.view_no_class);
        return this;
    }


    /**
     * 网络异常
     */
    public HintViewsHelper addNoNetworkView(View rootView) {
        mViewArray[VIEW_NO_NETWORK] = rootView.findViewById(R.id.view_no_network);
        return this;
    }

    /**
     * 没课表
     */
    public HintViewsHelper addNoKeBiaoView(View rootView) {
        mViewArray[VIEW_NO_KEBIAO] = rootView.findViewById(R.id.view_no_kebiao);
        return this;
    }

    /**
     * 播放日志
     */
    public HintViewsHelper addPlayerLogView(View rootView) {
        mViewArray[VIEW_PLAYER_LOG] = rootView.findViewById(R.id.view_player_log);
        sLogView = rootView.findViewById(R.id.textview_log);
        return this;
    }

    public void handleNetworkRequestError(final ApiException apiException) {
        // A code of 10403 shows the no-permission view, and a network error shows the no-network
        // view. Any other code tries the no-kebiao view, then the no-class view. Only when neither
        // of those is registered does it fall back to the no-network view and a toast.
        if (apiException.code == 10403) {
            showView(VIEW_NO_PERMISSION);
        } else if (apiException.code == CustomException.NETWORK_ERROR) {
            showView(VIEW_NO_NETWORK);
        } else {
            if (showView(VIEW_NO_KEBIAO)) {
                return;
            } else if (showView(VIEW_NO_CLASS)) {
                return;
            }
            showView(VIEW_NO_NETWORK);
            ToastUtil.apiException(apiException);
        }
    }

    public boolean showView(int type) {
        boolean result = false;
        // Registered slots other than type are hidden even when type itself is not registered. In
        // that case every view ends up hidden and the method returns false.
        for (int i = 0; i < VIEW_COUNT; i++) {
            if (null != mViewArray[i]) {
                if (i == type) {
                    mViewArray[i].setVisibility(View.VISIBLE);
                    // The loading slot is cast to LoadingView, so whatever view addLoading
                    // registered must be one.
                    if (type == VIEW_LOADING) {
                        ((LoadingView) mViewArray[type]).start();
                    }
                    result = true;
                } else {
                    mViewArray[i].setVisibility(View.GONE);
                }
            }
        }
        // True only when the requested slot was registered and made visible.
        return result;
    }

    public void hideView(int type) {
        if (null != mViewArray[type]) {
            // Only this slot changes; the others keep their current visibility.
            mViewArray[type].setVisibility(View.GONE);
            if (type == VIEW_LOADING) {
                ((LoadingView) mViewArray[type]).stop();
            }
        }
    }
}
