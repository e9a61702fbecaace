/*
 * Immutable holder of enable and pass flags for three whitelist checks: account, IP and zone.
 * isEnable and isPass each fold their three flags into a single answer.
 */
package com.zaldetra.funnysdk.limitVerify.entity;

/**
 * 白名单校验状态
 */
public class FunnyWhiteListStatusBean {
    private boolean account_enable;//账号校验功能是否开启
    private boolean account_pass;// 账号是否在白名单中
    private boolean ip_enable; // ip白名单校验功能是否开启
    private boolean ip_pass; //ip是否在白名单内
    private boolean zone_enable;//Zone校验功能是否开启
    private boolean zone_pass;// Zone值是否在白名单中

    public FunnyWhiteListStatusBean(boolean account_enable, boolean account_pass, boolean ip_enable,
        boolean ip_pass, boolean zone_enable, boolean zone_pass) {
        this.account_enable = account_enable;
        this.account_pass = account_pass;
        this.ip_enable = ip_enable;
        this.ip_pass = ip_pass;
        this.zone_enable = zone_enable;
        this.zone_pass = zone_pass;
    }

    public boolean getAccountEnable() {
        return account_enable;
    }

    public boolean getAccountPass() {
        return account_pass;
    }

    public boolean getIpEnable() {
        return ip_enable;
    }

    public boolean getIpPass() {
        return ip_pass;
    }

    public boolean getZoneEnable() {
        return zone_enable;
    }

    public boolean getZonePass() {
        return zone_pass;
    }
    /**
     * This is true if at least one of the three checks is switched on.
     */
    public boolean isEnable(){
        return account_enable || ip_enable || zone_enable;
    }
    /**
     * Pass flags are ORed without looking at their enable flags, so account_pass true with
     * account_enable false still makes this true. With every pass flag false it is false, even
     * when all checks are off.
     */
    public boolean isPass(){
        return account_pass || ip_pass || zone_pass;
    }

    @Override
    public String toString() {
        // This is JSON-shaped text built by string concatenation, with all six flags in
        // declaration order.
        return "{" +
                "\"account_enable\":" + account_enable +
                ", \"account_pass\":" + account_pass +
                ", \"ip_enable\":" + ip_enable +
                ", \"ip_pass\":" + ip_pass +
                ", \"zone_enable\":" + zone_enable +
                ", \"zone_pass\":" + zone_pass +
                "}";
    }

}
