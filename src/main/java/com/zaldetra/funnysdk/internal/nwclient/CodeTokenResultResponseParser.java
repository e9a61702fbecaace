/*
 * Parses a JSON response body into the string under its access_token key, and fails with
 * JSONException when that key is missing.
 */
package com.zaldetra.funnysdk.internal.nwclient;

import org.json.JSONException;
import org.json.JSONObject;

final class CodeTokenResultResponseParser extends JsonToObjectBaseResponseParser<String> {

    @Override
    protected String parseJsonToObject(JSONObject src) throws JSONException {
        return src.getString("access_token");
    }
}
