/*
 * Holds the user's profile and hp figures as plain mutable fields. The tests replace
 * Constants.userVO with a new instance before each test, then read hp, awardHp, nickName, state
 * and guid from it after reloadUser has asked the server for the current user.
 */
package com.melletra.vo;

import java.util.Date;

/**
 * The logged-in user, kept in Constants.userVO.
 */
public class UserVO {
    private String guid;// 用户guid
    private String nickName;// 昵称
    private String mobile;// 手机号码
    /**
     * MeTabTest expects this to equal String.valueOf(Constants.USER_BUSY) once the user switches
     * to busy, so a number is held here as text.
     */
    private String state;// 状态
    private int hp;// 当前体力
    private int totalgotLikeCount;// 获得红心总数
    private int awardHp;// 可领取体力
    private boolean pulishExp;// 发布是否已过期
    /**
     * The getter and setter pass the same Date reference in and out, so a caller that mutates it
     * changes this user's value too.
     */
    private Date publishexpiredDate;// 发布过期时间

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getHp() {
        return hp;
    }

    public void setHp(int hp) {
        this.hp = hp;
    }

    public int getTotalgotLikeCount() {
        return totalgotLikeCount;
    }

    public void setTotalgotLikeCount(int totalgotLikeCount) {
        this.totalgotLikeCount = totalgotLikeCount;
    }

    public int getAwardHp() {
        return awardHp;
    }

    public void setAwardHp(int awardHp) {
        this.awardHp = awardHp;
    }

    public boolean isPulishExp() {
        return pulishExp;
    }

    public void setPulishExp(boolean pulishExp) {
        this.pulishExp = pulishExp;
    }

    public Date getPublishexpiredDate() {
        return publishexpiredDate;
    }

    public void setPublishexpiredDate(Date publishexpiredDate) {
        this.publishexpiredDate = publishexpiredDate;
    }
}
