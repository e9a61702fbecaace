package com.zaldetra.funnysdk.unitywrapper.listener;

/**
 * Hands one result string back, together with the Unity callback function it should be routed to.
 */
public interface FunnySdkCallback {

    /**
     * 回调
     * @param data              数据
     * @param backUpUnityFunc   UnityCallback Function
     */
    void OnComplete(String data, String backUpUnityFunc);

}
