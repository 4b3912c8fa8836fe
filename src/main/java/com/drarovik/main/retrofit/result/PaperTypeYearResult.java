package com.drarovik.main.retrofit.result;

import java.util.List;

/**
 * Years and subjects offered by the paper filters.
 */
public class PaperTypeYearResult {
    /**
     * year and subject stay null unless set. Their entries start with empty strings.
     */
    public List<YearList> year;
    public List<Subject> subject;

    public static class Subject {
        public String subject_id = "";
        public String subname = "";//科目名称
    }

    public static class YearList {
        public String year = "";
    }

    /**
     * Record type filter; built locally, not part of the response.
     */
    public static class Type {
        /**
         * Built in code, so both fields start empty until assigned.
         */
        public String type_id = "";
        public String typeName = "";
    }
}
