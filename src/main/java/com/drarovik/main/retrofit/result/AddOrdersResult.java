/*
 * Serializable holder of one detailid string, which is null until assigned.
 */
package com.drarovik.main.retrofit.result;

import java.io.Serializable;

public class AddOrdersResult implements Serializable {
    public String detailid;
}
