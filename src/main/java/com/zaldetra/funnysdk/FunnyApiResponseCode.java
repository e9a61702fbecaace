package com.zaldetra.funnysdk;

/**
 * Outcome of an API call or a login. SERVER_ERROR: the server answered with a non-2xx status or
 * did not answer at all; INTERNAL_ERROR: a local failure (no token, an answer that cannot be read).
 */
public enum FunnyApiResponseCode {
    SUCCESS,
    CANCEL,
    AUTHENTICATION_AGENT_ERROR,
    SERVER_ERROR,
    INTERNAL_ERROR
}
