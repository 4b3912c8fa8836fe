/*
 * Serializable message record of four strings, each defaulting to "".
 */
package com.drarovik.main.retrofit.result;

import java.io.Serializable;

/*返回结果的data*/
public class MsgListResult implements Serializable {
    public String id = "";
    public String title = "";
    public String content = "";//消息内容
    public String create_time = "";
}
