/*
 * Tracks one login attempt as it moves from INIT through STARTED and INTENT_RECEIVED to
 * INTENT_HANDLED. It also holds the values of that attempt's request: the PKCE code, the redirect
 * URI that was sent, and the OAuth state and OpenID nonce that BrowserAuthenticationApi.getRequest
 * stores. Each transition method simply overwrites status, so the order of calls rests with the
 * caller; the class checks no transition. writeToParcel and the Parcel constructor must keep the
 * same field order.
 */
package com.zaldetra.funnysdk.auth.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.funnysdk.internal.pkce.PKCECode;

/**
 * Where one login attempt stands, with the PKCE code, redirect URI, OAuth state and OpenID nonce
 * of its request. Kept in FunnyAuthenticationActivity's saved state.
 */
public class FunnyAuthenticationStatus implements Parcelable {

    public enum Status {
        /**
         * No method here sets PERSONAL_CENTER, and none returns to INIT after construction.
         */
        INIT, STARTED, INTENT_RECEIVED, INTENT_HANDLED, PERSONAL_CENTER
    }

    private Status status;
    private PKCECode pkceCode;
    private String sentRedirectUri;
    private String oAuthState;
    private String openIdNonce;

    public FunnyAuthenticationStatus() {
        status = Status.INIT;
    }

    private FunnyAuthenticationStatus(Parcel in) {
        // status is never null when written, because the constructor starts at INIT and every
        // transition sets a constant, so valueOf always gets a valid name. An unknown name would
        // throw IllegalArgumentException.
        status = Status.valueOf(in.readString());
        // The PKCE code may be null here, for example before setPkceCode is called;
        // writeParcelable records the null and it reads back as null.
        pkceCode = in.readParcelable(PKCECode.class.getClassLoader());
        sentRedirectUri = in.readString();
        oAuthState = in.readString();
        openIdNonce = in.readString();
    }

    public Status getStatus() {
        return status;
    }

    public void authenticationStarted() {
        status = Status.STARTED;
    }

    public void authenticationIntentReceived() {
        status = Status.INTENT_RECEIVED;
    }

    public void authenticationIntentHandled() {
        status = Status.INTENT_HANDLED;
    }

    public PKCECode getPkceCode() {
        return pkceCode;
    }

    public void setPkceCode(PKCECode pkceCode) {
        this.pkceCode = pkceCode;
    }

    public String getSentRedirectUri() {
        return sentRedirectUri;
    }

    public void setSentRedirectUri(String sentRedirectUri) {
        this.sentRedirectUri = sentRedirectUri;
    }

    public String getOAuthState() {
        return oAuthState;
    }

    public void setOAuthState(String oAuthState) {
        this.oAuthState = oAuthState;
    }

    public String getOpenIdNonce() {
        return openIdNonce;
    }

    public void setOpenIdNonce(String openIdNonce) {
        this.openIdNonce = openIdNonce;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status.name());
        dest.writeParcelable(pkceCode, flags);
        dest.writeString(sentRedirectUri);
        dest.writeString(oAuthState);
        dest.writeString(openIdNonce);
    }

    public static final Creator<FunnyAuthenticationStatus> CREATOR = new Creator<FunnyAuthenticationStatus>() {
        @Override
        public FunnyAuthenticationStatus createFromParcel(Parcel in) {
            return new FunnyAuthenticationStatus(in);
        }

        @Override
        public FunnyAuthenticationStatus[] newArray(int size) {
            return new FunnyAuthenticationStatus[size];
        }
    };
}
