/*
 * Two numeric channel codes, 0 and 1, kept in the public value field.
 */
package com.belletec.eventAnalyzer.f;

public enum ChannelType {
    CHANNEL_TYPE_PRJ(0),        //写项目中存放的日志
    CHANNEL_TYPE_FUNNY_SDK(1);  //写 Funny SDK数据的ChannelType

    public int value;

    ChannelType(int value){
        this.value = value;
    }
}
