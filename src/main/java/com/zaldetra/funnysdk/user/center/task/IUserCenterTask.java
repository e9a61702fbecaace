/*
 * Contract for a user-center task: two synchronous requests that return API responses, and a start
 * method in Kotlin suspend form that takes a Continuation and returns Object.
 */
package com.zaldetra.funnysdk.user.center.task;

import com.zaldetra.funnysdk.FunnyApiResponse;
import com.zaldetra.funnysdk.FunnyProfile;
import com.zaldetra.funnysdk.auth.entity.FunnyVerifyLimitsBean;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface IUserCenterTask {

    FunnyApiResponse<FunnyVerifyLimitsBean> requestVerifyLimited();

    FunnyApiResponse<FunnyProfile> requestProfile();

    Object start(Continuation<? super Unit> continuation);
}
