/*
 * Startup screen that fetches the startup config, retrying every 2 seconds until it arrives. It
 * then either runs the upgrade check directly, or first shows the consent dialog if consent was
 * never given. After the upgrade check it verifies the stored login and opens the main screen or
 * the login screen. The config goes into StartupConfigHolder.sInstance, which StartAgreeDialog and
 * UpgradeChecker read, so both may run only after a successful fetch. Each subscription is added
 * to mDisposable from BaseActivity.
 */
package com.torronex.gthkt.activity.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.torronex.gthkt.R;
import com.torronex.gthkt.activity.BaseActivity;
import com.torronex.gthkt.activity.login.LoginActivity;
import com.torronex.gthkt.activity.main.MainActivity;
import com.torronex.gthkt.network.ResponseTransformer;
import com.torronex.gthkt.network.RetrofitServiceManager;
import com.torronex.gthkt.network.SchedulerProvider;
import com.torronex.gthkt.network.StartUpRetrofitServiceManager;
import com.torronex.gthkt.network.startup.StartUpConfigService;
import com.torronex.gthkt.network.startup.StartupConfigHolder;
import com.torronex.gthkt.network.user.CurrentUserInfo;
import com.torronex.gthkt.network.user.LoginResponse;
import com.torronex.gthkt.network.user.UserService;
import com.torronex.gthkt.preference.GlobalUrl;
import com.torronex.gthkt.preference.PrefMMKV;
import com.torronex.gthkt.util.StatusBarUtil;
import com.torronex.gthkt.util.ToastUtil;
import com.torronex.gthkt.util.UiUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class SplashActivity extends BaseActivity {

    /**
     * Built while the activity is constructed on the main thread, so posted retries run there.
     */
    private Handler mMainHandler = new Handler();
    /**
     * Set on the first failure, so the toast shows once even though retries repeat every 2
     * seconds.
     */
    private boolean mHasShowError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        UiUtils.getScreenWidth();
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getStartUpConfig();//获取启动配置
        showClearLoading();
    }

    /**
     * The stored session is used only if all four values are present, with a school ID other than
     * -1; otherwise it goes straight to login with no request. The stored host is set as the API
     * host before the check request is built.
     */
    final void userLoginCheck() {
        String token = PrefMMKV.get().getString("user_token", null);
        int schoolId = PrefMMKV.get().getInt("user_school_id", -1);
        String schoolName = PrefMMKV.get().getString("user_school_name", null);
        String httpHost = PrefMMKV.get().getString("http_host", null);
        if (!TextUtils.isEmpty(token) && schoolId != -1 && !TextUtils.isEmpty(schoolName) && !TextUtils.isEmpty(httpHost)) {
            GlobalUrl.setApiUrlHost(httpHost);
            Disposable disposable = RetrofitServiceManager.getInstance().create(UserService.class).
                    userLoginCheck(token).
                    compose(ResponseTransformer.handleResult()).
                    compose(SchedulerProvider.getInstance().applySchedulers()).
                    subscribe(new Consumer<LoginResponse>() {
                        @Override
                        public void accept(LoginResponse data) {
                            hideLoading();
                            // The response fills the user info, then the stored school ID and name
                            // are put on it, and the returned token replaces the stored one for
                            // the next start.
                            CurrentUserInfo.get().update(data);
                            CurrentUserInfo.get().schoolId = schoolId;
                            CurrentUserInfo.get().schoolName = schoolName;
                            PrefMMKV.get().putString("user_token", data.token);
                            jumpToMain();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // Any error goes to login, whether a network failure or an error that
                            // handleResult raises from the response.
                            hideLoading();
                            jumpToLogin();
                        }
                    });
            mDisposable.add(disposable);
        } else {
            hideLoading();
            jumpToLogin();
        }
    }

    /**
     * On failure the request is sent again 2000 ms later with no limit, and each attempt adds
     * another disposable; the loading view stays up meanwhile.
     */
    final void getStartUpConfig() {
        Disposable disposable = StartUpRetrofitServiceManager.getInstance().create(StartUpConfigService.class).
                getConfig().
                compose(ResponseTransformer.handleResult()).
                compose(SchedulerProvider.getInstance().applySchedulers()).
                subscribe(response -> {
                    StartupConfigHolder.sInstance = response;
                    boolean agreePact = PrefMMKV.get().getBoolean("start_agree", false);
                    // Both branches end in the upgrade check and then the login check, so the
                    // config must already be stored above.
                    if (agreePact) {//已经同意过
                        UpgradeChecker.checkNeedUpgrade(SplashActivity.this, new UpgradeChecker.Callback() {
                            @Override
                            public void upgradeFinish(boolean cancel) {
                                // The cancel flag is ignored: the login check runs whether or not
                                // an upgrade was offered and declined.
                                userLoginCheck();
                            }
                        });
                    } else {//需要询问
                        // The loading view is hidden first so the consent dialog is not covered.
                        hideLoading();
                        new StartAgreeDialog(new StartAgreeDialog.ClickListener() {
                            @Override
                            public void onClickCancel() {
                                // Declining the agreement closes the screen without going any
                                // further.
                                finish();
                            }

                            @Override
                            public void onClickOK() {
                                // Consent is saved before going on, so later starts skip the
                                // dialog.
                                PrefMMKV.get().putBoolean("start_agree", true);
                                UpgradeChecker.checkNeedUpgrade(SplashActivity.this, new UpgradeChecker.Callback() {
                                    @Override
                                    public void upgradeFinish(boolean cancel) {
                                        userLoginCheck();
                                    }
                                });
                            }
                        }).showDialog(getSupportFragmentManager());
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        mMainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getStartUpConfig();
                            }
                        }, 2000);
                        if (!mHasShowError) {
                            mHasShowError = true;
                            ToastUtil.show("网络连接失败，请检查网络配置");
                        }
                    }
                });
        mDisposable.add(disposable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the startup config retry that a failed request posted.
        mMainHandler.removeCallbacksAndMessages(null);
    }

    private void jumpToLogin() {
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task first, so Back from the next screen does not
        // return to the splash.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void jumpToMain() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.white;
    }

}
