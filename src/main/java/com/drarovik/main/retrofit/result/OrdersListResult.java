/*
 * Order list result with taocan and classs lists that start empty; Taocan and Classs entries carry
 * the same six string fields, each defaulting to "".
 */
package com.drarovik.main.retrofit.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*返回结果的data*/
public class OrdersListResult {
    public List<Taocan> taocan = new ArrayList<>();
    public List<Classs> classs = new ArrayList<>();

    public static class Taocan implements Serializable {
        public String detailid = "";
        public String proname = "";
        public String picpath = "";//图片路径
        public String price = "";//价格
        public String classnum = "";//课程数量
        public String EndDate = "";//到期时间


    }

    /**
     * Same field set as Taocan, so code reading one entry type can read the other by the same
     * names.
     */
    public static class Classs implements Serializable {
        public String detailid = "";//订单编号
        public String proname = "";
        public String picpath = "";//图片路径
        public String price = "";//价格
        public String classnum = "";//班次课程数量
        public String EndDate = "";//到期时间
    }
}
