/*
 * Returns the token_code string of a JSON reply; token2Code in FunnyUserCenterApiClient uses it.
 * If the key is absent, the JSONException thrown surfaces as IOException through the base class.
 */
package com.zaldetra.funnysdk.internal.nwclient;

import org.json.JSONException;
import org.json.JSONObject;

final class TokenCodeResultResponseParser extends JsonToObjectBaseResponseParser<String> {
    @Override
    protected String parseJsonToObject(JSONObject jsonObject) throws JSONException {
        return jsonObject.getString("token_code");
    }
}
