package com.belletec.eventAnalyzer.config;

/**
 * Base properties added to every event; FunnyBridge fills them at init and returns the object to
 * the host.
 */
public class BaseInfo {
    public String deviceId;
    public String userId;
    public String channel;
    public String sdkType;
    public String sdkVersion;
    public String deviceModel;
    public String manufacturer;
    public String os;
    public String osPlatform;
    public String osVersion;
    public String carrier;
    public String systemLanguage;
    public Integer screenHeight;
    public Integer screenWidth;
    public int zoneOffset;
}
