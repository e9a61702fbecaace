package com.zaldetra.funnysdk.internal;

/**
 * The OpenID discovery document: the ID token issuer and where its keys are.
 */
public class OpenIdDiscoveryDocument {
    private final String issuer;
    private final String jwksUri;

    public OpenIdDiscoveryDocument(String issuer, String jwksUri) {
        this.issuer = issuer;
        this.jwksUri = jwksUri;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getJwksUri() {
        return jwksUri;
    }

    @Override
    public String toString() {
        return "OpenIdDiscoveryDocument{" +
                "issuer='" + issuer + '\'' +
                ", jwksUri='" + jwksUri + '\'' +
                '}';
    }
}
