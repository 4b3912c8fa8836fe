package com.vector.update_app;

import java.io.File;
import java.util.Map;

/**
 * Stands in for update_app's HttpManager (no registry serves the library here): the HTTP work an
 * update manager hands to the app. Callbacks are expected on the main thread.
 */
public interface HttpManager {

    void asyncGet(String url, Map<String, String> params, Callback callBack);

    void asyncPost(String url, Map<String, String> params, Callback callBack);

    /** Downloads url to path/fileName. */
    void download(String url, String path, String fileName, FileCallback callback);

    interface Callback {
        void onResponse(String result);

        void onError(String error);
    }

    interface FileCallback {
        /** Before the download starts. */
        void onBefore();

        /** progress is 0..1; total is the size in bytes. */
        void onProgress(float progress, long total);

        void onResponse(File file);

        void onError(String error);
    }
}
