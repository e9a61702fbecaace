/*
 * Sets up what every Api test shares: a GameServer holding account alice, the fbsdk.baseUrl
 * property pointing at it, a Robolectric activity, and an Api whose listener turns each callback
 * into a string in events. Tests drive the SDK through the helpers and then wait with awaitEvent,
 * which idles the main looper while polling, so work the SDK posts back from its threads runs
 * before the check. @After stops the server and clears the property so the next test starts fresh.
 */
package com.telderex.fbsdk;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GameServer;

/** The game's side of the tests: a game server, an activity, an Api and a listener that records. */
@RunWith(RobolectricTestRunner.class)
public abstract class FbTestSupport {
    /**
     * The same access key id each Api here is built with, which the server sees in the AccessKeyId
     * header.
     */
    protected final GameServer server = new GameServer("key-1");
    /**
     * Synchronized because callbacks may add to it from SDK threads while the test thread reads
     * it.
     */
    protected final List<String> events = Collections.synchronizedList(new ArrayList<>());
    protected Activity activity;
    protected Api api;
    protected String baseUrl;

    @Before
    public void startGame() throws Exception {
        server.addAccount("alice", "secret");
        baseUrl = server.start();
        // Set before newApi so the Api built here uses this server; changing the property later
        // needs a new Api, as httpErrorsAreReported does.
        System.setProperty("fbsdk.baseUrl", baseUrl);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api = newApi();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("fbsdk.baseUrl");
    }

    protected Api newApi() {
        Api a = new Api(activity, "key-1");
        // Each string is the callback name, plus a colon and the argument where there is one, for
        // comparing with the expected lists.
        a.setListener(new FbSdkListener() {
            public void onLoginSuccess(String code) { events.add("loginSuccess:" + code); }
            public void onLoginFailure(String error) { events.add("loginFailure:" + error); }
            public void onLoginCancel() { events.add("loginCancel"); }
            public void onLogoutSuccess() { events.add("logout"); }
            public void onShareSucceed(String path) { events.add("shareSucceed:" + path); }
            public void onShareFailure(String error) { events.add("shareFailure:" + error); }
            public void onPaySuccess() { events.add("paySuccess"); }
            public void onPayCancel() { events.add("payCancel"); }
            public void onPayFailure(String error) { events.add("payFailure:" + error); }
        });
        return a;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (network and pay threads answer later). */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 s and prints the FbSdk log messages to show how far the flow got.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; log: " + ShadowLog.getLogsForTag("FbSdk").stream().map(l -> l.msg).collect(toList()));
            }
            // Sleeping lets other threads make progress, and idling then runs whatever they posted
            // to the main looper.
            Thread.sleep(5);
            idle();
        }
    }

    /** Waits for the {@code count}th event and returns it. */
    protected String awaitEvent(int count) throws InterruptedException {
        await(() -> events.size() >= count);
        // count is 1-based: awaitEvent(2) waits for at least two events and returns the second.
        return events.get(count - 1);
    }

    protected static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Adding the package to the shadow package manager is what makes the SDK's installed
        // checks pass for it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Opens the payment-method dialog as the game does. */
    protected Dialog openPay(String productId, String productName, int cents) {
        api.pay(productId, productName, cents);
        // Idling runs the fragment transaction, so the tagged fragment and its dialog exist.
        idle();
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("missiles")).getDialog();
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Logs alice in and pays with the given method (1 Alipay, 2 WeChat Pay) through the dialog. */
    protected void loginAndPay(int method) throws InterruptedException {
        api.login("alice", "secret");
        // Waits for one event more than are already recorded, which is the login outcome, so
        // earlier events cannot satisfy the wait.
        awaitEvent(events.size() + 1);
        Dialog dialog = openPay("gem-10", "10 gems", 1999);
        // Method 1 selects Alipay; any other value selects WeChat Pay.
        click(dialog, method == 1 ? R$id.dialog_zhifubao : R$id.dialog_wechat);
        click(dialog, R$id.dialog_confirm_pay);
    }
}
