/*
 * Serializable question list split into two lists, ask and noask, that both hold NoaskBean
 * entries. Neither list has an initializer, so each getter returns null until its setter runs, and
 * the setters keep the given list itself rather than a copy.
 */
package com.drarovik.main.retrofit.result;

import java.io.Serializable;
import java.util.List;

public class MyQuestionReslut implements Serializable {
    private List<NoaskBean> ask;
    private List<NoaskBean> noask;

    public List<NoaskBean> getAsk() {
        return ask;
    }

    /**
     * Stores the reference, so later changes to the caller's list show through getAsk().
     */
    public void setAsk(List<NoaskBean> ask) {
        this.ask = ask;
    }

    public List<NoaskBean> getNoask() {
        return noask;
    }

    public void setNoask(List<NoaskBean> noask) {
        this.noask = noask;
    }

    /**
     * One question entry: id, lesson id, title, content and create_time, plus Acontent and Atime.
     * All are private strings that start as "" and are reached only through their getter and
     * setter pairs.
     */
    public static class NoaskBean implements Serializable {
        private String AskID = "";
        private String LessonID = "";
        private String Title = "";
        private String Content = "";
        private String create_time = "";
        private String Acontent = "";
        private String Atime = "";

        public String getLessonID() {
            return LessonID;
        }

        public void setLessonID(String lessonID) {
            LessonID = lessonID;
        }

        public String getAcontent() {
            return Acontent;
        }

        public void setAcontent(String acontent) {
            Acontent = acontent;
        }

        public String getAtime() {
            return Atime;
        }

        public void setAtime(String atime) {
            Atime = atime;
        }

        public String getAskID() {
            return AskID;
        }

        public void setAskID(String askID) {
            AskID = askID;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public String getContent() {
            return Content;
        }

        public void setContent(String content) {
            Content = content;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }
    }
}
