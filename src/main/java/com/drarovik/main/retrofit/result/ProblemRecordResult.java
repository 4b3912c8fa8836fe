package com.drarovik.main.retrofit.result;

import java.io.Serializable;

/**
 * One practice record; passed to ProblemAtelicAct under "close".
 */
public class ProblemRecordResult implements Serializable {
    public String id = "";
    public String paper_id = "";
    public String paper_name = "";
    public String score = "";
    /**
     * Counts are strings. Parse before comparing, because "10" sorts before "9" as text.
     */
    public String num = "";//试题数量
    public String un_num = "";//已做数量
    public String status = "";//"1"已做完 "0"未做完
    public String type = "";
    public String subject_id = "";
    public String year = "";
    public String create_time = "";
}
