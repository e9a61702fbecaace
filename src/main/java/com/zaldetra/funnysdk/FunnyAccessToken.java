/*
 * A Parcelable value type for a token string, a lifetime and an issue time, all passed in
 * unchecked. It can be written to and rebuilt from a Parcel, compares by all three fields, and
 * hides the token text in toString through DebugUtils.
 */
package com.zaldetra.funnysdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.funnysdk.utils.DebugUtils;

/**
 * The access token handed to the host: its text, lifetime and the device time it was issued at.
 */
public class FunnyAccessToken implements Parcelable {
    private final String tokenString;
    private final long expiresInMillis;
    private final long issuedClientTimeMillis;

    public FunnyAccessToken(String tokenString, long expiresInMillis, long issuedClientTimeMillis) {
        this.tokenString = tokenString;
        this.expiresInMillis = expiresInMillis;
        this.issuedClientTimeMillis = issuedClientTimeMillis;
    }

    /**
     * Reads the string and then the two longs, in the order writeToParcel writes them. Changing
     * one order without the other breaks unparcelling.
     */
    protected FunnyAccessToken(Parcel in) {
        tokenString = in.readString();
        expiresInMillis = in.readLong();
        issuedClientTimeMillis = in.readLong();
    }

    public String getTokenString() {
        return tokenString;
    }

    public long getExpiresInMillis() {
        return expiresInMillis;
    }

    public long getIssuedClientTimeMillis() {
        return issuedClientTimeMillis;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tokenString);
        dest.writeLong(expiresInMillis);
        dest.writeLong(issuedClientTimeMillis);
    }

    /**
     * Parcelable requires this static CREATOR so the platform can rebuild instances and arrays
     * from a Parcel.
     */
    public static final Creator<FunnyAccessToken> CREATOR = new Creator<FunnyAccessToken>() {
        @Override
        public FunnyAccessToken createFromParcel(Parcel in) {
            return new FunnyAccessToken(in);
        }

        @Override
        public FunnyAccessToken[] newArray(int size) {
            return new FunnyAccessToken[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so an instance of a subclass is never equal to a
        // FunnyAccessToken.
        if (o == null || FunnyAccessToken.class != o.getClass()) return false;
        FunnyAccessToken that = (FunnyAccessToken) o;
        if (expiresInMillis != that.expiresInMillis) return false;
        if (issuedClientTimeMillis != that.issuedClientTimeMillis) return false;
        // Two null tokens count as equal; a null and a non-null never do.
        return tokenString != null ? tokenString.equals(that.tokenString) : that.tokenString == null;
    }

    @Override
    public int hashCode() {
        int result = tokenString != null ? tokenString.hashCode() : 0;
        // Folds each long into an int by XOR of its two halves, the same way Long.hashCode does,
        // so equal objects hash equally.
        result = 31 * result + (int) (expiresInMillis ^ (expiresInMillis >>> 32));
        result = 31 * result + (int) (issuedClientTimeMillis ^ (issuedClientTimeMillis >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // The token text goes through DebugUtils.hideIfNotDebug, while the two numbers are printed
        // as they are.
        return "FunnyAccessToken{" +
                "tokenString=" + DebugUtils.hideIfNotDebug(tokenString) +
                ", expiresInMillis=" + expiresInMillis +
                ", issuedClientTimeMillis=" + issuedClientTimeMillis +
                '}';
    }
}
