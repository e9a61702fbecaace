package com.zaldetra.funnysdk.internal;

/**
 * ID Token key 的类型
 *
 */
public enum IdTokenKeyType {
    /** JSON Web Key */
    JWK
}
