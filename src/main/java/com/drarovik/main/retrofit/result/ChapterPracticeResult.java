/*
 * Serializable chapter-practice result holding one Subject and a list of Chapter entries; Chapter
 * repeats Subject's five fields and adds stuats.
 */
package com.drarovik.main.retrofit.result;

import java.io.Serializable;
import java.util.List;

//章节练习
public class ChapterPracticeResult implements Serializable {

    public Subject subject;
    /**
     * No initializer, so the list and subject are null until assigned and must be checked before
     * use.
     */
    public List<Chapter> chapter;

    public static class Subject implements Serializable {
        public String subject_id;
        public String year;
        public String item_num;
        public String id;
        public String title;
    }

    public static class Chapter implements Serializable {
        public String subject_id;
        public String year;
        public String item_num;
        public String id;
        public String title;
        public String stuats;//是否做过
    }
}
