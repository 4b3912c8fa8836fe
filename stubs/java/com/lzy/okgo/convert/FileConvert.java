/*
 * Copies the body to the file in 8 KB chunks, reporting progress at most every 100 ms and once
 * more at the end. Only totalSize and fraction are set in each Progress, while OkGo's own
 * converter also fills in the bytes done and the speed.
 */
package com.lzy.okgo.convert;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stands in for OkGo's file converter (no registry serves OkGo here): writes the response body
 * to destFileDir/destFileName and reports download progress to the callback on the main thread.
 */
public class FileConvert {

    private final String destFileDir;
    private final String destFileName;
    private Callback<?> callback;

    public FileConvert(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public void setCallback(Callback<?> callback) {
        this.callback = callback;
    }

    public File convertResponse(Response response) throws Throwable {
        File dir = new File(destFileDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File file = new File(dir, destFileName);
        ResponseBody body = response.body();
        long total = body.contentLength();
        long done = 0;
        long lastReport = 0;
        byte[] buf = new byte[8192];
        InputStream in = body.byteStream();
        FileOutputStream out = new FileOutputStream(file);
        try {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                long now = SystemClock.uptimeMillis();
                if (now - lastReport >= 100) {
                    lastReport = now;
                    report(done, total);
                }
            }
        } finally {
            out.close();
            in.close();
        }
        report(done, total < 0 ? done : total);
        return file;
    }

    private void report(long done, long total) {
        final Progress p = new Progress();
        p.totalSize = total;
        p.fraction = total > 0 ? (float) done / total : 0;
        final Callback<?> cb = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.downloadProgress(p);
            }
        });
    }
}
