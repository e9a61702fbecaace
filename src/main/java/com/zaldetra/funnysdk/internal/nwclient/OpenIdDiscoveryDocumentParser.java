/*
 * Builds an OpenIdDiscoveryDocument from the issuer and jwks_uri fields of the JSON object it is
 * given, through the parseJsonToObject hook of the base parser it extends.
 */
package com.zaldetra.funnysdk.internal.nwclient;

import com.zaldetra.funnysdk.internal.OpenIdDiscoveryDocument;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * issuer and jwks_uri are required; a missing one throws JSONException.
 */
class OpenIdDiscoveryDocumentParser extends JsonToObjectBaseResponseParser<OpenIdDiscoveryDocument> {
    OpenIdDiscoveryDocumentParser() {
        super();
    }

    @Override
    protected OpenIdDiscoveryDocument parseJsonToObject(JSONObject json) throws JSONException {
        return new OpenIdDiscoveryDocument(json.getString("issuer"), json.getString("jwks_uri"));
    }
}
