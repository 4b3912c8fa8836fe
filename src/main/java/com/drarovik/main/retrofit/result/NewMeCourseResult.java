/*
 * Serializable pair of MeCourseResult lists, newold and old, both null until set; because
 * MeCourseResult compares by orderNo, either list can be sorted once every entry's orderNo is set.
 */
package com.drarovik.main.retrofit.result;

import java.io.Serializable;
import java.util.List;

public class NewMeCourseResult implements Serializable {
    private List<MeCourseResult> newold;

    public List<MeCourseResult> getNewold() {
        return newold;
    }

    public void setNewold(List<MeCourseResult> newold) {
        this.newold = newold;
    }

    public List<MeCourseResult> getOld() {
        return old;
    }

    public void setOld(List<MeCourseResult> old) {
        this.old = old;
    }

    private List<MeCourseResult> old;
}
