package com.drarovik.main.retrofit.result;

import java.util.List;

/**
 * One group of papers in the simulation list.
 */
public class PaperTypeResult {
    public List<Papers> papers;

    public static class Papers {
        /**
         * Fields start as empty strings rather than null.
         */
        public String paper_id = "";
        public String item_name = "";//试卷名称
        public String score = "";//总分
        public String year = "";
        public String time = "";//考试时长
        /**
         * Local selection state of the offline list; not part of the response.
         */
        public boolean ischeck = false;
    }
}
