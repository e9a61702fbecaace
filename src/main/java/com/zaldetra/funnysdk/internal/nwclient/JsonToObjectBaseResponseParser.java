/*
 * Base for parsers that map a response body to a typed object in two stages. First a
 * JsonResponseParser reads the stream into a JSONObject; it is made by the default constructor or
 * from a root key name. Then the subclass's parseJsonToObject builds the result from that object.
 */
package com.zaldetra.funnysdk.internal.nwclient;

import com.zaldetra.funnysdk.internal.nwclient.core.JsonResponseParser;
import com.zaldetra.funnysdk.internal.nwclient.core.ResponseDataParser;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonToObjectBaseResponseParser<T> implements ResponseDataParser<T> {
    public JsonToObjectBaseResponseParser() {
        this(new JsonResponseParser());
    }

    JsonToObjectBaseResponseParser(JsonResponseParser jsonResponseParser) {
        this.jsonResponseParser = jsonResponseParser;
    }

    public JsonToObjectBaseResponseParser(String rootKeyName) {
        this(new JsonResponseParser(rootKeyName));
    }

    @Override
    public T getResponseData(InputStream rawData) throws IOException {
        // A JSONException from either stage is wrapped in IOException. Callers of getResponseData
        // therefore only handle the IOException that ResponseDataParser declares.
        try {
            JSONObject json = jsonResponseParser.getResponseData(rawData);
            return parseJsonToObject(json);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Implementations may simply let JSONException escape for missing or mistyped fields, because
     * getResponseData converts it.
     */
    protected abstract T parseJsonToObject(JSONObject json) throws JSONException;

    private final JsonResponseParser jsonResponseParser;
}
