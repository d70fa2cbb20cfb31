/*
 * Holds a user's guid with three counts (likes got, likes sent, calls), all stored as strings
 * behind plain getters and setters.
 */
package com.melletra.vo;

public class UserInfoSumVO {
    private String guid;
    /**
     * The counts are kept as text, so any arithmetic needs parsing by the caller, and an unset
     * count is null rather than zero.
     */
    private String gotLikeCount;
    private String sentLikeCount;
    private String callCount;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getGotLikeCount() {
        return gotLikeCount;
    }

    public void setGotLikeCount(String gotLikeCount) {
        this.gotLikeCount = gotLikeCount;
    }

    public String getSentLikeCount() {
        return sentLikeCount;
    }

    public void setSentLikeCount(String sentLikeCount) {
        this.sentLikeCount = sentLikeCount;
    }

    public String getCallCount() {
        return callCount;
    }

    public void setCallCount(String callCount) {
        this.callCount = callCount;
    }
}
