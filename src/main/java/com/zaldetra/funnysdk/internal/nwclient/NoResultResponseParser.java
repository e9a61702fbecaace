/*
 * Parser for calls whose reply carries nothing needed. It never reads the stream and returns one
 * shared sentinel, so every result is the same instance and can be compared by identity.
 */
package com.zaldetra.funnysdk.internal.nwclient;

import com.zaldetra.funnysdk.internal.nwclient.core.ResponseDataParser;

import java.io.IOException;
import java.io.InputStream;

final class NoResultResponseParser implements ResponseDataParser<Object> {
    @Override
    public Object getResponseData(InputStream rawData) throws IOException {
        return NO_RESULT;
    }

    private static final Object NO_RESULT = new Object();
}
