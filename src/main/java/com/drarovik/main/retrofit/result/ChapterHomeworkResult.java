/*
 * Serializable question record with answer state: content, answer and analysis as strings, a list
 * of options, and a list of Children sub-questions that each carry their own ChOptions list. Every
 * field starts as "" or an empty list, except isSelect, which starts as "1" on both the question
 * and each child.
 */
package com.drarovik.main.retrofit.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChapterHomeworkResult implements Serializable {

    public String time = "";//秒数
    public String CnName = "";


    public String isSelect = "1"; //p判断题是否做过




    public String id = "";
    public String type = "";
    public String opt = "";
    public String subject_Id = "";
    public String count = "";
    public String content = "";
    public String answer = "";
    public String analysis = "";
    public String favorites = "";
    public String u_answer = "";//用户答案
    public List<Options> options = new ArrayList<>();
    public List<Children> children = new ArrayList<>();
    public String forEign_id = "";
    public String u_status = "";//用户该题是否答过

    /**
     * getIsSelect and setIsSelect are the only accessors; every other field is read and written
     * directly.
     */
    public String getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(String isSelect) {
        this.isSelect = isSelect;
    }

    public static class Options implements Serializable {
        public String id = "";
        public String content = "";
        public String orderno = "";
        public String word_id = "";
    }
    //子类
    public static class Children implements Serializable {
        public String id = "";
        public String type = "";
        public String opt = "";
        public String subject_Id = "";
        public String count = "";
        public String content = "";
        public String answer = "";
        public String analysis = "";
        public List<ChOptions> options = new ArrayList<>();



        /**
         * Starts as "1", the same default as the enclosing question's isSelect, and is kept
         * separately for each child.
         */
        public String isSelect = "1";
        public String getIsSelect() {
            return isSelect;
        }

        public void setIsSelect(String isSelect) {
            this.isSelect = isSelect;
        }
        public String word_id = "";
        public String u_answer = "";
    }
    //子类选项
    public static class ChOptions implements Serializable {
        public String id = "";
        public String content = "";
        public String orderno = "";
        /**
         * children_id sets ChOptions apart from the top-level Options, which has word_id instead.
         */
        public String children_id = "";
    }
}
