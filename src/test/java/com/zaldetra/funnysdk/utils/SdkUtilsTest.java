/*
 * Exercises, under Robolectric, the small helpers the SDK's flows rely on: device IDs, tracking
 * parameters, calls into a web page, the URL language suffix, dialog window flags, JSON
 * conversion, the account store, the guest ID and logging. The tests share no fields. Each one
 * builds its own activity or works on the Robolectric application.
 */
package com.zaldetra.funnysdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zaldetra.funnysdk.FunnyProfile;
import com.zaldetra.funnysdk.auth.entity.FunnyLocalAccountBean;
import com.zaldetra.funnysdk.bootstrap.TrackDataManager;
import com.zaldetra.funnysdk.internal.InternalAccessToken;
import com.zaldetra.funnysdk.manager.FunnyAccountManager;
import com.zaldetra.funnysdk.user.people.bean.PrivateInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** UG9-UG16: the helpers the SDK's flows call. */
@RunWith(RobolectricTestRunner.class)
public class SdkUtilsTest {

    /**
     * Runs the call on a new single-thread executor and blocks for its result, so helpers that
     * refuse the main thread can be exercised. An exception thrown by the call comes back wrapped
     * in an ExecutionException.
     */
    private static <T> T onWorker(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    @Test
    public void deviceIdsForSdkInit() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Stores a fixed secure Android ID for which getAndroidID is expected to answer an empty
        // string, as the IMEI lookup also does.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("", DeviceID.getAndroidID(app));
        assertEquals("", DeviceID.getIMEI(app));
        // With no advertising ID set, the lookup on a worker thread yields null.
        assertNull(onWorker(() -> DeviceID.getGAID(app)));
        AdvertisingIdClient.setAdvertisingId("38400000-8cf0-11bd-b23e-10b96e40000d");
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", onWorker(() -> DeviceID.getGAID(app)));
        assertNull(DeviceID.getGAID(app)); // the main thread is refused
        // Clears the advertising ID so later tests start without one.
        AdvertisingIdClient.setAdvertisingId(null);
    }

    @Test
    public void trackingCommonParams() throws Exception {
        // getJsonObj4CommonParams reads the package name from the TrackDataManager singleton, so
        // it is set first.
        TrackDataManager.INSTANCE.setSRealPackageName("com.example.game");
        JSONObject params = ReportUtilsKt.getJsonObj4CommonParams();
        assertEquals("com.example.game", params.getString("real_package_name"));
        // The SDK version is pinned here, so a version change must update this expectation.
        assertEquals("0.2.0", params.getString("sdk_version"));
    }

    @Test
    public void answeringAPageAndTheLanguageSuffix() throws Exception {
        WebView page = new WebView(Robolectric.buildActivity(Activity.class).setup().get());
        // The call is built as javascript:method("action",json) and evaluated on the page: the
        // action appears in double quotes and the JSON object is passed through as written.
        JsUtilsKt.invokeWebJsMethod(new JSONObject().put("code", 7), "onNative", "getTokenCode", page);
        assertEquals("javascript:onNative(\"getTokenCode\",{\"code\":7})", shadowOf(page).getLastEvaluatedJavascript());
        // A null WebView must be accepted without throwing.
        JsUtilsKt.invokeWebJsMethod(new JSONObject(), "onNative", "x", null);

        // The language comes from the JVM default locale, so the expected URLs follow the machine
        // running the test.
        String lang = Locale.getDefault().getLanguage();
        assertEquals("https://h/p?language=" + lang, StringUtilsKt.appendUrlLang("https://h/p", true));
        // With an existing query the suffix is joined with & instead of ?. The boolean argument
        // changes neither result here.
        assertEquals("https://h/p?a=1&language=" + lang, StringUtilsKt.appendUrlLang("https://h/p?a=1", false));
    }

    @Test
    public void immersiveDialogWindow() {
        Dialog dialog = new Dialog(Robolectric.buildActivity(Activity.class).setup().get());
        // Applies the SDK's dialog window settings: the soft keyboard stays hidden and the decor
        // view gets the system UI visibility checked below.
        UIUtilsKt.setGlobalDlgWindowFeature(dialog.getWindow());
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN,
                dialog.getWindow().getAttributes().softInputMode);
        assertEquals(4102, dialog.getWindow().getDecorView().getSystemUiVisibility());
        // A null window must be accepted without throwing.
        UIUtilsKt.setGlobalDlgWindowFeature(null);
    }

    @Test
    public void jsonHelpers() throws Exception {
        PrivateInfo info = JsonObjectUtilsKt.toPrivateInfo(
                new JSONObject("{\"private_info\":{\"birthday\":\"1990-03-07\",\"sex\":\"female\"}}"));
        assertEquals("1990-03-07", info.getBirthday());
        assertEquals("female", info.getSex());
        // Without a private_info object the conversion returns null rather than an empty
        // PrivateInfo.
        assertNull(JsonObjectUtilsKt.toPrivateInfo(new JSONObject()));
    }

    @Test
    public void accountStoreReadsBackThroughTheJsonHelpers() {
        FunnyAccountManager store = FunnyAccountManager.getInstance();
        store.init(RuntimeEnvironment.getApplication());
        // Stores one gp profile with its token. The last argument is the nickname that
        // getCurrentAccount reports in place of the profile's name, Annie instead of Ann.
        store.updateList(new FunnyProfile("open-1", "union-1", "Ann", Uri.EMPTY, "", "gp", false, 0,
                "ann@example.com", "gp", false, "pass-1", null), new InternalAccessToken("at-1", 60000, 1, "rt-1"), "Annie");

        FunnyLocalAccountBean current = store.getCurrentAccount();
        assertEquals("pass-1", current.getPassId());
        assertEquals("Annie", current.getNickName());
        assertEquals("at-1", current.getAccessToken());
        // The stored profile's login type is gp, and isGoogleLogin is expected to be true for it.
        assertTrue(store.isGoogleLogin());
    }

    @Test
    public void guestIdPersists() {
        Context app = RuntimeEnvironment.getApplication();
        // The first call creates a guest ID, and the second must return the same one.
        String guest = FunnyAccountManager.getUniqueId4GuestId(app);
        assertEquals(guest, FunnyAccountManager.getUniqueId4GuestId(app));
        // The ID is kept under guest_id in the SDK's main preferences file, which is what keeps it
        // stable across calls.
        assertEquals(guest, app.getSharedPreferences("com.zaldetra.funnysdk.main.info", 0).getString("guest_id", null));
    }

    @Test
    public void loggingRefusesNullAndMasksSecrets() {
        try {
            // logInfo rejects null with a NullPointerException whose message names the message
            // parameter.
            FunnyLogKt.logInfo(null);
            fail();
        } catch (NullPointerException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("message"));
        }
        // In this run hideIfNotDebug masks the value as five hash signs.
        assertEquals("#####", DebugUtils.hideIfNotDebug("refresh-token"));
    }
}
