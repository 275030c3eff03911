// Stand-in for UpdateAppUtils' UpdateAppManager (not served): checks for a new version through the
// app's HttpManager, lets the app's callback parse the answer, shows the update dialog (forced or
// not, per the bean) and downloads the apk through the same HttpManager, then opens the installer.
package com.vector.update_app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.vector.update_app.service.DownloadService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpdateAppManager {

    private final Builder builder;
    private UpdateAppBean updateApp;

    private UpdateAppManager(Builder builder) {
        this.builder = builder;
    }

    public void checkNewApp(final UpdateCallback callback) {
        callback.onBefore();
        builder.httpManager.asyncGet(builder.updateUrl, builder.params, new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                callback.onAfter();
                try {
                    updateApp = result == null ? null : callback.parseJson(result);
                } catch (RuntimeException e) {
                    callback.noNewApp(e.getMessage());
                    return;
                }
                if (updateApp != null && updateApp.isUpdate()) {
                    callback.hasNewApp(updateApp, UpdateAppManager.this);
                } else {
                    callback.noNewApp("没有新版本");
                }
            }

            @Override
            public void onError(String error) {
                callback.onAfter();
                callback.noNewApp(error);
            }
        });
    }

    /** The update dialog: a forced update has no "later" button and can't be cancelled. */
    public void showDialog() {
        // Unlike UpdateAppUtils, which shows its own update dialog fragment with a progress bar
        // inside it, this stub uses a plain AlertDialog, and the theme colour only tints the
        // confirm button.
        AlertDialog.Builder b = new AlertDialog.Builder(builder.activity)
                .setTitle("是否升级到" + updateApp.getNewVersion() + "版本？")
                .setMessage(updateApp.getUpdateLog())
                .setCancelable(!updateApp.isConstraint())
                .setPositiveButton("升级", (d, w) -> downloadWithProgress());
        if (!updateApp.isConstraint()) b.setNegativeButton("以后再说", null);
        AlertDialog dialog = b.show();
        if (builder.themeColor != 0) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(builder.themeColor);
        }
    }

    private void downloadWithProgress() {
        final ProgressDialog progress = new ProgressDialog(builder.activity);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMessage("正在下载");
        progress.setCancelable(false);
        progress.show();
        download(new DownloadService.DownloadCallback() {
            @Override public void onStart() { }
            @Override public void onProgress(float p, long totalSize) { progress.setProgress((int) (p * 100)); }
            @Override public boolean onFinish(File file) { progress.dismiss(); return true; }
            @Override public void onError(String msg) {
                progress.dismiss();
                Toast.makeText(builder.activity, "下载失败：" + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void download(final DownloadService.DownloadCallback callback) {
        String url = updateApp.getApkFileUrl();
        File dir = builder.activity.getExternalCacheDir() != null ? builder.activity.getExternalCacheDir() : builder.activity.getCacheDir();
        String name = Uri.parse(url).getLastPathSegment();
        builder.httpManager.download(url, new File(dir, "update").getPath(), name == null ? "update.apk" : name,
                new HttpManager.FileCallback() {
                    @Override public void onProgress(float progress, long total) { callback.onProgress(progress, total); }
                    @Override public void onBefore() { callback.onStart(); }
                    @Override public void onError(String error) { callback.onError(error); }
                    @Override public void onResponse(File file) {
                        if (callback.onFinish(file)) {
                            builder.activity.startActivity(new Intent(Intent.ACTION_VIEW)
                                    .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }
                });
    }

    public static class Builder {
        private Activity activity;
        private HttpManager httpManager;
        private String updateUrl;
        private Map<String, String> params = new HashMap<>();
        private int themeColor;

        public Activity getActivity() { return activity; }
        /**
         * Returns nothing here, so it can't be chained, while UpdateAppUtils' Builder.setActivity
         * returns the builder.
         */
        public void setActivity(Activity activity) { this.activity = activity; }
        public Builder setHttpManager(HttpManager httpManager) { this.httpManager = httpManager; return this; }
        public Builder setUpdateUrl(String updateUrl) { this.updateUrl = updateUrl; return this; }
        public Builder setParams(Map<String, String> params) { this.params = params; return this; }
        public Builder setThemeColor(int themeColor) { this.themeColor = themeColor; return this; }

        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
