/*
 * Carries the outcome of one request: a response code and, depending on the case, a nonce,
 * profile, ID token, credential or error. Successes come from Builder, which never sets errorData.
 * Failures come from the static factories, which set only the code and the error, plus a profile
 * in error(). Builder and the factories all go through the private six-argument constructor, and
 * the Parcel constructor must read the six fields in the exact order writeToParcel writes them.
 */
package com.zaldetra.funnysdk.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.funnysdk.FunnyApiError;
import com.zaldetra.funnysdk.FunnyApiResponse;
import com.zaldetra.funnysdk.FunnyApiResponseCode;
import com.zaldetra.funnysdk.FunnyCredential;
import com.zaldetra.funnysdk.FunnyIdToken;
import com.zaldetra.funnysdk.FunnyProfile;

/**
 * Result of a login or user-center step, handed to the listeners and passed between activities as
 * a Parcelable. Gson writes the fields under their own names (event.bind.finish). responseCode is
 * never null; a Builder without one builds a success.
 */
public class FunnyRequestResult implements Parcelable {
    private final FunnyApiResponseCode responseCode;
    private final String nonce;
    private final FunnyProfile funnyProfile;
    private final FunnyIdToken funnyIdToken;
    private final FunnyCredential funnyCredential;
    private final FunnyApiError errorData;

    private FunnyRequestResult(FunnyApiResponseCode responseCode, String nonce, FunnyProfile funnyProfile,
                               FunnyIdToken funnyIdToken, FunnyCredential funnyCredential, FunnyApiError errorData) {
        // Builder.responseCode(null) reaches this line, so a result built that way is a success
        // rather than carrying a null code.
        this.responseCode = responseCode == null ? FunnyApiResponseCode.SUCCESS : responseCode;
        this.nonce = nonce;
        this.funnyProfile = funnyProfile;
        this.funnyIdToken = funnyIdToken;
        this.funnyCredential = funnyCredential;
        this.errorData = errorData;
    }

    private FunnyRequestResult(FunnyApiResponseCode responseCode, FunnyApiError errorData) {
        this(responseCode, null, null, null, null, errorData);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected FunnyRequestResult(Parcel in) {
        // The code travels as its enum name, and valueOf throws IllegalArgumentException for a
        // name the enum lacks. Renaming a constant therefore breaks reading any parcel written
        // with the old name.
        responseCode = FunnyApiResponseCode.valueOf(in.readString());
        nonce = in.readString();
        funnyProfile = in.readParcelable(FunnyProfile.class.getClassLoader());
        funnyIdToken = in.readParcelable(FunnyIdToken.class.getClassLoader());
        funnyCredential = in.readParcelable(FunnyCredential.class.getClassLoader());
        errorData = in.readParcelable(FunnyApiError.class.getClassLoader());
    }

    public static FunnyRequestResult internalError(String message) {
        // Wraps the message in a new FunnyApiError; the other overload keeps a ready-made error as
        // it is.
        return new FunnyRequestResult(FunnyApiResponseCode.INTERNAL_ERROR, new FunnyApiError(message));
    }

    public static FunnyRequestResult internalError(FunnyApiError error) {
        return new FunnyRequestResult(FunnyApiResponseCode.INTERNAL_ERROR, error);
    }

    /**
     * A cancel carries no errorData.
     */
    public static FunnyRequestResult canceledError() {
        return new FunnyRequestResult(FunnyApiResponseCode.CANCEL, null);
    }

    public static FunnyRequestResult authenticationAgentError(FunnyApiError error) {
        return new FunnyRequestResult(FunnyApiResponseCode.AUTHENTICATION_AGENT_ERROR, error);
    }

    /**
     * Never a success: a failed response keeps its code, a successful one (a deleted account's
     * profile, a limit check with another retCode) becomes INTERNAL_ERROR. A profile in the
     * response is kept.
     */
    public static FunnyRequestResult error(FunnyApiResponse<?> response) {
        FunnyApiResponseCode code = response.isSuccess() ? FunnyApiResponseCode.INTERNAL_ERROR : response.getResponseCode();
        // errorData is never null in the result: a missing error becomes one with the text Request
        // failed., so getErrorData needs no null check on this path.
        FunnyApiError errorData = response.getErrorData();
        if (errorData == null) {
            errorData = new FunnyApiError("Request failed.");
        }
        Object data = response.getResponseData();
        // Any other data type, or null, leaves the profile null. Nonce, ID token and credential
        // are never set on this path.
        FunnyProfile profile = data instanceof FunnyProfile ? (FunnyProfile) data : null;
        return new FunnyRequestResult(code, null, profile, null, null, errorData);
    }

    public boolean isSuccess() {
        return responseCode == FunnyApiResponseCode.SUCCESS;
    }

    public FunnyApiResponseCode getResponseCode() {
        return responseCode;
    }

    public String getNonce() {
        return nonce;
    }

    public FunnyProfile getFunnyProfile() {
        return funnyProfile;
    }

    public FunnyIdToken getFunnyIdToken() {
        return funnyIdToken;
    }

    public FunnyCredential getFunnyCredential() {
        return funnyCredential;
    }

    public FunnyApiError getErrorData() {
        return errorData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout, so a field added here must be read at the same
        // position in the Parcel constructor. A null Parcelable is written as null and reads back
        // as null.
        dest.writeString(responseCode.name());
        dest.writeString(nonce);
        dest.writeParcelable(funnyProfile, flags);
        dest.writeParcelable(funnyIdToken, flags);
        dest.writeParcelable(funnyCredential, flags);
        dest.writeParcelable(errorData, flags);
    }

    public static final Creator<FunnyRequestResult> CREATOR = new Creator<FunnyRequestResult>() {
        @Override
        public FunnyRequestResult createFromParcel(Parcel in) {
            return new FunnyRequestResult(in);
        }

        @Override
        public FunnyRequestResult[] newArray(int size) {
            return new FunnyRequestResult[size];
        }
    };

    /**
     * Builds a result from its parts; responseCode defaults to SUCCESS.
     */
    public static class Builder {
        /**
         * Non-null by default. Only an explicit responseCode(null) clears it, and the constructor
         * then maps that back to SUCCESS.
         */
        private FunnyApiResponseCode responseCode = FunnyApiResponseCode.SUCCESS;
        private String nonce;
        private FunnyProfile funnyProfile;
        private FunnyIdToken funnyIdToken;
        private FunnyCredential funnyCredential;

        public Builder() {
        }

        public Builder nonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public Builder funnyProfile(FunnyProfile funnyProfile) {
            this.funnyProfile = funnyProfile;
            return this;
        }

        public Builder funnyIdToken(FunnyIdToken funnyIdToken) {
            this.funnyIdToken = funnyIdToken;
            return this;
        }

        public Builder funnyCredential(FunnyCredential funnyCredential) {
            this.funnyCredential = funnyCredential;
            return this;
        }

        public Builder responseCode(FunnyApiResponseCode responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public FunnyRequestResult build() {
            // Passes null for errorData, so a built result has none, even when responseCode is set
            // to a failure code.
            return new FunnyRequestResult(responseCode, nonce, funnyProfile, funnyIdToken, funnyCredential, null);
        }
    }
}
