/*
 * Plain enum of EvokeType constants; it holds no fields or behaviour.
 */
package com.zaldetra.funnysdk.unitywrapper.model;

public enum EvokeType {
    BelleTec,
    Guest,
    GooglePlay,
    Facebook,
    Twitter,
    WeChat,
    QQ,
    Activation,//激活
    UserCenter,//用户中心
    RealName,//实名认证
    Child  ;//防沉迷
}
