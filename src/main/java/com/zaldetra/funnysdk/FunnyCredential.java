/*
 * Bundles an access token with its granted scopes and passes them through a Parcel. The scope list
 * is always exposed unmodifiable: the public constructor copies the caller's list before wrapping
 * it, so later changes to that list do not show here, and the Parcel constructor wraps a freshly
 * read list.
 */
package com.zaldetra.funnysdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An access token with the scopes it was granted for. A null scope list becomes an empty one.
 */
public class FunnyCredential implements Parcelable {
    private final FunnyAccessToken accessToken;
    private final List<Scope> scopes;

    public FunnyCredential(FunnyAccessToken accessToken, List<Scope> scopes) {
        this.accessToken = accessToken;
        this.scopes = scopes == null ? Collections.<Scope>emptyList() : Collections.unmodifiableList(new ArrayList<>(scopes));
    }

    protected FunnyCredential(Parcel in) {
        // Reads in the order writeToParcel writes: the token first, then the typed scope list
        // built through Scope.CREATOR.
        accessToken = in.readParcelable(FunnyAccessToken.class.getClassLoader());
        List<Scope> list = new ArrayList<>();
        in.readTypedList(list, Scope.CREATOR);
        scopes = Collections.unmodifiableList(list);
    }

    public FunnyAccessToken getAccessToken() {
        return accessToken;
    }

    public List<Scope> getScopes() {
        return scopes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(accessToken, flags);
        // writeTypedList writes each Scope by its code, which Scope.CREATOR maps back to the
        // shared constants where it can.
        dest.writeTypedList(scopes);
    }

    public static final Creator<FunnyCredential> CREATOR = new Creator<FunnyCredential>() {
        @Override
        public FunnyCredential createFromParcel(Parcel in) {
            return new FunnyCredential(in);
        }

        @Override
        public FunnyCredential[] newArray(int size) {
            return new FunnyCredential[size];
        }
    };

    @Override
    public String toString() {
        return "FunnyCredential{" +
                "accessToken=" + accessToken +
                ", scopes=" + scopes +
                '}';
    }
}
