/*
 * Checks the account manager's local history against the local gateway server. Six accounts log in
 * one after another, and each login is recorded with updateList. The history should then keep only
 * the five newest, newest first, with just the first marked current. The test then switches back
 * to a stored account the way the user center does: it puts the stored token into the
 * AccessTokenCache, removes the old entry and records the account again. The history should still
 * hold five entries, now led by that account.
 */
package com.zaldetra.funnysdk;

import static com.zaldetra.funnysdk.CoreTestSupport.APP_ID;
import static com.zaldetra.funnysdk.CoreTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaldetra.funnysdk.auth.entity.FunnyLocalAccountBean;
import com.zaldetra.funnysdk.auth.internal.FunnyApi;
import com.zaldetra.funnysdk.internal.AccessTokenCache;
import com.zaldetra.funnysdk.internal.InternalAccessToken;
import com.zaldetra.funnysdk.manager.FunnyAccountManager;
import com.zaldetra.funnysdk.user.center.entity.FunnyUserCenterAccountBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.FunnyGatewayServer;

/** The local account history: updated after each login, five newest kept, switching to a stored account. */
@RunWith(RobolectricTestRunner.class)
public class FunnyAccountHistoryTest {

    @Test
    public void theHistoryKeepsTheFiveNewestAndSwitchesToAStoredAccount() throws Exception {
        FunnyGatewayServer gateway = CoreTestSupport.start();
        FunnyAccountManager manager = FunnyAccountManager.getInstance();
        List<FunnyGatewayServer.Account> accounts = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Even indexes create "gp" accounts and odd ones "fb", so the history mixes both; the
            // second argument is "gp" for every account.
            FunnyGatewayServer.Account account = gateway.createAccount(i % 2 == 0 ? "gp" : "fb", "gp");
            accounts.add(account);
            // Only the access token from the login answer is kept, because updateList needs it
            // next to the profile.
            InternalAccessToken token = login(gateway, account, "native", null).getResponseData().getAccessToken();
            manager.updateList(FunnyApi.getProfile().getResponseData(), token, "nick-" + i);
            // The short pause keeps each update a little later than the one before, so the
            // expected newest-first order does not depend on equal timestamps.
            Thread.sleep(5);
        }

        List<FunnyUserCenterAccountBean> list = manager.getUserCenterAccountList();
        assertEquals(5, list.size());
        for (int i = 0; i < 5; i++) {
            // The list runs newest first: position 0 holds accounts[5], position 1 holds
            // accounts[4], and so on until position 4 holds accounts[1].
            assertEquals(accounts.get(5 - i).passId, list.get(i).getId());
            assertEquals(i == 0, list.get(i).isCurrent());
        }
        assertEquals(accounts.get(5).passId, manager.getCurrentAccount().getPassId());
        // accounts[0] was the oldest of six logins, so it was dropped to keep the history at five,
        // and looking it up by passId gives null.
        assertEquals(null, manager.getLocalAccountByPassId(accounts.get(0).passId));

        // Switching as the user center does: the stored token becomes the cached one, the list is updated.
        FunnyLocalAccountBean stored = manager.getLocalAccountByPassId(accounts.get(2).passId);
        // The token is rebuilt from the stored fields so it keeps the stored expiry and issue time
        // as well as the refresh token.
        InternalAccessToken token = new InternalAccessToken(stored.getAccessToken(), stored.getExpiresInMillis(),
                stored.getIssuedClientTimeMillis(), stored.getRefreshToken());
        // Saving under APP_ID makes this token the one the later FunnyApi calls read; the profile
        // check below proves the switch worked.
        new AccessTokenCache(RuntimeEnvironment.getApplication(), APP_ID).saveAccessToken(token);
        FunnyProfile profile = FunnyApi.getProfile().getResponseData();
        assertEquals(accounts.get(2).openid, profile.getOpenId());
        // The stored entry for this token's passId is removed before updateList adds it again, and
        // afterwards the history still holds five entries.
        manager.deleteLocalAccountForCurrentLogin(manager.queryPassIdWithToken(token.getAccessToken()));
        manager.updateList(profile, token, stored.getNickName());

        list = manager.getUserCenterAccountList();
        assertEquals(5, list.size());
        assertEquals(accounts.get(2).passId, list.get(0).getId());
        assertTrue(list.get(0).isCurrent());
        // The nickname comes from the stored entry, which still holds the "nick-2" recorded at the
        // third login.
        assertEquals("nick-2", manager.getCurrentAccount().getNickName());
        // Logging out empties the token cache, so a later test does not start logged in.
        FunnyApi.logout();
    }
}
