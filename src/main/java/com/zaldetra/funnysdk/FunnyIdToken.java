/*
 * Immutable holder of an ID token's raw string and its claims, movable through a Parcel. The
 * Parcel constructor reads the eight fields in exactly the order writeToParcel writes them,
 * strings and longs interleaved, so adding or moving a field means changing both together.
 * Equality covers all eight fields and hashCode hashes the same eight, so tokens that are equal
 * also hash alike.
 */
package com.zaldetra.funnysdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The claims of an OpenID Connect ID token. expiresAt and issuedAt are in milliseconds; nonce and
 * name may be null. Plain fields, so Gson writes it as it is for Unity.
 */
public class FunnyIdToken implements Parcelable {
    /**
     * The token string as received; this class does not parse it, and the claim fields are taken
     * from the constructor as given.
     */
    private final String rawString;
    private final String issuer;
    private final String subject;
    private final String audience;
    private final long expiresAt;
    private final long issuedAt;
    private final String nonce;
    private final String name;

    /**
     * No null checks or defaults: every argument is stored as passed.
     */
    public FunnyIdToken(String rawString, String issuer, String subject, String audience,
                        long expiresAt, long issuedAt, String nonce, String name) {
        this.rawString = rawString;
        this.issuer = issuer;
        this.subject = subject;
        this.audience = audience;
        this.expiresAt = expiresAt;
        this.issuedAt = issuedAt;
        this.nonce = nonce;
        this.name = name;
    }

    /**
     * Parcel.writeString and readString carry null, so a null nonce or name comes back as null.
     */
    protected FunnyIdToken(Parcel in) {
        rawString = in.readString();
        issuer = in.readString();
        subject = in.readString();
        audience = in.readString();
        expiresAt = in.readLong();
        issuedAt = in.readLong();
        nonce = in.readString();
        name = in.readString();
    }

    public String getRawString() {
        return rawString;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getSubject() {
        return subject;
    }

    public String getAudience() {
        return audience;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public long getIssuedAt() {
        return issuedAt;
    }

    public String getNonce() {
        return nonce;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rawString);
        dest.writeString(issuer);
        dest.writeString(subject);
        dest.writeString(audience);
        dest.writeLong(expiresAt);
        dest.writeLong(issuedAt);
        dest.writeString(nonce);
        dest.writeString(name);
    }

    public static final Creator<FunnyIdToken> CREATOR = new Creator<FunnyIdToken>() {
        @Override
        public FunnyIdToken createFromParcel(Parcel in) {
            return new FunnyIdToken(in);
        }

        @Override
        public FunnyIdToken[] newArray(int size) {
            return new FunnyIdToken[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes rather than using instanceof, so an instance of a subclass never
        // equals a plain FunnyIdToken.
        if (o == null || FunnyIdToken.class != o.getClass()) return false;
        FunnyIdToken that = (FunnyIdToken) o;
        return expiresAt == that.expiresAt
                && issuedAt == that.issuedAt
                && java.util.Objects.equals(rawString, that.rawString)
                && java.util.Objects.equals(issuer, that.issuer)
                && java.util.Objects.equals(subject, that.subject)
                && java.util.Objects.equals(audience, that.audience)
                && java.util.Objects.equals(nonce, that.nonce)
                && java.util.Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the longs and accepts null fields, giving the same value for any two
        // tokens that equals accepts.
        return java.util.Objects.hash(rawString, issuer, subject, audience, expiresAt, issuedAt, nonce, name);
    }

    @Override
    public String toString() {
        // rawString is left out of the text, so two tokens that print the same may still differ
        // under equals.
        return "FunnyIdToken{" +
                "issuer='" + issuer + '\'' +
                ", subject='" + subject + '\'' +
                ", audience='" + audience + '\'' +
                ", expiresAt=" + expiresAt +
                ", issuedAt=" + issuedAt +
                ", nonce='" + nonce + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
