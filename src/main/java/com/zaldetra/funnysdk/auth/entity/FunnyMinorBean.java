/*
 * A read-only pair of a minorFlag boolean and an int remainTime, both set by the constructor;
 * toString prints them as unquoted JSON values.
 */
package com.zaldetra.funnysdk.auth.entity;

public class FunnyMinorBean {
    private boolean minorFlag;
    private int remainTime;

    public FunnyMinorBean(boolean minorFlag, int remainTime) {
        this.minorFlag = minorFlag;
        this.remainTime = remainTime;
    }

    public boolean getMinorFlag() {
        return minorFlag;
    }

    public int getRemainTime() {
        return remainTime;
    }

    @Override
    public String toString() {
        return "{" +
                "\"minorFlag\":" + minorFlag +
                ", \"remainTime\":" + remainTime +
                '}';
    }
}
