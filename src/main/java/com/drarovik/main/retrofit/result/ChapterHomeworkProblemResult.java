/*
 * Serializable wrapper around one question, itemcontent, which starts as an empty Itemcontent so
 * callers can read it without a null check. The question holds its text, answer and analysis as
 * strings, plus lists of options and sub-questions.
 */
package com.drarovik.main.retrofit.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChapterHomeworkProblemResult implements Serializable {
    public Itemcontent itemcontent = new Itemcontent();

    public static class Itemcontent implements Serializable {
        public String id = "";
        public String type = "";
        public String opt = "";
        public String subject_Id = "";
        public String count = "";
        public String content = "";
        public String answer = "";
        public String analysis = "";
        /**
         * Elements are ChapterHomeworkResult.Options, not the Options class nested here, so each
         * one also carries word_id.
         */
        public List<ChapterHomeworkResult.Options> options = new ArrayList<>();
        /**
         * Elements are ChapterHomeworkResult.Children, and each one has its own ChOptions list and
         * an isSelect flag starting at "1".
         */
        public List<ChapterHomeworkResult.Children> children = new ArrayList<>();
        public String u_answer = ""; //用户之前答的答案

        public static class Options implements Serializable {
            public String id = "";
            public String content = "";
            public String orderno = "";

        }

        public static class Children implements Serializable {
            public String id = "";
            public String type = "";
            public String opt = "";
            public String subject_Id = "";
            public String count = "";
            public String content = "";
            public String answer = "";
            public String analysis = "";
            public List<ChapterHomeworkResult.ChOptions> options = new ArrayList<>();
        }

        public static class ChOptions implements Serializable {
            public String id = "";
            public String content = "";
            public String orderno = "";
        }
    }
}
