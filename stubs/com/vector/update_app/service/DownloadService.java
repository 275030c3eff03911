// Stand-in for UpdateAppUtils' DownloadService (not served): only its callback type is used; the
// download itself runs through the app's HttpManager (UpdateAppManager.download).
package com.vector.update_app.service;

import java.io.File;

public class DownloadService {

    public interface DownloadCallback {
        void onStart();

        void onProgress(float progress, long totalSize);

        /** @return true to install the downloaded file */
        boolean onFinish(File file);

        void onError(String msg);
    }
}
