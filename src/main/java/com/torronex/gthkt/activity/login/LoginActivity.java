/*
 * Lets a user pick a school connection, enter a phone number and a one-time code, and log in. In
 * onCreate each school from the startup config becomes one entry per non-empty host, global first
 * and then local. The entries are kept in parallel lists that all share the same index. Picking an
 * entry, which happens on its own when there is exactly one, stores that host and records the
 * school's id, name and network type. The verify button starts a 60-second countdown and requests
 * a code. Login stays disabled until the phone, the code and a school are all set; a successful
 * login saves the user data and opens MainActivity in a fresh task.
 */
package com.torronex.gthkt.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torronex.gthkt.R;
import com.torronex.gthkt.activity.BaseActivity;
import com.torronex.gthkt.activity.main.MainActivity;
import com.torronex.gthkt.network.ApiException;
import com.torronex.gthkt.network.EmptyResponse;
import com.torronex.gthkt.network.ResponseTransformer;
import com.torronex.gthkt.network.RetrofitServiceManager;
import com.torronex.gthkt.network.SchedulerProvider;
import com.torronex.gthkt.network.startup.StartupConfig;
import com.torronex.gthkt.network.startup.StartupConfigHolder;
import com.torronex.gthkt.network.user.CurrentUserInfo;
import com.torronex.gthkt.network.user.LoginResponse;
import com.torronex.gthkt.network.user.UserService;
import com.torronex.gthkt.preference.GlobalUrl;
import com.torronex.gthkt.preference.PrefMMKV;
import com.torronex.gthkt.util.ToastUtil;
import com.torronex.gthkt.util.UiUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity {
    /**
     * -1 means no entry is chosen yet; checkLoginButton keeps login disabled while it holds.
     */
    private int mSchoolIndex = -1;
    /**
     * These four lists, together with the local schoolName list in onCreate, are filled together,
     * so one index refers to the same entry in each.
     */
    private List<Integer> mSchoolIds = new ArrayList<>();
    private List<Integer> mSchoolNetworkTypes = new ArrayList<>();
    private List<String> mSchoolHosts = new ArrayList<>();
    private List<String> mSchoolNames = new ArrayList<>();
    private int mSchoolId;
    private int mSchoolNetworkType;
    private String mSchoolName;

    private EditText mEditTextPhone;
    private EditText mEditTextCode;
    private TextView mTextViewVerify;
    private TextView mTextViewLogin;
    private CountDownTimer mCodeCountDownTimer;

    public static void jump(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        //清掉activity栈
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Plain school names without the network suffix, parallel to mSchoolNames; this plain name
        // is what gets saved on login.
        List<String> schoolName = new ArrayList<>();
        // A school with both hosts gives two entries. For example, school A with both hosts and
        // school B with only a local host give names [A global, A local, B local], ids [A, A, B]
        // and network types [1, 0, 0].
        if (StartupConfigHolder.sInstance.school != null && StartupConfigHolder.sInstance.school.size() > 0) {
            for (int i = 0; i < StartupConfigHolder.sInstance.school.size(); i++) {
                StartupConfig.School school = StartupConfigHolder.sInstance.school.get(i);
                if (!TextUtils.isEmpty(school.global)) {
                    mSchoolIds.add(school.id);
                    // 1: external network
                    mSchoolNetworkTypes.add(1);
                    schoolName.add(school.name);
                    mSchoolHosts.add(school.global);
                    mSchoolNames.add(school.name + "（外网）");
                }
                if (!TextUtils.isEmpty(school.local)) {
                    mSchoolIds.add(school.id);
                    // 0: intranet
                    mSchoolNetworkTypes.add(0);
                    schoolName.add(school.name);
                    mSchoolHosts.add(school.local);
                    mSchoolNames.add(school.name + "（内网）");
                }
            }
        }

        TextView textViewSchoolName = findViewById(R.id.textview_school_name);
        // Only a single entry is chosen automatically; with zero or several entries the label
        // keeps its layout text until the user picks one.
        if (mSchoolNames.size() == 1) {
            mSchoolIndex = 0;
            mSchoolId = mSchoolIds.get(0);
            mSchoolNetworkType = mSchoolNetworkTypes.get(mSchoolIndex);
            mSchoolName = schoolName.get(mSchoolIndex);
            textViewSchoolName.setText(mSchoolNames.get(0));
            textViewSchoolName.setTextColor(getColor(R.color.color_333333));
            // The chosen host is saved under http_host and passed to GlobalUrl.setApiUrlHost at
            // selection time; the dialog path below does the same.
            PrefMMKV.get().putString("http_host", mSchoolHosts.get(mSchoolIndex));
            GlobalUrl.setApiUrlHost(mSchoolHosts.get(mSchoolIndex));
        }
        findViewById(R.id.viewgroup_choose_school).setOnClickListener((v) -> {
            // A new dialog is made on every click, and updateData must come before showDialog
            // because the dialog reads the list when it builds its view.
            ChooseSchoolDialog chooseSchoolDialog = new ChooseSchoolDialog();
            chooseSchoolDialog.updateData(mSchoolNames, (schoolIndex) -> {
                mSchoolIndex = schoolIndex;
                mSchoolId = mSchoolIds.get(mSchoolIndex);
                mSchoolName = schoolName.get(mSchoolIndex);
                mSchoolNetworkType = mSchoolNetworkTypes.get(mSchoolIndex);
                PrefMMKV.get().putString("http_host", mSchoolHosts.get(mSchoolIndex));
                GlobalUrl.setApiUrlHost(mSchoolHosts.get(mSchoolIndex));
                // Choosing a school may be the last missing condition, so the login button state
                // is checked again.
                checkLoginButton();
                textViewSchoolName.setText(mSchoolNames.get(schoolIndex));
                textViewSchoolName.setTextColor(getColor(R.color.color_333333));
            });
            chooseSchoolDialog.showDialog(getSupportFragmentManager());
        });

        mEditTextPhone = findViewById(R.id.edittext_phone);
        mEditTextCode = findViewById(R.id.edittext_code);
        mTextViewVerify = findViewById(R.id.textview_verify);
        mTextViewLogin = findViewById(R.id.textview_login);
        // Prefills the phone number that a previous successful login saved under the same key.
        String phone = PrefMMKV.get().getString("user_phone", null);
        if (!TextUtils.isEmpty(phone)) {
            mEditTextPhone.setText(phone);
        }
        // The number is checked first, and the button is disabled before the request, so repeated
        // taps cannot send several requests. It is enabled again when the timer finishes or when
        // cancelCounter runs after an error.
        mTextViewVerify.setOnClickListener((v) -> {
            UiUtils.hideKeyboard(this, mEditTextCode.getWindowToken());
            if (!isValidPhoneNumber()) {
                ToastUtil.show("手机格式不对");
                return;
            }
            mTextViewVerify.setEnabled(false);
            startDownTimer();
            getCaptchaCode(mEditTextPhone.getText().toString());
        });

        // Each edit to either field checks again whether login may be enabled.
        mEditTextPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEditTextCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Resets the countdown before logging in, and uses the network type of the chosen entry;
        // if no entry was chosen, the button stays disabled through checkLoginButton.
        mTextViewLogin.setOnClickListener((v) -> {
            UiUtils.hideKeyboard(this, mEditTextCode.getWindowToken());
            String inputPhone = mEditTextPhone.getText().toString();
            String inputCode = mEditTextCode.getText().toString();
            if (TextUtils.isEmpty(inputPhone) || TextUtils.isEmpty(inputCode)) {
                ToastUtil.show("手机号或者验证码不能为空");
                return;
            }
            cancelCounter();
            showClearLoading();
            userLogin(inputPhone, inputCode, mSchoolNetworkType);
        });
        // Login starts disabled; only checkLoginButton enables it.
        mTextViewLogin.setEnabled(false);
    }

    private void checkLoginButton() {
        if (TextUtils.isEmpty(mEditTextPhone.getText()) || TextUtils.isEmpty(mEditTextCode.getText()) || mSchoolIndex == -1) {
            mTextViewLogin.setEnabled(false);
        } else {
            mTextViewLogin.setEnabled(true);
        }
    }


    @Override
    protected int getStatusBarColor() {
        return R.color.white;
    }

    /**
     * Sends phone, code, platform and network as a JSON body. The result goes through
     * ResponseTransformer.handleResult and the scheduler transformer, and the subscription is
     * added to mDisposable.
     */
    private void userLogin(String phone, String code, int network) {
        JsonObject map = new JsonObject();
        map.addProperty("phone", phone);
        map.addProperty("code", code);
        map.addProperty("platform", "APP");
        map.addProperty("network", network);
        Disposable disposable = RetrofitServiceManager.getInstance()
                .create(UserService.class)
                .login(map)
                .compose(ResponseTransformer.<LoginResponse>handleResult())
                .compose(SchedulerProvider.getInstance().<LoginResponse>applySchedulers())
                .subscribe((response) -> {
                    // The server response fills the user info first, and then the school id and
                    // name chosen on this screen are set over it.
                    CurrentUserInfo.get().update(response);
                    CurrentUserInfo.get().schoolId = mSchoolId;
                    CurrentUserInfo.get().schoolName = mSchoolName;
                    PrefMMKV.get().putString("user_phone", phone);
                    PrefMMKV.get().putString("user_token", response.token);
                    PrefMMKV.get().putInt("user_school_id", mSchoolId);
                    PrefMMKV.get().putString("user_school_name", mSchoolName);
                    hideLoading();
                    // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task, so this screen
                    // is not left behind it.
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }, (e) -> {
                    hideLoading();
                    // Only ApiException errors show a toast; any other error just hides the
                    // loading view.
                    if (e instanceof ApiException) {
                        ApiException apiException = (ApiException) e;
                        ToastUtil.apiException(apiException);
                    }
                });
        mDisposable.add(disposable);
    }

    /**
     * A successful response needs no handling, because the countdown is already running. On error
     * the countdown is cancelled so the user can request a code again at once.
     */
    private void getCaptchaCode(String phone) {
        JsonObject map = new JsonObject();
        map.addProperty("phone", phone);
        Disposable disposable = RetrofitServiceManager.getInstance()
                .create(UserService.class)
                .getCaptchaCode(map)
                .compose(ResponseTransformer.<EmptyResponse>handleResult())
                .compose(SchedulerProvider.getInstance().<EmptyResponse>applySchedulers())
                .subscribe((response) -> {
                }, (e) -> {
                    cancelCounter();
                    if (e instanceof ApiException) {
                        ApiException apiException = (ApiException) e;
                        ToastUtil.apiException(apiException);
                    }
                });
        mDisposable.add(disposable);
    }

    /**
     * Accepts any input exactly 11 characters long.
     */
    private boolean isValidPhoneNumber() {
        //not use regex to verify phone
        String inputPhone = mEditTextPhone.getText().toString();
        if (!TextUtils.isEmpty(inputPhone) && inputPhone.length() == 11) {
            return true;
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Stops the countdown so it no longer updates the verify label once the activity is
        // finishing.
        cancelCounter();
    }

    private void startDownTimer() {
        // Cancels any running timer so that two timers never write to the same label.
        if (mCodeCountDownTimer != null) {
            mCodeCountDownTimer.cancel();
        }
        final String suffix = "s";
        // Counts down 60 seconds in 1-second ticks. The label shows whole seconds remaining, so
        // 45,300 ms shows "45s".
        mCodeCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTextViewVerify.setText(millisUntilFinished / 1000 + suffix);
            }

            @Override
            public void onFinish() {
                mTextViewVerify.setText("获取验证码");
                mTextViewVerify.setEnabled(true);
            }
        };
        mCodeCountDownTimer.start();
    }

    /**
     * Safe to call when no timer exists; it always restores the verify label and enables the
     * button. Setting the field to null makes the next startDownTimer create a fresh timer.
     */
    private void cancelCounter() {
        if (mCodeCountDownTimer != null) {
            mCodeCountDownTimer.cancel();
            mCodeCountDownTimer = null;
        }
        mTextViewVerify.setText("获取验证码");
        mTextViewVerify.setEnabled(true);
    }
}
