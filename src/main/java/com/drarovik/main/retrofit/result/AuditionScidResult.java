/*
 * Serializable result holding two lists, old and newold, of the same nested Old lesson record;
 * both lists start empty rather than null.
 */
package com.drarovik.main.retrofit.result;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AuditionScidResult implements Serializable {
    public List<Old> old = new ArrayList<>();
    public List<Old> newold = new ArrayList<>();
    public static class Old {
        public String LessonID = "";
        public String CnName = "";
        public String Year = "";
        /**
         * Private, and read in this class only through getVideoUrl, which maps null to "".
         */
        private String VideoUrl = "";//视频路径
        public String HightUrl = "";//高清路径
        public String TimeLen = "";//课程时间
        public String FreeTF = "";//是否免费
        public String scid = "";
        public String TeacherName = "";

        /**
         * The two string literals compared are different, so the method returns VideoUrl, or "" in
         * place of null.
         */
        public String getVideoUrl() {
            if ("xjcb".equals("jsxt")) {

                String result = "";
                if (TextUtils.isEmpty(HightUrl) || HightUrl.endsWith(".html")) {
                    result = VideoUrl;
                } else {
                    if (HightUrl.contains(" ")) {
                        result = HightUrl.replaceAll(" ", "%20");
                    } else {
                        result = HightUrl;
                    }
                }
                return result;
            } else {
                return VideoUrl != null ? VideoUrl : "";
            }
        }
    }
}
