/*
 * Returns the hex HMAC-SHA256 of content under secret. An empty secret or content, or any error,
 * gives the empty string.
 */
package com.belletec.eventAnalyzer.f;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HmacSigner {
    /**
     * A single static Mac, created on first use and set up again with the given key on every call.
     */
    private static Mac mac;

    public static String sign(String secret, String content) {

        if ("".equals(secret)) {
            return "";
        }

        if ("".equals(content)) {
            return "";
        }

        try {
            if (mac == null) {
                mac = Mac.getInstance("HmacSHA256");
            }

            // Key and content bytes use the platform default charset.
            SecretKeySpec secretKeySpec = new SecretKeySpec(secret.getBytes(), "HmacSHA256");
            mac.init(secretKeySpec);

            byte[] bytes = mac.doFinal(content.getBytes());
            String result = HexUtils.toHex(bytes);
            return result;
        } catch (final Exception e) {
        }

        return "";
    }
}
