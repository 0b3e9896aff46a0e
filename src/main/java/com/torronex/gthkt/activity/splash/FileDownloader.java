/*
 * Fetches a URL with a one-off OkHttp client and streams the body into a file of the given name
 * under the app's files directory, reporting progress after every chunk. Every outcome arrives
 * through DownloadListener. onFailed is called for a network error, a non-2xx reply, a missing
 * body or a read or write error. Otherwise onProgress comes with done=true, then onSuccess with
 * the file's absolute path.
 */
package com.torronex.gthkt.activity.splash;

import androidx.annotation.NonNull;

import com.torronex.gthkt.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file into the app's files dir. The listener is called on OkHttp's thread, not the
 * main thread.
 */
public class FileDownloader {

    public interface DownloadListener {
        void onFailed();

        void onSuccess(String filePath);

        /**
         * totalBytes is -1 when the server does not send the length.
         */
        void onProgress(long currentBytes, long totalBytes, boolean done);
    }

    public void downloadFile(String url, String fileName, DownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                listener.onFailed();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // An existing file of the same name is overwritten by the FileOutputStream below.
                File file = new File(App.sApp.getFilesDir(), fileName);
                try (ResponseBody body = response.body()) {
                    // Checked inside the try, so the body is closed on this path too; no file is
                    // opened or written here.
                    if (!response.isSuccessful() || body == null) {
                        listener.onFailed();
                        return;
                    }
                    long totalBytes = body.contentLength();
                    long currentBytes = 0;
                    try (InputStream inputStream = body.byteStream();
                         OutputStream outputStream = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int length;
                        while ((length = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, length);
                            currentBytes += length;
                            // Example: a 20000-byte body with a known length could give progress
                            // 8192, 16384 and 20000 of 20000, each with done=false, then one more
                            // call with done=true.
                            listener.onProgress(currentBytes, totalBytes, false);
                        }
                    }
                    listener.onProgress(currentBytes, totalBytes, true);
                } catch (IOException e) {
                    // Removes the partly written file, so a failed download leaves no file behind.
                    file.delete();
                    listener.onFailed();
                    return;
                }
                listener.onSuccess(file.getAbsolutePath());
            }
        });
    }
}
