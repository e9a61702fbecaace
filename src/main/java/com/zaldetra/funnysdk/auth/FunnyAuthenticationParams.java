/*
 * Collects the scopes, nonce and page locale of one login request through Builder, and carries
 * them across a Parcel as three strings. writeToParcel and the Parcel constructor must keep the
 * same order: the scope codes joined by Scope.join and split again by Scope.parseToList, then the
 * nonce, then the locale's language tag.
 */
package com.zaldetra.funnysdk.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.funnysdk.Scope;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * What a login asks for: scopes, nonce and page language. In a Parcel the scopes travel as their
 * codes and the locale as its language tag.
 */
public final class FunnyAuthenticationParams implements Parcelable {
    private final List<Scope> scopes;
    private final String nonce;
    private final Locale uiLocale;

    private FunnyAuthenticationParams(Builder builder) {
        this.scopes = builder.scopes;
        this.nonce = builder.nonce;
        this.uiLocale = builder.uiLocale;
    }

    private FunnyAuthenticationParams(Parcel in) {
        scopes = Scope.parseToList(in.readString());
        nonce = in.readString();
        String languageTag = in.readString();
        // A null tag means no locale, matching what writeToParcel writes for a null locale;
        // otherwise a tag such as en-US rebuilds the Locale, so Locale.US comes back equal to
        // Locale.US.
        uiLocale = languageTag == null ? null : Locale.forLanguageTag(languageTag);
    }

    /**
     * Never null; empty when no scope was given.
     */
    public List<Scope> getScopes() {
        return scopes;
    }

    public String getNonce() {
        return nonce;
    }

    public Locale getUiLocale() {
        return uiLocale;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Scope.join(scopes));
        dest.writeString(nonce);
        dest.writeString(uiLocale == null ? null : uiLocale.toLanguageTag());
    }

    public static final Creator<FunnyAuthenticationParams> CREATOR = new Creator<FunnyAuthenticationParams>() {
        @Override
        public FunnyAuthenticationParams createFromParcel(Parcel in) {
            return new FunnyAuthenticationParams(in);
        }

        @Override
        public FunnyAuthenticationParams[] newArray(int size) {
            return new FunnyAuthenticationParams[size];
        }
    };

    public static final class Builder {
        private List<Scope> scopes = new ArrayList<>();
        private String nonce;
        private Locale uiLocale;

        public Builder() {
        }

        public Builder nonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public Builder scopes(List<Scope> scopes) {
            // Copies the given list, so later changes to the caller's list do not reach built
            // params; null becomes an empty list rather than staying null.
            this.scopes = scopes == null ? new ArrayList<Scope>() : new ArrayList<>(scopes);
            return this;
        }

        public Builder uiLocale(Locale uiLocale) {
            this.uiLocale = uiLocale;
            return this;
        }

        /**
         * Each call makes a new instance over the Builder's current list. Calling scopes again
         * replaces that list instead of editing it, so params built earlier keep their scopes.
         */
        public FunnyAuthenticationParams build() {
            return new FunnyAuthenticationParams(this);
        }
    }
}
