package com.zaldetra.funnysdk.internal.nwclient.core;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a successful response body into the call's data.
 */
public interface ResponseDataParser<T> {
    T getResponseData(InputStream rawData) throws IOException;
}
