/*
 * Covers account login, logout and token handling of Api against the GameServer, reading outcomes
 * from the recorded event strings and from the requests and orders the server saw. In these flows
 * the login is the server's first request, so the orders that follow are requests 1 and 2.
 */
package com.telderex.fbsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import standin.GameServer;

/** FB1 set up, FB2 listener, FB5 account login, FB6 logout, FB7 token, and their error paths. */
public class ApiAccountTest extends FbTestSupport {

    @Test
    public void setUpAsksPermissionsAndSignsRequestsWithAccessKey() throws Exception {
        // The permission request made when the Api was built for this test is still the activity's
        // last one.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1002, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);

        api.login("alice", "wrong");
        assertEquals("loginFailure:login error, 1001 invalid identifier or password", awaitEvent(1));
        GameServer.Request request = server.requests().get(0);
        assertEquals("/v1/account/user/login", request.path);
        assertEquals("key-1", request.headers.get("AccessKeyId"));
        // A failed login sends only the access key id, with no token.
        assertNull(request.headers.get("Authorization"));
        assertEquals("wrong", request.form.get("password"));
    }

    @Test
    public void listenerGetsEventsOnlyWhileSet() {
        // This Api is built without newApi, so it starts with no listener; only the middle logout,
        // made while the shared listener is set, reaches events.
        Api bare = new Api(activity, "key-1");
        bare.logout();
        bare.setListener(api.listener);
        bare.logout();
        bare.setListener(null);
        bare.logout();
        assertEquals("[logout]", events.toString());
    }

    @Test
    public void accountLoginTokenAuthorizesOrdersUntilLogout() throws Exception {
        loginAndPay(1);
        // The token is whatever follows the loginSuccess prefix of the first event.
        String token = events.get(0).substring("loginSuccess:".length());
        assertEquals("payCancel", awaitEvent(2));
        assertEquals(token, server.requests().get(1).headers.get("Authorization"));
        assertEquals("alice", server.orders().get(0).account);

        api.logout();
        assertEquals("logout", events.get(2));
        click(openPay("gem-10", "10 gems", 1999), R$id.dialog_confirm_pay);
        assertEquals("payFailure:order error, 1003 not logged in", awaitEvent(4));
        // After logout the third request carries no Authorization header, and the server refuses
        // the order.
        assertNull(server.requests().get(2).headers.get("Authorization"));
    }

    @Test
    public void restoredTokenIsSentWithOrders() throws Exception {
        api.login("alice", "secret");
        String token = awaitEvent(1).substring("loginSuccess:".length());
        // A fresh Api has no token of its own until setToken hands it the one from the earlier
        // login.
        api = newApi();
        api.setToken(token);
        click(openPay("gem-10", "10 gems", 1999), R$id.dialog_confirm_pay);
        assertEquals("payCancel", awaitEvent(2));
        assertEquals(token, server.requests().get(1).headers.get("Authorization"));
        assertEquals(1, server.orders().size());
    }

    @Test
    public void httpErrorsAreReported() throws Exception {
        // Changing the version segment points requests at a path the server does not serve; a new
        // Api is then built so that the changed property is used.
        System.setProperty("fbsdk.baseUrl", baseUrl.replace("/v1/", "/v9/"));
        api = newApi();
        api.login("alice", "secret");
        assertEquals("loginFailure:response body is null", awaitEvent(1));
        click(openPay("gem-10", "10 gems", 1999), R$id.dialog_confirm_pay);
        // The event is also the assertion message, so a mismatch shows the actual text.
        assertTrue(awaitEvent(2), awaitEvent(2).startsWith("payFailure:network error, 404"));
    }
}
