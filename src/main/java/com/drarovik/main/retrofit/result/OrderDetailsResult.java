/*
 * Order detail record; allclassname starts as a one-element array holding "", so its length is 1
 * rather than 0.
 */
package com.drarovik.main.retrofit.result;

public class OrderDetailsResult {
    public String realname = "";
    public String mobile = "";
    public String Orderid = "";
    public String totalprice = "";
    public String create_time = "";
    public String[] allclassname = {""};

}
