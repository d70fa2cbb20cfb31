/*
 * Carries one message's fields between the HTTP layer and the screens, with every accessor a plain
 * read or write and no validation. It implements Serializable so a whole instance can travel
 * inside an Intent extra, and since its fields are only ints and Strings it serializes with no
 * extra code.
 */
package com.melletra.vo;

import java.io.Serializable;

/**
 * Plain holder for one message; passed to AcMsgDetail as the "vo" extra. The date stays text.
 */
public class MsgVO implements Serializable {
    /**
     * Fixed at 1L so an instance written into an Intent extra reads back as the same class
     * version; change it only if older serialized forms must stop being accepted.
     */
    private static final long serialVersionUID = 1L;

    private int id;// 消息序号
    private int adsId;// 广告序号
    private String ticketId;// 卡序号
    private String title;// 标题
    private String content;// 内容
    private String updateDateStr;// 更新日期
    private String isRead;// 已读标记 Y/N
    private String userGuid;// 用户guid

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAdsId() {
        return adsId;
    }

    public void setAdsId(int adsId) {
        this.adsId = adsId;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUpdateDateStr() {
        return updateDateStr;
    }

    public void setUpdateDateStr(String updateDateStr) {
        this.updateDateStr = updateDateStr;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }
}
