/*
 * Holds one trade record as plain fields with getters and setters and no logic of its own. It
 * carries the trade, ad and ticket sequence numbers, the ad title and keyword, two guids, the
 * trade partner's mobile and nickname, read and state flags, whether a heart was sent, and the
 * trade date as text.
 */
package com.melletra.vo;

public class TradeVO {
    /**
     * The int ids default to 0 until set, so a 0 here cannot be told apart from an id that was
     * never assigned.
     */
    private int tradeId;// 交易表序号
    private int adsId;// 广告表序号
    private String title;// 广告标题
    private String keyWord;// 关键词标题
    private int ticketId; // 卡表序号
    /**
     * The publisher guid and the user guid are stored separately, and the class does not check or
     * relate them.
     */
    private String publishGuid; // 卡发布人Guid
    private String tradeParterMobile; // 交易对象手机号码
    private String tradeParterNickName; // 交易对象昵称
    private String userGuid; // 用户guid
    /**
     * isRead, state and sentLike are raw strings; the class does not check their values, so
     * callers compare the strings themselves, and unset ones are null.
     */
    private String isRead;// 已读标记
    private String state;// 状态

    private String sentLike;// 是否已赠送红心
    /**
     * The date is stored already formatted as text; the setter does no parsing or validation.
     */
    private String tradeDateStr;// 交易日期

    public int getTradeId() {
        return tradeId;
    }

    public void setTradeId(int tradeId) {
        this.tradeId = tradeId;
    }

    public int getAdsId() {
        return adsId;
    }

    public void setAdsId(int adsId) {
        this.adsId = adsId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTicketId() {
        return ticketId;
    }

    public void setTicketId(int ticketId) {
        this.ticketId = ticketId;
    }

    public String getTradeParterMobile() {
        return tradeParterMobile;
    }

    public void setTradeParterMobile(String tradeParterMobile) {
        this.tradeParterMobile = tradeParterMobile;
    }

    public String getTradeParterNickName() {
        return tradeParterNickName;
    }

    public void setTradeParterNickName(String tradeParterNickName) {
        this.tradeParterNickName = tradeParterNickName;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSentLike() {
        return sentLike;
    }

    public void setSentLike(String sentLike) {
        this.sentLike = sentLike;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public String getTradeDateStr() {
        return tradeDateStr;
    }

    public void setTradeDateStr(String tradeDateStr) {
        this.tradeDateStr = tradeDateStr;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public String getPublishGuid() {
        return publishGuid;
    }

    public void setPublishGuid(String publishGuid) {
        this.publishGuid = publishGuid;
    }
}
