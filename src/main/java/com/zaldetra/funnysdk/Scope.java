/*
 * Converts between a space-separated scope string and lists of Scope. Known codes map to the
 * shared NATIVE and OPENID_CONNECT instances through of, which both parsing and Parcel reading
 * use, while other codes get new instances; equals and hashCode use only the code, so comparisons
 * work whichever path made the object.
 */
package com.zaldetra.funnysdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An OAuth scope, equal to another by its code.
 */
public class Scope implements Parcelable {
    public static final Scope NATIVE = new Scope("native");
    public static final Scope OPENID_CONNECT = new Scope("openid");

    private final String code;

    private Scope(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    private static Scope of(String code) {
        if (NATIVE.code.equals(code)) return NATIVE;
        if (OPENID_CONNECT.code.equals(code)) return OPENID_CONNECT;
        return new Scope(code);
    }

    /**
     * Splits a space-separated scope string; null or "" gives an empty list, never null.
     */
    public static List<Scope> parseToList(String scopeString) {
        if (TextUtils.isEmpty(scopeString)) {
            return Collections.emptyList();
        }
        List<Scope> scopes = new ArrayList<>();
        // Trims, then splits on runs of whitespace, e.g. " openid  native " gives [OPENID_CONNECT,
        // NATIVE]; a whitespace-only string splits to [""], which the empty check drops, leaving
        // an empty modifiable list.
        for (String code : scopeString.trim().split("\\s+")) {
            if (!code.isEmpty()) {
                scopes.add(of(code));
            }
        }
        return scopes;
    }

    /**
     * The codes joined with single spaces, as the login URL's scope parameter.
     */
    public static String join(List<Scope> scopes) {
        if (scopes == null || scopes.isEmpty()) {
            return "";
        }
        List<String> codes = new ArrayList<>();
        for (Scope scope : scopes) {
            codes.add(scope.code);
        }
        // Inverse of parseToList for codes without spaces: [OPENID_CONNECT, NATIVE] becomes
        // "openid native".
        return TextUtils.join(" ", codes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the code is written; CREATOR passes it back through of.
        dest.writeString(code);
    }

    public static final Creator<Scope> CREATOR = new Creator<Scope>() {
        @Override
        public Scope createFromParcel(Parcel in) {
            return of(in.readString());
        }

        @Override
        public Scope[] newArray(int size) {
            return new Scope[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Scope.class != o.getClass()) return false;
        return code.equals(((Scope) o).code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }

    @Override
    public String toString() {
        return "Scope{" + code + '}';
    }
}
