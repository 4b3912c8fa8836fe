package com.drarovik.main.retrofit.result;

import java.io.Serializable;

/**
 * One wrong question of the user; passed to ProblemCloseDetailskAct under "close".
 */
public class ProblemCloseResult implements Serializable {
    /**
     * Must stay Serializable so it can be passed as an intent extra.
     */
    public String type = "";//题型
    public String content = "";
    public String item_id = "";
    public String paper_name = "";
    public String time = "";
}
