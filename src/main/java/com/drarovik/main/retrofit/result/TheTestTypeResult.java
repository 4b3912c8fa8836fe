package com.drarovik.main.retrofit.result;

import java.util.List;

/**
 * One exam category with its exams.
 */
public class TheTestTypeResult {
    public String CnName = "";
    public List<Exam> exam;

    public static class Exam {
        public String CnName = "";
        public String ExamID = "";
    }
}
