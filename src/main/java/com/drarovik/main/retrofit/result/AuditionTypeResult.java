/*
 * Class-type record whose sub list is null until assigned; each Sub entry repeats SubID and CTID
 * and adds an SCID and a name.
 */
package com.drarovik.main.retrofit.result;

import java.util.List;

public class AuditionTypeResult {
    public String SubID;
    public String CTID;
    public String ClassTypeName;
    public List<Sub> sub;

    public static class Sub {
        public String SubName;
        public String SubID;
        public String CTID;
        public String SCID;
    }
}
