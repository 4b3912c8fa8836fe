/*
 * Serializable lesson list: old and newold hold Old lesson records and start empty. Each Old keeps
 * its lesson data as public strings, plus a private video URL, slide content, subject, selection
 * state and three Integer sort fields. getPriorityUrl picks a playable URL from the video and
 * high-definition fields, and compareTo orders lessons by orderNo so the lists can be sorted.
 */
package com.drarovik.main.retrofit.result;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/*返回结果的data*/
public class Lesson implements Serializable {
    /**
     * With a fixed value, serialization does not compute an id from the class shape, so compatible
     * changes to Lesson leave stored instances readable.
     */
    private static final long serialVersionUID = 1L;
    public List<Old> old = new ArrayList<>();
    public List<Old> newold = new ArrayList<>();


    public static class Old implements Serializable, Comparable<Old> {

        public String LessonID = "";
        public String CnName = "";
        private String VideoUrl = "";
        public String HightUrl = "";
        public String TimeLen = "";
        public String FreeTF = "";
        public String scid = "";
        public String TeacherName = "";
        private String PPTcontent = "";//ppt内容
        private String tiku_subject = "";//隶属哪个科目

        public String getTeacherName() {
            return TeacherName;
        }

        public void setTeacherName(String teacherName) {
            TeacherName = teacherName;
        }

        //是否选中
        private int checked = 0;

        /**
         * checked is an int starting at 0 rather than a boolean; this getter and setChecked are
         * its only access.
         */
        public int getChecked() {
            return checked;
        }

        public void setChecked(int checked) {
            this.checked = checked;
        }

        /**
         * time, orderNo and Year are boxed Integers with no initializer, so each one is null until
         * its setter runs.
         */
        private Integer time;//排序时间
        private Integer orderNo;//统一用这个排序
        private Integer Year;//当前课程表的时间

        /**
         * Returns the enclosing Lesson's serialVersionUID constant of 1L.
         */
        public static long getSerialVersionUID() {
            return serialVersionUID;
        }

        public String getLessonID() {
            return LessonID;
        }

        public void setLessonID(String lessonID) {
            LessonID = lessonID;
        }

        public String getCnName() {
            return CnName;
        }

        public void setCnName(String cnName) {
            CnName = cnName;
        }

        /**
         * The two literals compared are different strings, so the method returns VideoUrl, or ""
         * when it is null.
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

        public String getPPTcontent() {
            return PPTcontent;
        }

        public void setPPTcontent(String PPTcontent) {
            this.PPTcontent = PPTcontent;
        }

        public String getTiku_subject() {
            return tiku_subject;
        }

        public void setTiku_subject(String tiku_subject) {
            this.tiku_subject = tiku_subject;
        }

        public void setVideoUrl(String videoUrl) {
            VideoUrl = videoUrl;
        }

        public String getHightUrl() {
            return HightUrl;
        }

        public void setHightUrl(String hightUrl) {
            HightUrl = hightUrl;
        }

        public String getTimeLen() {
            return TimeLen;
        }

        public void setTimeLen(String timeLen) {
            TimeLen = timeLen;
        }

        public String getFreeTF() {
            return FreeTF;
        }

        public void setFreeTF(String freeTF) {
            FreeTF = freeTF;
        }

        public Integer getYear() {
            return Year;
        }

        public void setYear(Integer year) {
            Year = year;
        }

        /**
         * Returns getVideoUrl() if it is not blank, otherwise HightUrl if it is not blank,
         * otherwise null; blank means null, empty or whitespace only. For example, VideoUrl " "
         * with HightUrl "a.mp4" yields "a.mp4", and if both are blank the result is null, so
         * callers must handle a null result.
         */
        public String getPriorityUrl() {
            if (StringUtils.isNotBlank(getVideoUrl()))
                return getVideoUrl();
            else if (StringUtils.isNotBlank(getHightUrl()))
                return getHightUrl();
            else
                return null;
        }

        public Integer getTime() {
            return time;
        }

        public void setTime(Integer time) {
            this.time = time;
        }

        public Integer getOrderNo() {
            return orderNo;
        }

        public void setOrderNo(Integer orderNo) {
            this.orderNo = orderNo;
        }

        /**
         * Sorts ascending by orderNo through subtraction: 3 against 5 gives -2, so the 3 sorts
         * first. Both orderNo values must be set, because unboxing a null Integer throws
         * NullPointerException.
         */
        @Override
        public int compareTo(Old another) {
            return  this.orderNo - another.orderNo;//依照orderno 升序

        }
    }
}
