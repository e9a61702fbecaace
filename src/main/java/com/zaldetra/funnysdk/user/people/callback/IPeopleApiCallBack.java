/*
 * Receives a PeopleAuthResult from the people API through one callback.
 */
package com.zaldetra.funnysdk.user.people.callback;

import com.zaldetra.funnysdk.user.people.bean.PeopleAuthResult;

public interface IPeopleApiCallBack {
    /**
     * 获取数据
     */
    void onData(PeopleAuthResult peopleResult);
}
