/*
 * Version record with public fields whose defaults are 0 or "", so a new instance has no null
 * fields.
 */
package com.drarovik.main.retrofit;

import java.io.Serializable;

/**
 * vsersion 版本信息
 */

public class VersionInfo implements Serializable {
    public Integer apk_version = 0;//版本号
    public String apk_m_url = "";//更新地址
    public String updateContent = "";
    public Integer type = 0;//状态0弹出升级框但是不会强制升级，1强制升级

    public String target_size = "";
    public String version_name = "";
}
