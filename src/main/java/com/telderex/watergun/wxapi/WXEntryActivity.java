/*
 * Receives WeChat SDK callbacks: configure must store the callback and app ID before launch,
 * onCreate and onNewIntent hand each intent to the API, which calls onResp, and onResume then
 * finishes the activity.
 */
package com.telderex.watergun.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import fanta.WeChatShareManager;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Static, so one callback serves every launch, and it must be set before an auth response
	 * arrives.
	 */
	public static WXEntryCallback callback;
	public interface WXEntryCallback {
		public void onAuthResult(int errCode, String errStr, String code);
	}
	private static String appId;
	private IWXAPI api;
	
	public static void configure(WXEntryCallback callback, String appId) {
		WXEntryActivity.callback = callback;
		WXEntryActivity.appId = appId;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.api = WXAPIFactory.createWXAPI(this, appId);
		this.api.handleIntent(this.getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.setIntent(intent);
		this.api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// EMPTY
	}

	@Override
	public void onResp(BaseResp res) {
		switch (res.getType()) {
		case ConstantsAPI.COMMAND_SENDAUTH:
			SendAuth.Resp authRes = (SendAuth.Resp) res;
			// An auth response passes its authorization code along with the error code and text.
			callback.onAuthResult(authRes.errCode, authRes.errStr, authRes.code);
			break;
		case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
			// Share success is judged only by an error code of zero.
			WeChatShareManager.getInstance().onShareResult(res.errStr, res.errCode == 0);
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Finishing in onResume closes the activity right after the intent was handled in onCreate
		// or onNewIntent.
		this.finish();
	}
}
