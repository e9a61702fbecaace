/*
 * Tests Api.pay through the payment-method dialog, with Alipay going through the PayTask library
 * and WeChat Pay answered through WXPayEntryActivity. It checks the orders the GameServer records
 * and the pay events reported. Unless a test sets another result with PayTask.setNextResult, an
 * Alipay payment ends in payCancel.
 */
package com.telderex.fbsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.telderex.watergun.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import standin.GameServer;

/** FB8 pay through the dialog with Alipay and WeChat Pay, FB12 the WeChat Pay answer, and their branches. */
public class ApiPayTest extends FbTestSupport {

    @Test
    public void alipayOrderFromDialogIsUnpaidByDefault() throws Exception {
        api.login("alice", "secret");
        awaitEvent(1);
        Dialog dialog = openPay("gem-10", "10 gems", 1999);
        assertEquals("10 gems", ((TextView) dialog.findViewById(R$id.product_name)).getText().toString());
        // 1999 cents show as 19.99 after the currency sign.
        assertEquals("￥ 19.99", ((TextView) dialog.findViewById(R$id.recharge_total_amount)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R$id.dialog_wallet).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R$id.recharge_zhifubao_cb).getVisibility());
        // Alipay is marked as chosen when the dialog opens, so confirming without a choice pays
        // with method 1.
        assertEquals(View.INVISIBLE, dialog.findViewById(R$id.recharge_wechat_cb).getVisibility());
        click(dialog, R$id.dialog_confirm_pay);

        assertEquals("payCancel", awaitEvent(2));
        GameServer.Order order = server.orders().get(0);
        assertEquals(1999, order.orderAmount);
        assertEquals(1, order.payMethod);
        // The order info handed to Alipay carries the percent-encoded total_amount of 19.99,
        // derived from the same cents.
        assertTrue(order.orderInfo.contains("total_amount%22%3A%2219.99%22"));
        List<String> paid = PayTask.orders();
        assertEquals(order.orderInfo, paid.get(paid.size() - 1));
    }

    @Test
    public void alipayAnswersMapToOutcomes() throws Exception {
        // Each case is an Alipay result status, its memo and the expected event; in the 8000 case
        // the text comes from the SDK, since the memo is empty.
        String[][] cases = {{"9000", "", "paySuccess"}, {"8000", "", "payFailure:正在处理中"},
                {"4000", "系统繁忙", "payFailure:系统繁忙"}};
        for (String[] c : cases) {
            // Clearing events makes awaitEvent(2) the pay event of this round, after its login
            // event.
            events.clear();
            PayTask.setNextResult(c[0], c[1]);
            loginAndPay(1);
            assertEquals(c[2], awaitEvent(2));
        }
    }

    @Test
    public void closingDialogCancelsWithoutOrder() {
        Dialog dialog = openPay("gem-10", "10 gems", 1999);
        // Closing the dialog reports payCancel without creating an order, so this test needs no
        // login.
        click(dialog, R$id.recharge_dialog_close);
        assertEquals("[payCancel]", events.toString());
        assertTrue(server.orders().isEmpty());
    }

    @Test
    public void wechatPayIsSentToWeChatAndItsAnswersReported() throws Exception {
        install("com.tencent.mm");
        api.registerChannel(1, "wx-app", null);
        // Counting before paying marks where this payment's request will land in the shared list;
        // the wait is needed because network and pay threads answer later.
        int sent = WXAPIFactory.sentRequests().size();
        loginAndPay(2);
        await(() -> WXAPIFactory.sentRequests().size() > sent);
        PayReq req = (PayReq) WXAPIFactory.sentRequests().get(sent);
        // The prepay id is the server's trade number with a wx prefix.
        assertEquals("wx" + server.orders().get(0).tradeNo, req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);

        assertEquals("paySuccess", answerPay(0, null));
        assertEquals("payCancel", answerPay(-2, null));
        assertEquals("payFailure:bank refused", answerPay(-1, "bank refused"));
    }

    @Test
    public void orderErrorAndWeChatNotInstalledFail() throws Exception {
        api.registerChannel(1, "wx-app", null);
        loginAndPay(2);
        // Without WeChat installed, the WeChat Pay path fails with the SDK's own message.
        assertEquals("payFailure:请确认微信安装正确", awaitEvent(2));
        // A blank product id makes the server reject the order; that failure is event 3, after the
        // login and the first failure.
        click(openPay(" ", "nothing", 1999), R$id.dialog_confirm_pay);
        assertEquals("payFailure:order error, 1004 invalid order", awaitEvent(3));
    }

    /** Plays the WeChat app answering a pay request; returns the event it gives. */
    private String answerPay(int errCode, String errStr) throws InterruptedException {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // Counted before the entry activity starts, so the event returned is the one this answer
        // produced.
        int count = events.size() + 1;
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtras(extras)).setup();
        return awaitEvent(count);
    }
}
