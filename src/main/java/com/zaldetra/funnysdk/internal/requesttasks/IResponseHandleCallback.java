/*
 * Callback that receives either a parsed result of type T or a FunnyApiError.
 */
package com.zaldetra.funnysdk.internal.requesttasks;

import com.zaldetra.funnysdk.FunnyApiError;

public interface IResponseHandleCallback<T>
{
    void onSuccess(T res);
    void onError(FunnyApiError apiError);
}
