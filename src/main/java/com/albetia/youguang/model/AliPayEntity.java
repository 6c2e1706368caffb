/*
 * Carries an order serial string and an image prefix as plain mutable properties; toString prints
 * both in quotes, so a null field shows as null inside quotes.
 */
package com.albetia.youguang.model;

/**
 * AliPayEntity
 */
public class AliPayEntity {

    private String orderSn;
    private String imgPrefix;

    public String getImgPrefix() {
        return imgPrefix;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public void setImgPrefix(String imgPrefix) {
        this.imgPrefix = imgPrefix;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    @Override
    public String toString() {
        return "AliPayEntity{" +
                "orderSn='" + orderSn + '\'' +
                ", imgPrefix='" + imgPrefix + '\'' +
                '}';
    }
}
