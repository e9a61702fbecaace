/*
 * Immutable carrier of the three values a login needs, built through Builder and passed on as a
 * Parcelable. Both constructors are private, so instances come only from Builder.build or CREATOR;
 * neither path checks its strings, and a null field goes through the Parcel as null.
 */
package com.zaldetra.funnysdk.auth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a login goes: the app id, the web login page and the gateway base URL. Passed to
 * FunnyAuthenticationActivity as a Parcelable extra.
 */
public final class FunnyAuthenticationConfig implements Parcelable {
    private final String appId;
    private final String webLoginPageUrl;
    private final String apiBaseUrl;

    private FunnyAuthenticationConfig(Builder builder) {
        this.appId = builder.appId;
        this.webLoginPageUrl = builder.webLoginPageUrl;
        this.apiBaseUrl = builder.apiBaseUrl;
    }

    private FunnyAuthenticationConfig(Parcel in) {
        // Reads in the order writeToParcel writes, appId, webLoginPageUrl, apiBaseUrl; changing
        // one side needs the same change on the other.
        appId = in.readString();
        webLoginPageUrl = in.readString();
        apiBaseUrl = in.readString();
    }

    public String getAppId() {
        return appId;
    }

    public String getWebLoginPageUrl() {
        return webLoginPageUrl;
    }

    public String getApiBaseUrl() {
        return apiBaseUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeString(webLoginPageUrl);
        dest.writeString(apiBaseUrl);
    }

    public static final Creator<FunnyAuthenticationConfig> CREATOR = new Creator<FunnyAuthenticationConfig>() {
        @Override
        public FunnyAuthenticationConfig createFromParcel(Parcel in) {
            return new FunnyAuthenticationConfig(in);
        }

        @Override
        public FunnyAuthenticationConfig[] newArray(int size) {
            return new FunnyAuthenticationConfig[size];
        }
    };

    /**
     * All three values are required constructor arguments, so the Builder has no setters and build
     * copies them into a new config on each call.
     */
    public static final class Builder {
        private final String appId;
        private final String webLoginPageUrl;
        private final String apiBaseUrl;

        public Builder(String appId, String webLoginPageUrl, String apiBaseUrl) {
            this.appId = appId;
            this.webLoginPageUrl = webLoginPageUrl;
            this.apiBaseUrl = apiBaseUrl;
        }

        public FunnyAuthenticationConfig build() {
            return new FunnyAuthenticationConfig(this);
        }
    }
}
