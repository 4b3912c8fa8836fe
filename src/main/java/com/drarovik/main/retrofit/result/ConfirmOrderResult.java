/*
 * Order confirmation record of four strings, each defaulting to "".
 */
package com.drarovik.main.retrofit.result;

public class ConfirmOrderResult {
    public String DetailID = "";
    public String create_time = "";
    public String Real_Price = "";
    public String OrderID = "";
}
