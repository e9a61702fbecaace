/*
 * Checks that the SDK's endpoint and page addresses point at the hosts set for the tests. It also
 * checks what ChannelServiceHttpClient answers when a reply can't be parsed or no server is
 * listening. The web page base URL is set as a system property in a static block, before
 * FunnyDefaultEnvConfig loads. The API addresses are expected to equal the gateway's base URI once
 * CoreTestSupport has started it.
 */
package com.zaldetra.funnysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.Uri;

import com.zaldetra.funnysdk.api.FunnyDefaultEnvConfig;
import com.zaldetra.funnysdk.auth.internal.FunnyApi;
import com.zaldetra.funnysdk.internal.nwclient.core.ChannelServiceHttpClient;
import com.zaldetra.funnysdk.internal.nwclient.core.JsonResponseParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Collections;

import standin.FunnyGatewayServer;

/** The endpoint and page catalogue on the configured hosts, and the HTTP layer's answers when no usable answer comes. */
@RunWith(RobolectricTestRunner.class)
public class FunnyHttpLayerTest {
    /**
     * The trailing slash lets page paths be appended directly, as the catalogue test expects.
     */
    private static final String WEB = "http://127.0.0.1/pages/";

    static {
        // Read once, when FunnyDefaultEnvConfig loads.
        System.setProperty("funnysdk.webPageUrl", WEB);
    }

    @Test
    public void theCatalogueSitsOnTheConfiguredHosts() {
        FunnyGatewayServer gateway = CoreTestSupport.start();

        // After the start, the API base, the app base, the web validation URL and the discovery
        // issuer all match the gateway's base URI.
        assertEquals(gateway.baseUri(), FunnyDefaultEnvConfig.apiServerBaseUri);
        assertEquals(gateway.baseUri(), FunnyDefaultEnvConfig.getAppBaseUrl());
        assertEquals(gateway.baseUri(), FunnyDefaultEnvConfig.Companion.getWebValidationTokenUrl());
        assertEquals(gateway.baseUri(), FunnyApi.openIdDiscoveryDocument().getResponseData().getIssuer());
        // Page addresses are the configured base URL with each path appended, through both the
        // field and the getter.
        assertEquals(WEB + "login/choose-method", FunnyDefaultEnvConfig.webPageUrl + FunnyDefaultEnvConfig.loginChooseMethodPath);
        assertEquals(WEB + "white-list-limit", FunnyDefaultEnvConfig.getWebPageUrl() + FunnyDefaultEnvConfig.whiteListLimitPath);
    }

    @Test
    public void anAnswerThatCannotBeParsedIsAnInternalError() {
        FunnyGatewayServer gateway = CoreTestSupport.start();

        // The parser is built with "absent", and the test expects it to fail on the gateway's
        // reply; that is a client-side failure.
        FunnyApiResponse<JSONObject> response = client().get(Uri.parse(gateway.baseUri() + "v1/app/data_collection"),
                Collections.emptyMap(), Collections.singletonMap("app_id", "1"), new JsonResponseParser("absent"));

        assertEquals(FunnyApiResponseCode.INTERNAL_ERROR, response.getResponseCode());
        // With no usable answer the HTTP code is -1, and the message is still filled in for the
        // caller.
        assertEquals(-1, response.getErrorData().getHttpResponseCode());
        assertFalse(response.getErrorData().getMessage().isEmpty());
    }

    @Test
    public void noServerIsAServerErrorWithoutCodes() throws Exception {
        int port;
        // Binding to port 0 gets a free port from the system. Closing the socket right away
        // usually leaves nothing listening there, so the POST is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }

        FunnyApiResponse<JSONObject> response = client().postWithJson(Uri.parse("http://127.0.0.1:" + port + "/v1/native/token"),
                Collections.emptyMap(), "{}", new JsonResponseParser());

        // A failed connection counts as SERVER_ERROR rather than INTERNAL_ERROR, but with -1 for
        // both codes because no reply arrived.
        assertEquals(FunnyApiResponseCode.SERVER_ERROR, response.getResponseCode());
        assertEquals(-1, response.getErrorData().getHttpResponseCode());
        assertEquals(-1, response.getErrorData().getStatusCode());
        assertFalse(response.getErrorData().getMessage().isEmpty());
    }

    private static ChannelServiceHttpClient client() {
        // Each test builds its own client on the Robolectric application context.
        return new ChannelServiceHttpClient(RuntimeEnvironment.getApplication(), "0.2.0");
    }
}
