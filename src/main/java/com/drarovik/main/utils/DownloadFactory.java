package com.drarovik.main.utils;

import com.drarovik.main.app.App;

import java.io.File;

/**
 * 课时视频下载的本地文件
 */
public class DownloadFactory {
    private static DownloadFactory instance;

    public static synchronized DownloadFactory getInstance() {
        if (instance == null) {
            instance = new DownloadFactory();
        }
        return instance;
    }

    /**
     * 课时对应的本地文件（不一定已存在）
     */
    public File findLocalFile(DownloadItemConfig config) {
        File dir = new File(App.getInstance().getFilesDir(), "download");
        dir.mkdirs();
        return new File(dir, config.id + ".mp4");
    }

    public boolean isDownloaded(DownloadItemConfig config) {
        File file = findLocalFile(config);
        return file.exists() && file.length() > 0;
    }

    public static class DownloadItemConfig {
        public String id;
        public String name;
        public String url;

        public DownloadItemConfig(String id, String name, String url) {
            this.id = id;
            this.name = name;
            this.url = url;
        }
    }
}
