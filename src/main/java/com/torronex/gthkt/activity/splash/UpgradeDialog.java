/*
 * Upgrade prompt that shows the release text. OK asks for storage read and write permissions, then
 * downloads the APK through FileDownloader while a progress bar and percentage replace the
 * buttons. On success it restores the text and hands the file to FileUtil.installApk; on failure
 * it restores the buttons with a failure message, so OK can be tapped again. Each download
 * callback switches to the UI thread before touching views. Compulsory mode hides the cancel
 * button, so only OK remains.
 */
package com.torronex.gthkt.activity.splash;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torronex.gthkt.App;
import com.torronex.gthkt.R;
import com.torronex.gthkt.util.FileUtil;
import com.torronex.gthkt.util.HandlerUtil;
import com.torronex.gthkt.util.ToastUtil;
import com.torronex.gthkt.view.BaseDialog;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import java.util.List;

public class UpgradeDialog extends BaseDialog {

    public interface ClickListener {
        void onClickOK();

        void onClickCancel();
    }

    private ClickListener mListener;

    private ProgressBar mProgressBar;
    private ViewGroup mProgressLayout;
    private TextView mTextViewProgress;
    private ViewGroup mButtonLayout;
    private TextView mTextViewCancel;
    private TextView mTextViewOK;
    private TextView mTextViewDesc;

    /**
     * Set only by the full constructor; the no-arg constructor leaves them null or false.
     */
    private String mDownloadUrl;
    private String mVersionName;
    private String mText;
    private boolean mCompulsory;

    /**
     * For the system, which re-creates a dialog that was showing; BaseDialog then closes it.
     */
    public UpgradeDialog() {
    }

    public UpgradeDialog(String text,
                         String downloadUrl,
                         String versionName,
                         boolean compulsory,
                         ClickListener listener) {
        mText = text;
        mDownloadUrl = downloadUrl;
        mVersionName = versionName;
        mCompulsory = compulsory;
        mListener = listener;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProgressBar = view.findViewById(R.id.progressbar);
        mProgressLayout = view.findViewById(R.id.layout_progress);
        mTextViewProgress = view.findViewById(R.id.textview_progress);
        mButtonLayout = view.findViewById(R.id.layout_button);
        mTextViewCancel = view.findViewById(R.id.textview_cancel);
        mTextViewOK = view.findViewById(R.id.textview_ok);
        mTextViewDesc = view.findViewById(R.id.textview_desc);
        View viewSpace = view.findViewById(R.id.view_space);

        mTextViewDesc.setText(mText);
        // The spacer is hidden as well, so OK is laid out alone.
        if (mCompulsory) {
            mTextViewCancel.setVisibility(View.GONE);
            viewSpace.setVisibility(View.GONE);
        } else {
            // The dialog is dismissed before the listener is told.
            mTextViewCancel.setOnClickListener(v -> {
                dismiss();
                mListener.onClickCancel();
            });
        }
        // OK never dismisses the dialog; it stays up through the permission request and the
        // download.
        mTextViewOK.setOnClickListener(v -> checkPermission());

        setCancelable(false);
    }

    private void checkPermission() {
        PermissionX.init(this).
                permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).
                request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                        // If either permission is denied, only a toast is shown and the buttons
                        // stay visible, so the user can tap OK again.
                        if (allGranted) {
                            upgrade();
                        } else {
                            ToastUtil.show("下载应用需要开启手机存储权限");
                        }
                    }
                });
    }

    private void upgrade() {
        mProgressLayout.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the button row's space, so the dialog keeps its size
        // while the progress row is shown.
        mButtonLayout.setVisibility(View.INVISIBLE);
        mProgressBar.setProgress(0);
        mTextViewProgress.setText("0%");
        mTextViewDesc.setText("正在下载安装包...");
        FileDownloader downloader = new FileDownloader();
        // The file is named after the server version, for example version 2.3.0 saves as
        // "2.3.0.apk".
        downloader.downloadFile(mDownloadUrl, mVersionName + ".apk", new FileDownloader.DownloadListener() {
            @Override
            public void onFailed() {
                Log.d("UpgradeDialog", "onFailed");
                HandlerUtil.runOnUiThread(() -> {
                    // Bringing the buttons back lets the user retry the whole permission and
                    // download flow with OK.
                    mButtonLayout.setVisibility(View.VISIBLE);
                    mProgressLayout.setVisibility(View.INVISIBLE);
                    mTextViewDesc.setText("安装包下载失败");
                });
            }

            @Override
            public void onSuccess(String filePath) {
                Log.d("UpgradeDialog", "onSuccess:" + filePath);
                HandlerUtil.runOnUiThread(() -> {
                    mButtonLayout.setVisibility(View.VISIBLE);
                    mProgressLayout.setVisibility(View.INVISIBLE);
                    mTextViewDesc.setText(mText);
                    // The application context is passed, not the dialog's activity.
                    FileUtil.installApk(App.sApp, filePath);
                });
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes, boolean done) {
                HandlerUtil.runOnUiThread(() -> {
                    // Skipped while the total size is unknown (0 or less), which also avoids
                    // dividing by zero. Example: 512 of 2048 bytes gives 51200 / 2048 = 25, shown
                    // as 25%; multiplying before dividing keeps small fractions from rounding to
                    // 0.
                    if (totalBytes > 0) {
                        int progress = (int) (currentBytes * 100 / totalBytes);
                        mProgressBar.setProgress(progress);
                        mTextViewProgress.setText(progress + "%");
                    }
                });
            }
        });
    }

    @Override
    protected int dialogLayout() {
        return R.layout.dialog_upgrade;
    }

    @Override
    protected int gravity() {
        return Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
    }

}
