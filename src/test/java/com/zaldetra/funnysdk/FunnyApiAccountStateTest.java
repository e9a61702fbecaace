/*
 * Tests FunnyApi calls that read or change the logged-in account: login methods, profile, limit
 * checks, minor state, undoing a deletion, and the profile's Parcel form. Each test starts the
 * local gateway server through CoreTestSupport and creates a fresh account. It sets fields on that
 * account before logging in, so the server answers from that state. The FunnyApi calls then use
 * the token cached by the login. tearDown logs out after every test so the next one starts with an
 * empty token cache.
 */
package com.zaldetra.funnysdk;

import static com.zaldetra.funnysdk.CoreTestSupport.login;
import static com.zaldetra.funnysdk.CoreTestSupport.requestsSince;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.zaldetra.funnysdk.auth.entity.FunnyMinorBean;
import com.zaldetra.funnysdk.auth.entity.FunnyVerifyLimitsBean;
import com.zaldetra.funnysdk.auth.entity.InitializeInfoBean;
import com.zaldetra.funnysdk.auth.internal.FunnyApi;
import com.zaldetra.funnysdk.internal.InternalAccessToken;
import com.zaldetra.funnysdk.manager.FunnyAccountManager;
import com.zaldetra.funnysdk.unitywrapper.model.FunnyUserProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.FunnyGatewayServer;

/** Account-state jobs through FunnyApi against the gateway stand-in: login methods, profile and its model, limits, minor info, recall. */
@RunWith(RobolectricTestRunner.class)
public class FunnyApiAccountStateTest {
    private FunnyGatewayServer gateway;
    private FunnyGatewayServer.Account account;

    @Before
    public void setUp() {
        gateway = CoreTestSupport.start();
        // Each test gets a new account, so state set on it, such as pending limits or the delete
        // flag, never carries over.
        account = gateway.createAccount("gp", "gp");
    }

    @After
    public void tearDown() {
        // Logging out after each test clears the cached token, so the "no token" cases in other
        // tests stay valid.
        FunnyApi.logout();
    }

    @Test
    public void initInfoListsTheAppsLoginMethods() {
        // A LinkedHashMap keeps the insertion order, so the test can expect category 5 first and
        // category 1 second in the answer.
        Map<Integer, Boolean> methods = new LinkedHashMap<>();
        methods.put(5, true);
        methods.put(1, false);
        gateway.setLoginMethods("app-init", methods);

        // "app-init" is a separate app id, so these login methods do not affect the APP_ID that
        // the other tests use.
        List<InitializeInfoBean.AppAuthItem> items = FunnyApi.getInitInfoInSync("app-init").getResponseData().getAppAuthItem();

        assertEquals(2, items.size());
        assertEquals(Integer.valueOf(5), items.get(0).getCategory());
        assertTrue(items.get(0).getEnable());
        assertFalse(items.get(1).getEnable());
    }

    @Test
    public void profileIsTheLoggedInAccount() {
        account.displayName = "Ann";
        account.birthday = "2000-01-02";
        // The login caches a token, and getProfile needs it; without one the call fails before any
        // request is sent.
        login(gateway, account, "native", null);

        FunnyApiResponse<FunnyProfile> response = FunnyApi.getProfile();

        assertTrue(response.toString(), response.isSuccess());
        FunnyProfile profile = response.getResponseData();
        assertEquals(account.openid, profile.getOpenId());
        assertEquals("Ann", profile.getDisplayName());
        assertEquals(account.passId, profile.getPassId());
        assertEquals("2000-01-02", profile.getPrivateInfo().getBirthday());
    }

    @Test
    public void profileWhileLimitsArePendingIsAServerErrorWithTheBusinessCode() {
        // Limit 2003 is still pending when the account logs in, so the server refuses the profile
        // request.
        account.pendingLimits.add(2003);
        login(gateway, account, "native", null);

        FunnyApiResponse<FunnyProfile> response = FunnyApi.getProfile();

        // A refused business call is reported as SERVER_ERROR, with both the HTTP status (403) and
        // the business code (RE_VERIFY_LIMITS) kept in the error data.
        assertEquals(FunnyApiResponseCode.SERVER_ERROR, response.getResponseCode());
        assertEquals(403, response.getErrorData().getHttpResponseCode());
        assertEquals(FunnyApi.RE_VERIFY_LIMITS, response.getErrorData().getStatusCode());
        assertEquals("limits must be verified again", response.getErrorData().getMessage());
    }

