package com.drarovik.main.retrofit.result;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One answered question, sent to the server as a JSON object.
 */
public class SaveQuestionInfo {
    private String user_id;
    private String item_id;
    private String answer;//作答
    private String status;//"1"已答 "0"未答
    private String is_correct;//"1"对 "0"错
    private String subject_id;
    private String type;

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getIs_correct() {
        return is_correct;
    }

    public void setIs_correct(String is_correct) {
        this.is_correct = is_correct;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The answer as a JSON object, one element of the submitted array.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * The JSON object of a wrong answer for the wrong-question set.
     */
    public String toError() {
        Map<String, String> error = new LinkedHashMap<>();
        error.put("user_id", user_id);
        error.put("item_id", item_id);
        error.put("answer", answer);
        error.put("subject_id", subject_id);
        error.put("type", type);
        return new Gson().toJson(error);
    }
}
