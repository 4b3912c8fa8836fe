package com.drarovik.main.retrofit.result;

import java.util.List;

/**
 * One group of the service centre's common questions.
 */
public class QuestionListResult {
    public String title = "";
    public List<Info> info;

    public static class Info {
        public String question = "";
        public String answer = "";
        /**
         * Whether the answer is shown; local state, not part of the response.
         */
        public boolean isshow = false;
    }
}
