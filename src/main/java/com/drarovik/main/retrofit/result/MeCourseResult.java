/*
 * Serializable course record: product fields as public strings, a classs list of Classs entries
 * and a single Res entry, both pre-created so they are not null on a new instance. It also carries
 * a selection flag and three Integer fields; orderNo drives compareTo, so lists of these records
 * can be sorted ascending. Res and Classs share five class fields, and Classs adds TCID.
 */
package com.drarovik.main.retrofit.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*返回结果的data*/
public class MeCourseResult implements Serializable, Comparable<MeCourseResult> {
    private static final long serialVersionUID = 1L;
    /**
     * The fields are public and also have getters and setters, so either route reads and writes
     * the same value.
     */
    public String ProName = "";
    public String JG_ProID = "";
    public String ProType = "";
    public String EndDate = "";
    public String AllJGCID = "";
    public String PicPath = "";
    public String ClassNum = "";
    /**
     * Starts as an empty list; setClasss replaces it with the given reference, which may be null.
     */
    public List<Classs> classs = new ArrayList<>();
    /**
     * Starts as an empty Res whose fields are "", so getRes() returns non-null until setRes is
     * given null.
     */
    public Res res = new Res();

    /**
     * Returns this class's serialVersionUID constant of 1L.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getProName() {
        return ProName;
    }

    public void setProName(String proName) {
        this.ProName = proName;
    }

    public String getJG_ProID() {
        return JG_ProID;
    }

    public void setJG_ProID(String JG_ProID) {
        this.JG_ProID = JG_ProID;
    }

    public String getProType() {
        return ProType;
    }

    public void setProType(String proType) {
        ProType = proType;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public String getAllJGCID() {
        return AllJGCID;
    }

    public void setAllJGCID(String allJGCID) {
        AllJGCID = allJGCID;
    }

    public String getPicPath() {
        return PicPath;
    }

    public void setPicPath(String picPath) {
        PicPath = picPath;
    }

    public String getClassNum() {
        return ClassNum;
    }

    public void setClassNum(String classNum) {
        ClassNum = classNum;
    }

    public List<Classs> getClasss() {
        return classs;
    }

    public void setClasss(List<Classs> classs) {
        this.classs = classs;
    }

    public Res getRes() {
        return res;
    }

    public void setRes(Res res) {
        this.res = res;
    }

    /**
     * Sorts ascending by orderNo through subtraction: orderNo 2 against 7 gives -5, so the first
     * record sorts earlier. Both orderNo values must be non-null, because unboxing null throws
     * NullPointerException; setOrderNo is the only writer of the field.
     */
    @Override
    public int compareTo(MeCourseResult another) {
        return this.orderNo - another.orderNo;//依照orderno 升序

    }

    /**
     * 时间
     */
    private Integer time;

    /**
     * 排序
     */
    private Integer orderNo;

    /**
     * 年份
     */
    private Integer Year;


    /**
     * time, orderNo and Year have no initializer, so these getters return null until the matching
     * setter runs.
     */
    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public Integer getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(Integer orderNo) {
        this.orderNo = orderNo;
    }

    public Integer getYear() {
        return Year;
    }

    public void setYear(Integer year) {
        Year = year;
    }

    /**
     * Res has the same five fields and accessors as Classs, without TCID, each defaulting to "".
     */
    public static class Res implements Serializable {
        public String SCID = "";
        public String CnName = "";
        public String JGCID = "";
        public String ClassNum = "";
        public String ClassPath = "";

        public String getSCID() {
            return SCID;
        }

        public void setSCID(String SCID) {
            this.SCID = SCID;
        }

        public String getCnName() {
            return CnName;
        }

        public void setCnName(String cnName) {
            CnName = cnName;
        }

        public String getJGCID() {
            return JGCID;
        }

        public void setJGCID(String JGCID) {
            this.JGCID = JGCID;
        }

        public String getClassNum() {
            return ClassNum;
        }

        public void setClassNum(String classNum) {
            ClassNum = classNum;
        }

        public String getClassPath() {
            return ClassPath;
        }

        public void setClassPath(String classPath) {
            ClassPath = classPath;
        }
    }


    /**
     * Selection flag, false on a new instance; only isChecked and setChecked touch it.
     */
    private boolean isChecked = false;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * Classs entries add TCID to the fields that Res holds; the setters store values as given,
     * including null.
     */
    public static class Classs implements Serializable {
        public String SCID = "";
        public String CnName = "";
        public String JGCID = "";
        public String ClassNum = "";
        public String ClassPath = "";
        public String TCID = "";

        public String getTCID() {
            return TCID;
        }

        public void setTCID(String TCID) {
            this.TCID = TCID;
        }


        public String getSCID() {
            return SCID;
        }

        public void setSCID(String SCID) {
            this.SCID = SCID;
        }

        public String getCnName() {
            return CnName;
        }

        public void setCnName(String cnName) {
            CnName = cnName;
        }

        public String getJGCID() {
            return JGCID;
        }

        public void setJGCID(String JGCID) {
            this.JGCID = JGCID;
        }

        public String getClassNum() {
            return ClassNum;
        }

        public void setClassNum(String classNum) {
            ClassNum = classNum;
        }

        public String getClassPath() {
            return ClassPath;
        }

        public void setClassPath(String classPath) {
            ClassPath = classPath;
        }
    }
}
