/*
 * Describes one selectable publish period as plain fields with no checks; AdsTest sends the first
 * entry's key and relatedValue to HTTPRequestHelper.publishAds as strings.
 */
package com.melletra.vo;

/**
 * One publish period offered at launch: key is the number of days, relatedValue the hp it costs.
 */
public class PeriodVO {
    private int key;// 天数
    private int relatedValue;// 所需体力
    private String des;// 描述

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public int getRelatedValue() {
        return relatedValue;
    }

    public void setRelatedValue(int relatedValue) {
        this.relatedValue = relatedValue;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
