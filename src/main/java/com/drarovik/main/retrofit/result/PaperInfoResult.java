/*
 * Paper result with a title pre-created as an empty Title and an info list that starts empty; the
 * fields inside Title and Info have no initializers and stay null until assigned.
 */
package com.drarovik.main.retrofit.result;

import java.util.ArrayList;
import java.util.List;

public class PaperInfoResult {
    public Title title = new Title();
    public List<Info> info = new ArrayList<>();

    public static class Title {
        public String name;
        public String id;
        public String year;
        public String subject_id;
        public String score;
        public String time;
        public String num;
        public String type;
    }

    public static class Info {
        public String description;
        public String min;
        public String title;
        public String total;
        public String score;//本组提分
    }
}
