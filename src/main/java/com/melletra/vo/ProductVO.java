/*
 * Holds one purchasable product's id, hp amount, name, description and two prices as plain mutable
 * fields with no validation.
 */
package com.melletra.vo;

/**
 * One hp product on sale.
 */
public class ProductVO {
    private int id;// 产品序号
    private int hp;// 体力
    private String name;// 名称
    private String des;// 描述
    /**
     * Both prices are doubles, so decimal amounts such as 0.1 are held only approximately; round
     * before showing or comparing them.
     */
    private double oriPrice;// 原价
    private double price;// 价格

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHp() {
        return hp;
    }

    public void setHp(int hp) {
        this.hp = hp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public double getOriPrice() {
        return oriPrice;
    }

    public void setOriPrice(double oriPrice) {
        this.oriPrice = oriPrice;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
