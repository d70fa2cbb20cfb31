/*
 * Holds one hp ticket as plain fields that a list row can carry; MyPagesTest reads an instance
 * back from the claim button's tag to get its ticketId. The accessors do no checks.
 */
package com.melletra.vo;

/**
 * One hp ticket; the expiry date stays text.
 */
public class TicketVO {
    private int hp;// 体力
    /**
     * An int here, while MsgVO carries its ticketId as a String, so convert before comparing the
     * two.
     */
    private int ticketId;// 卡序号
    private String title;// 标题
    private String expiredDateStr;// 过期日期
    private String userGuid;// 用户guid
    /**
     * Held as text, so compare it with "1" or "2" using equals, not ==.
     */
    private String state;// 状态 1可领取 2已领取

    public int getHp() {
        return hp;
    }

    public void setHp(int hp) {
        this.hp = hp;
    }

    public int getTicketId() {
        return ticketId;
    }

    public void setTicketId(int ticketId) {
        this.ticketId = ticketId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExpiredDateStr() {
        return expiredDateStr;
    }

    public void setExpiredDateStr(String expiredDateStr) {
        this.expiredDateStr = expiredDateStr;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
