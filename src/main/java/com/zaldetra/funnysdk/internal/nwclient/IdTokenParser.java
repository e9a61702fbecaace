/*
 * Splits a compact JWT into three segments, decodes header and claims from base64url JSON, and
 * builds a FunnyIdToken from the claims. With a key set, verifySignature first picks the key named
 * by the header kid, rebuilds a P-256 public key in toPublicKey and turns the raw signature into
 * DER in joseToDer so SHA256withECDSA can check it. Claim values such as issuer or expiry are not
 * checked here; IdTokenValidator checks them on the FunnyIdToken.
 */
package com.zaldetra.funnysdk.internal.nwclient;

import android.util.Base64;

import com.zaldetra.funnysdk.FunnyIdToken;
import com.zaldetra.funnysdk.internal.JWKSet;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads an ID token (a JWT). With a key set the ES256 signature is checked with the EC P-256 key
 * whose kid the header names; with null no signature is checked.
 */
public final class IdTokenParser {
    private static final int BASE64_URL = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
    private static final int P256_COORDINATE_BYTES = 32;

    private IdTokenParser() {
    }

    public static FunnyIdToken parse(String jwt, JWKSet keySet) throws Exception {
        if (jwt == null) {
            throw new IllegalArgumentException("ID token is null");
        }
        // Limit -1 keeps trailing empty strings, so "h.c." gives three parts with an empty
        // signature while "h.c" gives two and is rejected.
        String[] parts = jwt.split("\\.", -1);
        if (parts.length != 3) {
            throw new IllegalArgumentException("ID token is not a JWT: " + parts.length + " parts");
        }
        JSONObject header = new JSONObject(decodeToString(parts[0]));
        JSONObject claims = new JSONObject(decodeToString(parts[1]));

        if (keySet != null) {
            // The signed input is the first two segments exactly as received, joined by a dot, not
            // re-encoded JSON.
            verifySignature(header, parts[0] + "." + parts[1], decode(parts[2]), keySet);
        }

        // exp and iat arrive in seconds and are multiplied by 1000 into milliseconds (exp 1500
        // becomes 1500000); nonce and name may be absent, while a missing iss, sub, aud, exp or
        // iat makes its getter throw.
        return new FunnyIdToken(
                jwt,
                claims.getString("iss"),
                claims.getString("sub"),
                readAudience(claims),
                claims.getLong("exp") * 1000L,
                claims.getLong("iat") * 1000L,
                optString(claims, "nonce"),
                optString(claims, "name"));
    }

    private static void verifySignature(JSONObject header, String signedPart, byte[] signature, JWKSet keySet)
            throws Exception {
        String algorithm = header.optString("alg");
        if (!"ES256".equals(algorithm)) {
            throw new SignatureException("unsupported ID token algorithm: " + algorithm);
        }
        String keyId = header.optString("kid");
        JWKSet.JWK jwk = keySet.getJWK(keyId);
        if (jwk == null) {
            throw new SignatureException("no key for kid " + keyId);
        }
        if (!"EC".equals(jwk.getKeyType()) || !"P-256".equals(jwk.getCurve())) {
            throw new SignatureException("key " + keyId + " is not an EC P-256 key");
        }
        // A raw ES256 signature is r followed by s, 32 bytes each; any other length is refused
        // before joseToDer, which assumes exactly that layout.
        if (signature.length != 2 * P256_COORDINATE_BYTES) {
            throw new SignatureException("ES256 signature must be 64 bytes");
        }
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(toPublicKey(jwk));
        verifier.update(signedPart.getBytes(StandardCharsets.US_ASCII));
        if (!verifier.verify(joseToDer(signature))) {
            throw new SignatureException("ID token signature does not match key " + keyId);
        }
    }

    private static PublicKey toPublicKey(JWKSet.JWK jwk) throws Exception {
        AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
        parameters.init(new ECGenParameterSpec("secp256r1"));
        ECParameterSpec spec = parameters.getParameterSpec(ECParameterSpec.class);
        // Signum 1 reads the decoded coordinate bytes as an unsigned big-endian number, so a
        // leading byte of 0x80 or more stays positive.
        ECPoint point = new ECPoint(new BigInteger(1, decode(jwk.getX())), new BigInteger(1, decode(jwk.getY())));
        return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(point, spec));
    }

    /**
     * JOSE r||s (32 bytes each) to the DER SEQUENCE of two INTEGERs that Signature reads.
     */
    private static byte[] joseToDer(byte[] jose) {
        byte[] r = derInteger(jose, 0);
        byte[] s = derInteger(jose, P256_COORDINATE_BYTES);
        // Each INTEGER is at most 35 bytes, so the content is at most 70 and fits the single-byte
        // short length form written below.
        int length = r.length + s.length;
        byte[] der = new byte[2 + length];
        der[0] = 0x30;
        der[1] = (byte) length;
        System.arraycopy(r, 0, der, 2, r.length);
        System.arraycopy(s, 0, der, 2 + r.length, s.length);
        return der;
    }

    private static byte[] derInteger(byte[] jose, int offset) {
        // toByteArray gives the minimal two's-complement form: leading zero bytes are dropped and
        // a 0x00 is prepended when the top bit is set, so an r starting with 0x80 yields 33 value
        // bytes and a 35-byte INTEGER, as DER requires.
        byte[] value = new BigInteger(1, java.util.Arrays.copyOfRange(jose, offset, offset + P256_COORDINATE_BYTES))
                .toByteArray();
        byte[] out = new byte[2 + value.length];
        out[0] = 0x02;
        out[1] = (byte) value.length;
        System.arraycopy(value, 0, out, 2, value.length);
        return out;
    }

    private static String readAudience(JSONObject claims) throws Exception {
        // aud may be a single string or an array; for an array only the first entry is returned.
        Object audience = claims.get("aud");
        if (audience instanceof JSONArray) {
            return ((JSONArray) audience).getString(0);
        }
        return claims.getString("aud");
    }

    private static String optString(JSONObject json, String key) {
        // isNull is true both for a missing key and for JSON null, so either case gives null
        // rather than the "" that optString alone would answer.
        return json.isNull(key) ? null : json.optString(key);
    }

    private static byte[] decode(String part) {
        return Base64.decode(part, BASE64_URL);
    }

    private static String decodeToString(String part) {
        return new String(decode(part), StandardCharsets.UTF_8);
    }
}
