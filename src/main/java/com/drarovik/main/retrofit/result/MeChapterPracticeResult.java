/*
 * Serializable subject record with a chapter list that starts empty; each Chapter repeats the
 * subject's id, title, year and subject_id and adds item_num and stuats, all defaulting to "".
 */
package com.drarovik.main.retrofit.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MeChapterPracticeResult implements Serializable {
    public String id = "";
    public String title = "";
    public String year = "";
    public String subject_id = "";

    public List<Chapter> chapter = new ArrayList<>();

    public static class Chapter implements Serializable {
        public String id = "";
        public String title = "";
        public String year = "";
        public String subject_id = "";
        public String item_num = "";
        public String stuats = "";
    }

}
