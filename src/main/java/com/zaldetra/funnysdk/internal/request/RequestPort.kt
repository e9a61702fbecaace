/*
 * Singleton holding one MainScope, shared by every call, in which sendRequest launches its
 * coroutine.
 */
package com.zaldetra.funnysdk.internal.request

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 请求端口对象
 */
object RequestPort {
    var mainScope   =  MainScope()

    //发送请求
    fun sendRequest(){


        mainScope.launch{


        }
    }


    // 验证限制
    fun verifyLimits(){
    }
}
