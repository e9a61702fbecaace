/*
 * Dynamic proxy around a FunnyApiClient that retries once after a token refresh. invoke always
 * runs the real call first; methods of Object, names in NOT_REFRESHED and results that are not a
 * FunnyApiResponse come back untouched. Only a failed response whose HTTP code equals
 * FunnyApi.TOKEN_IS_INVALID calls target.refreshAccessToken, which for FunnyApiClientImpl saves
 * the new token in the cache that the repeated call reads.
 */
package com.zaldetra.funnysdk.api.internal;

import com.zaldetra.funnysdk.FunnyApiResponse;
import com.zaldetra.funnysdk.api.FunnyApiClient;
import com.zaldetra.funnysdk.auth.internal.FunnyApi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Wraps a FunnyApiClient: a call that fails with HTTP 401 refreshes the token once and, if that
 * worked, is made once more. Token-issuing calls and calls that need no token are passed through.
 */
public final class AutoRefreshFunnyApiClientProxy implements InvocationHandler {
    /**
     * Matched by name only, so every overload of a listed name is exempt; e.g. a 401 from
     * refreshAccessToken itself is returned as is instead of starting another refresh.
     */
    private static final Set<String> NOT_REFRESHED = new HashSet<>(Arrays.asList(
            "refreshAccessToken", "refreshTokenInSync", "getCurrentAccessToken", "code2NativeToken",
            "sso2NativeToken", "openIdDiscoveryDocument", "getTrackEnableRequest", "getInitInfoInSync"));

    private final FunnyApiClient target;

    private AutoRefreshFunnyApiClientProxy(FunnyApiClient target) {
        this.target = target;
    }

    public static FunnyApiClient newProxy(FunnyApiClient target) {
        return (FunnyApiClient) Proxy.newProxyInstance(
                FunnyApiClient.class.getClassLoader(),
                new Class<?>[]{FunnyApiClient.class},
                new AutoRefreshFunnyApiClientProxy(target));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result = invokeTarget(method, args);
        if (method.getDeclaringClass() == Object.class
                || NOT_REFRESHED.contains(method.getName())
                || !(result instanceof FunnyApiResponse)) {
            return result;
        }
        FunnyApiResponse<?> response = (FunnyApiResponse<?>) result;
        if (response.isSuccess() || response.getErrorData().getHttpResponseCode() != FunnyApi.TOKEN_IS_INVALID) {
            return response;
        }
        FunnyApiResponse<?> refreshed = target.refreshAccessToken();
        if (!refreshed.isSuccess()) {
            // A failed refresh returns the original response, not the refresh error.
            return response;
        }
        // The second result is returned whatever it is; a repeated 401 triggers no further
        // refresh.
        return invokeTarget(method, args);
    }

    private Object invokeTarget(Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Rethrows the target's own exception instead of the reflection wrapper, so callers
            // see the same exception as from an unproxied client.
            throw e.getCause();
        }
    }
}