    @Test
    public void verifyLimitsReportsPendingLimitsUntilCardAndActivationCodeClearThem() {
        account.pendingLimits.add(2001);
        account.pendingLimits.add(2003);
        account.activationCode = "ACT-1";
        login(gateway, account, "native", null);
        // Requests are counted here, so requestsSince only looks at the verify calls made below.
        int before = gateway.requests().size();

        // With limits {2001, 2003} pending, the test expects verifyLimits to report 2003. After
        // the card check only 2001 is left. A wrong activation code fails with a message, and the
        // correct code returns 1 together with the passId.
        assertEquals(Integer.valueOf(2003), FunnyApi.verifyLimits().getResponseData().getRetCode());
        assertEquals(Integer.valueOf(2001), FunnyApi.verifyCard("Ann Lee", "110101200001020000").getResponseData().getRetCode());
        assertEquals("invalid activation code", FunnyApi.verifyActiveCode("wrong").getErrorData().getMessage());
        FunnyVerifyLimitsBean passed = FunnyApi.verifyActiveCode("ACT-1").getResponseData();

        assertEquals(Integer.valueOf(1), passed.getRetCode());
        assertEquals(account.passId, passed.getPassId());
        // Index 1 is the second verify_limits request after the count was taken: the card check.
        // Index 0 is the plain verifyLimits call.
        FunnyGatewayServer.Request card = requestsSince(gateway, before, "v1/native/verify_limits").get(1);
        assertEquals("Ann Lee", card.query.get("card_name"));
        assertEquals("110101200001020000", card.query.get("card_id"));
    }

    @Test
    public void minorInfoIsTheAccountsMinorState() {
        account.minor = true;
        // The remaining time set on the server account should come back unchanged in the minor
        // info.
        account.remainTime = 30;
        login(gateway, account, "native", null);

        FunnyMinorBean minor = FunnyApi.getMinorInfo().getResponseData();

        assertTrue(minor.getMinorFlag());
        assertEquals(30, minor.getRemainTime());
    }

    @Test
    public void recallDeleteLiftsTheDeletionSoLimitsPassAgain() {
        // A deleted account with limit 2002 pending reports 2002 until recallDelete succeeds.
        // After that, verifyLimits returns 1 and the profile's delete flag is false.
        account.deleteFlag = true;
        account.pendingLimits.add(2002);
        login(gateway, account, "native", null);
        assertEquals(Integer.valueOf(2002), FunnyApi.verifyLimits().getResponseData().getRetCode());

        assertTrue(FunnyApi.recallDelete().isSuccess());

        assertEquals(Integer.valueOf(1), FunnyApi.verifyLimits().getResponseData().getRetCode());
        assertFalse(FunnyApi.getProfile().getResponseData().isDeleteFlag());
    }

    @Test
    public void theProfileTravelsByParcelIntoTheHistoryAndToUnityWithItsIdentity() {
        // A "zyq" account with a display name, account name and birthday; the test expects it to
        // be reported with the identity "guest".
        FunnyGatewayServer.Account guest = gateway.createAccount("zyq", "gu");
        guest.displayName = "Guest 1";
        guest.account = "g-1";
        guest.birthday = "1999-09-09";
        InternalAccessToken token = login(gateway, guest, "native", null).getResponseData().getAccessToken();
        FunnyProfile profile = FunnyApi.getProfile().getResponseData();

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(profile, 0);
        // The read position must go back to 0 after writing, otherwise the read would start at the
        // end of the written data.
        parcel.setDataPosition(0);
        FunnyProfile copy = parcel.readParcelable(FunnyProfile.class.getClassLoader());
        parcel.recycle();
        // The profile rebuilt from the Parcel, not the original, is recorded in the history, so
        // the history relies on the copy keeping every field.
        FunnyAccountManager.getInstance().updateList(copy, token, "");

        // Equality after the round trip, along with the birthday check, shows the Parcel form
        // keeps both the public fields and the private info.
        assertEquals(profile, copy);
        assertEquals("1999-09-09", copy.getPrivateInfo().getBirthday());
        assertEquals("guest", copy.getIdentity());
        assertEquals("guest", FunnyAccountManager.getInstance().getCurrentAccount().getIdentity());
        // The nickname passed in was empty, and the stored account's nickname is expected to be
        // "Guest".
        assertEquals("Guest", FunnyAccountManager.getInstance().getCurrentAccount().getNickName());
        assertEquals("zyq", FunnyUserProfile.Companion.convertFunnyProfile(copy).getPlatform());
        // A second login with an "fb" account checks that its profile reports the identity
        // "facebook".
        login(gateway, gateway.createAccount("fb", "fb"), "native", null);
        assertEquals("facebook", FunnyApi.getProfile().getResponseData().getIdentity());
    }
}
