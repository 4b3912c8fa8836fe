/*
 * Serializable wrapper of a success flag, false by default, and a DataBean holding the version
 * name, version, download URL, type, update text and size, all as strings. data has no
 * initializer, so getData() returns null until setData runs.
 */
package com.drarovik.main.retrofit.result;

import java.io.Serializable;

public class NewVersionInfo implements Serializable {


    private boolean success;
    private DataBean data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String version_name;
        /**
         * apk_version and type are strings here, not the Integer fields VersionInfo uses, so
         * numeric use needs parsing.
         */
        private String apk_version;
        private String apk_m_url;
        private String type;
        private String updateContent = "";
        private String target_size = "";

        /**
         * Returns "" in place of null, as getTarget_size does; the other DataBean getters return
         * their field as it is, which may be null.
         */
        public String getUpdateContent() {
            return updateContent != null ? updateContent : "";
        }

        public void setUpdateContent(String updateContent) {
            this.updateContent = updateContent;
        }

        public String getTarget_size() {
            return target_size == null ? "" : target_size;
        }

        public void setTarget_size(String target_size) {
            this.target_size = target_size;
        }

        public String getVersion_name() {
            return version_name;
        }

        public void setVersion_name(String version_name) {
            this.version_name = version_name;
        }

        public String getApk_m_url() {
            return apk_m_url;
        }

        public void setApk_m_url(String apk_m_url) {
            this.apk_m_url = apk_m_url;
        }

        public String getApk_version() {
            return apk_version;
        }

        public void setApk_version(String apk_version) {
            this.apk_version = apk_version;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

    }
}
