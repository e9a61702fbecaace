/*
 * Receives WeChat pay results: configure stores the callback and the app ID used when the activity
 * is created, the API handles each incoming intent, and only pay responses reach the callback
 * before onResume finishes the activity.
 */
package com.telderex.watergun.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import fanta.Logger;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	/**
	 * Static and shared by every launch; it must be set through configure before a pay response
	 * arrives.
	 */
	public static WXPayCallback callback;
	public interface WXPayCallback {
		public void onPayResult(int errCode, String errStr);
	}
	private static String appId;
	private IWXAPI api;
	
	public static void configure(WXPayCallback callback, String appId) {
		WXPayEntryActivity.callback = callback;
		WXPayEntryActivity.appId = appId;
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
		// Other response types are ignored.
		if(res.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			Logger.debug("wechat pay response "+res.errStr);
			// errCode and errStr are passed through unchanged for the caller to judge.
			callback.onPayResult(res.errCode, res.errStr);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.finish();
	}
}
