/*
 * Serializable login record whose private fields are reached only through accessors with names
 * that differ from the fields: AgencyId maps to app_random_id, RandUserId to UserID, RealName to
 * UserName and Userpic to UserPic. NickName starts as "" and version as 0; the other strings are
 * null until set.
 */
package com.drarovik.main.retrofit.result;

import java.io.Serializable;

public class LoginResult implements Serializable {
    /**
     * A fixed serialization id, so compatible field changes do not make stored instances
     * unreadable.
     */
    private static final long serialVersionUID = 1L;
    private String app_random_id;//机构随机Id
    private String UserID;//随机学员ID
    private String UserName;//真实名字
    private String UserPic;
    private String NickName = "";
    private int version;

    public int getVersion() {
        return version;
    }

    public String getUserpic() {
        return UserPic;
    }

    public void setUserpic(String userpic) {
        this.UserPic = userpic;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getAgencyId() {
        return app_random_id;
    }

    public void setAgencyId(String agencyId) {
        this.app_random_id = agencyId;
    }

    public String getRandUserId() {
        return UserID;
    }

    public void setRandUserId(String randUserId) {
        this.UserID = randUserId;
    }

    public String getRealName() {
        return UserName;
    }

    public void setRealName(String realName) {
        this.UserName = realName;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        this.NickName = nickName;
    }
}
