/*
 * Serializable home-list result holding two lists, freeclass and classs, that start empty, so a
 * fresh instance iterates as empty rather than failing on null.
 */
package com.drarovik.main.retrofit.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeListResult implements Serializable {
    public List<Freeclass> freeclass = new ArrayList<>();
    public List<Classs> classs = new ArrayList<>();

    public static class Freeclass implements Serializable {
        public String id = "";
        public String name = "";//课程名称
        public String year = "";//年
        public String score = "";
        public String last_time = "";//有效期
        public String price = "";//优惠价格
        public String subjject_id = "";//科目id
        public String subjject_name = "";//科目名

    }

    /**
     * Each Classs entry holds one class with ids, picture, price, class count, validity, teacher
     * and subtitle, all as strings defaulting to "".
     */
    public static class Classs implements Serializable {
        public String SCID = "";
        public String SCName = "";
        public String SubID = "";
        public String ListenID = "";
        public String PicPath = "";
        public String Price = "";//原价
        public String ClassNum = "";//课时
        public String last_time = "";//有效期
        public String TeachName = "";//老师名称
        public String description = "";//副标题
        public String JGCID = "";
    }
}
