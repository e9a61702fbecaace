package com.belletec.eventAnalyzer.config;

/**
 * One channel's credentials and endpoint, plus the nonce, timestamp and body of the request being
 * signed.
 */
public class ProjectConfig {
    private final String accessKeyId;
    private final String accessKeySecret;
    private final String endPoint;
    private String nonce;
    private String timestamp;
    private String body;

    public ProjectConfig(String accessKeyId, String accessKeySecret, String endPoint) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.endPoint = endPoint;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    /**
     * Decimal seconds.
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getSecretKey() {
        return accessKeySecret;
    }

    public String getNonce() {
        return nonce;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getUrl() {
        return endPoint;
    }

    public String getMethod() {
        return "POST";
    }

    /**
     * The text the signature covers: key id, timestamp, nonce and body, one per line.
     */
    public String getSignContent() {
        return accessKeyId + "\n" + timestamp + "\n" + nonce + "\n" + body;
    }
}
