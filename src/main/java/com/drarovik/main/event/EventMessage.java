/*
 * Plain data posted on EventBus; LoginAct reads loggedIn, userName and pwd, and fields left unset
 * keep their defaults.
 */
package com.drarovik.main.event;

/**
 * 登录与头像变更事件数据类
 */
public class EventMessage {
    /** 是否已登录 */
    public boolean loggedIn = false;
    /** 用户名 */
    public String userName = "";
    public String pwd = "";
    /** 登录方式 */
    public int loginType;
    public String openid = "";
    /** 头像是否变更 */
    public boolean headChanged = false;
    public String headUrl = "";
}
