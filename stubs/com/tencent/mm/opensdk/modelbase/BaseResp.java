// Stand-in for the WeChat open SDK: the WeChat app's answer to a request.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();

    /**
     * This stub writes its own bundle keys, unlike the WeChat SDK's BaseResp, which uses
     * _wxapi_-prefixed keys and also writes an openId.
     */
    public void toBundle(Bundle bundle) {
        bundle.putInt("wx_command_type", getType());
        bundle.putInt("wx_err_code", errCode);
        bundle.putString("wx_err_str", errStr);
        bundle.putString("wx_transaction", transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("wx_err_code");
        errStr = bundle.getString("wx_err_str");
        transaction = bundle.getString("wx_transaction");
    }
}
