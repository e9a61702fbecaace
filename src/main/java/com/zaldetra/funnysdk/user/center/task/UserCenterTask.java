/*
 * Gives user-center tasks a shared way to turn a profile response and the cached access token into
 * one FunnyRequestResult. Subclasses receive the controller at construction and reach its token
 * cache and activity through the protected getters. The start method completes at once unless a
 * subclass overrides it.
 */
package com.zaldetra.funnysdk.user.center.task;

import com.zaldetra.funnysdk.FunnyAccessToken;
import com.zaldetra.funnysdk.FunnyApiResponse;
import com.zaldetra.funnysdk.FunnyCredential;
import com.zaldetra.funnysdk.FunnyProfile;
import com.zaldetra.funnysdk.Scope;
import com.zaldetra.funnysdk.auth.FunnyRequestResult;
import com.zaldetra.funnysdk.auth.entity.FunnyVerifyLimitsBean;
import com.zaldetra.funnysdk.auth.internal.FunnyApi;
import com.zaldetra.funnysdk.internal.AccessTokenCache;
import com.zaldetra.funnysdk.internal.InternalAccessToken;
import com.zaldetra.funnysdk.user.center.FunnyUserCenterController;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Base for user-center tasks. Token cache and activity strings come from the controller; profile
 * and limit requests go to FunnyApi.
 */
public abstract class UserCenterTask implements IUserCenterTask {

    /**
     * Required, since the constructor rejects null and all three getters below read through it.
     */
    private final FunnyUserCenterController userCenterController;

    public UserCenterTask(FunnyUserCenterController userCenterController) {
        Intrinsics.checkNotNullParameter(userCenterController, "userCenterController");
        this.userCenterController = userCenterController;
    }

    // Default start does nothing and completes at once.
    static Object startSuspend(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    /**
     * The result always carries the literal nonce string nonce. The profile is added only when the
     * response reports success, and a credential only when the cache holds a token. A failed
     * response with no cached token therefore yields a result with neither.
     */
    public final FunnyRequestResult buildProfileResult(FunnyApiResponse<FunnyProfile> funnyApiResponse) {
        Intrinsics.checkNotNullParameter(funnyApiResponse, "funnyApiResponse");
        AccessTokenCache accessTokenCache = getAccessTokenCache();
        FunnyRequestResult.Builder builder = new FunnyRequestResult.Builder();
        builder = builder.nonce("nonce");
        if (funnyApiResponse.isSuccess()) {
            builder = builder.funnyProfile(funnyApiResponse.getResponseData());
        }
        InternalAccessToken accessToken = accessTokenCache.getAccessToken();
        if (accessToken != null) {
            String tokenValue = accessToken.getAccessToken();
            long expiresInMillis = accessToken.getExpiresInMillis();
            long issuedClientTimeMillis = accessToken.getIssuedClientTimeMillis();
            // Copies the value, expiry and issue time from the cached token; the credential's
            // scope list always holds just Scope.NATIVE.
            FunnyAccessToken funnyAccessToken = new FunnyAccessToken(tokenValue, expiresInMillis, issuedClientTimeMillis);
            List<Scope> list = CollectionsKt.listOf(Scope.NATIVE);
            builder = builder.funnyCredential(new FunnyCredential(funnyAccessToken, list));
        }
        return builder.build();
    }

    protected final AccessTokenCache getAccessTokenCache() {
        return userCenterController.getAccessTokenCache();
    }

    /**
     * Resolves a string resource through the controller's activity, so it depends on the
     * controller holding one.
     */
    protected final String getString(int strResId) {
        return userCenterController.getActivity().getString(strResId);
    }

    public final FunnyUserCenterController getUserCenterController() {
        return userCenterController;
    }

    public FunnyApiResponse<FunnyProfile> requestProfile() {
        return FunnyApi.getProfile();
    }

    public FunnyApiResponse<FunnyVerifyLimitsBean> requestVerifyLimited() {
        return FunnyApi.verifyLimits();
    }

    /**
     * Returns Unit.INSTANCE without suspending, which a Kotlin caller reads as already completed;
     * subclasses may override it.
     */
    @Override
    public Object start(Continuation<? super Unit> continuation) {
        return startSuspend(continuation);
    }

}
