/*
 * Data holder for one feed entry, filled from server data, with plain accessors and one derived
 * label. The type field drives behaviour in other code. FragMain, for example, opens no detail
 * page for type B. These objects move between screens whole.
 */
package com.melletra.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * Plain holder for one ad (or one broadcast or one publish history entry); passed between
 * screens as the "vo" extra, so it is Serializable.
 */
public class AdsVO implements Serializable {
    /**
     * A fixed id keeps serialized instances readable across builds as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private int adsId;// 广告序号
    private int historyId;// 发布历史序号
    private String title;// 广告标题
    private String type;// 类型 S供 N求 B广播
    private String keyword;// 关键词
    private String des;// 描述
    private String state;// 状态
    private String nickName;// 发布人昵称
    private String mobileNum;// 发布人手机号码
    private String publishBy;// 发布人guid
    private String updateBy;// 更新人
    private int gotLikeCount;// 获得红心数
    /**
     * Held as an int here, while FragMe compares the user's own state as text.
     */
    private int userState;// 发布人状态 1空闲 2忙碌
    private double distance;// 距离
    private double latitude;// 纬度
    private double longitude;// 经度
    private boolean canSentLike;// 是否可赠送红心
    private boolean hasCalled;// 是否已拨打
    /**
     * A stored flag taken from the data. Nothing in this class derives it from expireDate or
     * checks one against the other.
     */
    private boolean expireFlag;// 是否已过期
    private Date publishDate;// 发布日期
    private Date expireDate;// 过期日期
    private Date updateDate;// 更新日期

    /**
     * The short label shown in the type tag: S supply, N need, B broadcast; any other type gives "".
     */
    public String getTypeStr() {
        // The matches ignore case and are null-safe: "s" counts as "S", and a null type fails all
        // three checks and gives "".
        if ("S".equalsIgnoreCase(type)) {
            return "供";
        } else if ("N".equalsIgnoreCase(type)) {
            return "求";
        } else if ("B".equalsIgnoreCase(type)) {
            return "广播";
        }
        return "";
    }

    /**
     * The accessors below do no checking. Setters take any value, including null for the text and
     * date fields, and a getter then returns it unchanged.
     */
    public int getAdsId() {
        return adsId;
    }

    public void setAdsId(int adsId) {
        this.adsId = adsId;
    }

    public int getHistoryId() {
        return historyId;
    }

    public void setHistoryId(int historyId) {
        this.historyId = historyId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMobileNum() {
        return mobileNum;
    }

    public void setMobileNum(String mobileNum) {
        this.mobileNum = mobileNum;
    }

    public String getPublishBy() {
        return publishBy;
    }

    public void setPublishBy(String publishBy) {
        this.publishBy = publishBy;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public int getGotLikeCount() {
        return gotLikeCount;
    }

    public void setGotLikeCount(int gotLikeCount) {
        this.gotLikeCount = gotLikeCount;
    }

    public int getUserState() {
        return userState;
    }

    public void setUserState(int userState) {
        this.userState = userState;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isCanSentLike() {
        return canSentLike;
    }

    public void setCanSentLike(boolean canSentLike) {
        this.canSentLike = canSentLike;
    }

    public boolean isHasCalled() {
        return hasCalled;
    }

    public void setHasCalled(boolean hasCalled) {
        this.hasCalled = hasCalled;
    }

    public boolean isExpireFlag() {
        return expireFlag;
    }

    public void setExpireFlag(boolean expireFlag) {
        this.expireFlag = expireFlag;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }
}
