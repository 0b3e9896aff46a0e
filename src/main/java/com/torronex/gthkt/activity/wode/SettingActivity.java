/*
 * Shows a settings screen with a back row that closes it and an account row that opens
 * UnregisterAccountDialog. The dialog's cancel callback sends the user-disable request with the
 * current user's token. The reply goes through ResponseTransformer.handleResult and the shared
 * schedulers; on success the login screen opens and this activity finishes. The dialog's OK
 * callback does nothing.
 */
package com.torronex.gthkt.activity.wode;

import android.os.Bundle;

import com.torronex.gthkt.R;
import com.torronex.gthkt.activity.BaseActivity;
import com.torronex.gthkt.activity.login.LoginActivity;
import com.torronex.gthkt.network.ApiException;
import com.torronex.gthkt.network.ResponseTransformer;
import com.torronex.gthkt.network.RetrofitServiceManager;
import com.torronex.gthkt.network.SchedulerProvider;
import com.torronex.gthkt.network.user.CurrentUserInfo;
import com.torronex.gthkt.network.user.UserService;
import com.torronex.gthkt.util.ToastUtil;

public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initBackView();

        findViewById(R.id.viewgroup_back).setOnClickListener(view -> finish());

        findViewById(R.id.viewgroup_unregister_account).setOnClickListener(view -> {
            // A new dialog is built on each tap. Its anonymous listener holds this activity, which
            // lets the success branch start login and finish it.
            UnregisterAccountDialog dialog = new UnregisterAccountDialog(new UnregisterAccountDialog.ClickListener() {
                @Override
                public void onClickCancel() {
                    // Runs when the dialog's cancel button is tapped. Only after the disable
                    // request succeeds does the app jump to login; a failure is shown and settings
                    // stay open.
                    RetrofitServiceManager.getInstance()
                            .create(UserService.class)
                            .userDisable(CurrentUserInfo.get().token)
                            .compose(ResponseTransformer.handleResult())
                            .compose(SchedulerProvider.getInstance().applySchedulers())
                            .subscribe(response -> {
                                // 注销账号成功
                                // 跳转到登录页
                                LoginActivity.jump(SettingActivity.this);
                                // Finishing after the jump takes settings off the back stack, so
                                // pressing back from login does not return here.
                                finish();
                            }, e -> {
                                // Only ApiException errors get a toast; any other error type, such
                                // as a network failure, ends the chain without a message.
                                if (e instanceof ApiException) {
                                    ToastUtil.apiException((ApiException) e);
                                }
                            });
                }
                // Nothing happens on OK beyond closing, because the dialog dismisses itself after
                // calling either callback.
                @Override
                public void onClickOK() {

                }
            });
            dialog.showDialog(getSupportFragmentManager());
        });
    }

    @Override
    protected int getStatusBarColor() {
        // Returns a colour resource id, not a colour value, for BaseActivity to use.
        return R.color.white;
    }
}
