/*
 * Turns a JSON response holding a keys array into a JWKSet. Each array entry becomes a JWK built
 * from its kty, alg, use, kid, crv, x and y strings, keeping array order.
 */
package com.zaldetra.funnysdk.internal.nwclient;

import com.zaldetra.funnysdk.internal.JWKSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class JWKSetParser extends JsonToObjectBaseResponseParser<JWKSet> {
    @Override
    protected JWKSet parseJsonToObject(JSONObject jsonObject) throws JSONException {
        List<JWKSet.JWK> keys = new ArrayList<>();
        // getJSONArray throws if keys is absent, and each getString throws if its field is
        // missing. So one incomplete key fails the whole parse as IOException instead of being
        // skipped. An empty array gives an empty set.
        JSONArray jsonArray = jsonObject.getJSONArray("keys");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            JWKSet.JWK key = new JWKSet.JWK.Builder()
                    .keyType(item.getString("kty"))
                    .algorithm(item.getString("alg"))
                    .use(item.getString("use"))
                    .keyId(item.getString("kid"))
                    .curve(item.getString("crv"))
                    .x(item.getString("x"))
                    .y(item.getString("y"))
                    .build();
            keys.add(key);
        }
        return new JWKSet.Builder().keys(keys).build();
    }
}
