/*
 * Immutable result of one API call, built only through createAsSuccess or createAsError; isSuccess
 * looks only at the response code, so callers check it before reading the data.
 */
package com.zaldetra.funnysdk;

/**
 * Answer of an API call: the response code, the data on success, the error data otherwise.
 */
public class FunnyApiResponse<R> {

    private final FunnyApiResponseCode responseCode;
    private final R responseData;
    private final FunnyApiError errorData;

    private FunnyApiResponse(FunnyApiResponseCode responseCode, R responseData, FunnyApiError errorData) {
        this.responseCode = responseCode;
        this.responseData = responseData;
        this.errorData = errorData;
    }

    public static <T> FunnyApiResponse<T> createAsSuccess(T responseData) {
        // Success pairs the data with FunnyApiError.DEFAULT so that getErrorData stays non-null.
        return new FunnyApiResponse<>(FunnyApiResponseCode.SUCCESS, responseData, FunnyApiError.DEFAULT);
    }

    public static <T> FunnyApiResponse<T> createAsError(FunnyApiResponseCode responseCode, FunnyApiError errorData) {
        // The data is forced to null and a null error becomes DEFAULT; the response code is taken
        // as given.
        return new FunnyApiResponse<>(responseCode, null, errorData == null ? FunnyApiError.DEFAULT : errorData);
    }

    public boolean isSuccess() {
        return responseCode == FunnyApiResponseCode.SUCCESS;
    }

    public FunnyApiResponseCode getResponseCode() {
        return responseCode;
    }

    /**
     * null unless the call succeeded.
     */
    public R getResponseData() {
        return responseData;
    }

    /**
     * Never null; FunnyApiError.DEFAULT on success.
     */
    public FunnyApiError getErrorData() {
        return errorData;
    }

    @Override
    public String toString() {
        return "FunnyApiResponse{" +
                "responseCode=" + responseCode +
                ", responseData=" + responseData +
                ", errorData=" + errorData +
                '}';
    }
}
