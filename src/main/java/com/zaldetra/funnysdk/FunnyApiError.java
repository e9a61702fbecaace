/*
 * Carries why an API call failed: an HTTP status, a server business code, a message and a local
 * ErrorCode. Every public constructor funnels into the private four-argument one, which swaps a
 * null message for "" and a null ErrorCode for NOT_DEFINED, so objects built in code return
 * non-null values from their getters. Instances are immutable and travel through the Parcelable
 * pair writeToParcel and the Parcel constructor, which must read the fields in the same order they
 * are written.
 */
package com.zaldetra.funnysdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Error data of a failed call. httpResponseCode is the HTTP status and statusCode the server's
 * business code; both are -1 when no server answer exists. The message is never null.
 */
public class FunnyApiError implements Parcelable {

    /**
     * NOT_DEFINED is the fallback whenever a caller passes no code or null.
     */
    public enum ErrorCode {
        NOT_DEFINED,
        LOGIN_ACTIVITY_NOT_FOUND
    }

    private static final int NO_CODE = -1;

    /**
     * Shared placeholder with both codes -1, an empty message and NOT_DEFINED; FunnyApiResponse
     * uses it on success and in place of a null error.
     */
    public static final FunnyApiError DEFAULT = new FunnyApiError(NO_CODE, NO_CODE, "");

    private final int httpResponseCode;
    private final int statusCode;
    private final String message;
    private final ErrorCode errorCode;

    public FunnyApiError(int httpResponseCode, int statusCode, String message) {
        this(httpResponseCode, statusCode, message, ErrorCode.NOT_DEFINED);
    }

    public FunnyApiError(String message) {
        this(NO_CODE, NO_CODE, message, ErrorCode.NOT_DEFINED);
    }

    public FunnyApiError(Exception e) {
        this(e, ErrorCode.NOT_DEFINED);
    }

    public FunnyApiError(Exception e, ErrorCode errorCode) {
        // An exception carries no server answer, so both codes are set to -1.
        this(NO_CODE, NO_CODE, messageOf(e), errorCode);
    }

    private FunnyApiError(int httpResponseCode, int statusCode, String message, ErrorCode errorCode) {
        this.httpResponseCode = httpResponseCode;
        this.statusCode = statusCode;
        this.message = message == null ? "" : message;
        this.errorCode = errorCode == null ? ErrorCode.NOT_DEFINED : errorCode;
    }

    protected FunnyApiError(Parcel in) {
        httpResponseCode = in.readInt();
        statusCode = in.readInt();
        message = in.readString();
        // The enum is restored by its name, so renaming a constant changes what valueOf accepts;
        // an unknown name makes valueOf throw IllegalArgumentException.
        errorCode = ErrorCode.valueOf(in.readString());
    }

    private static String messageOf(Exception e) {
        if (e == null) {
            return "";
        }
        // Falls back to toString when the exception has no message, e.g. a bare
        // NullPointerException gives "java.lang.NullPointerException".
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }

    public int getHttpResponseCode() {
        return httpResponseCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(httpResponseCode);
        dest.writeInt(statusCode);
        dest.writeString(message);
        dest.writeString(errorCode.name());
    }

    public static final Creator<FunnyApiError> CREATOR = new Creator<FunnyApiError>() {
        @Override
        public FunnyApiError createFromParcel(Parcel in) {
            return new FunnyApiError(in);
        }

        @Override
        public FunnyApiError[] newArray(int size) {
            return new FunnyApiError[size];
        }
    };

    @Override
    public String toString() {
        return "FunnyApiError{" +
                "httpResponseCode=" + httpResponseCode +
                ", statusCode=" + statusCode +
                ", message='" + message + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}
