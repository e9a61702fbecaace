package com.zaldetra.funnysdk;

import android.app.Activity;

import com.zaldetra.funnysdk.auth.internal.FunnyApi;
import com.zaldetra.funnysdk.internal.IssueAccessTokenResult;
import com.zaldetra.funnysdk.internal.pkce.PKCECode;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import standin.FunnyGatewayServer;
import standin.IngestServer;

/**
 * The host's part for the core tests: the gateway and ingest stand-ins, an activity with FunnyApi started on it,
 * and the login page's part (a code for a PKCE challenge) before FunnyApi.code2NativeToken.
 */
public final class CoreTestSupport {
    static final String APP_ID = "1000001";
    static final String REDIRECT_URI = "funnyauth://callback";
    /** Events of the login SDK's analytics bridge, which signs with FunnyBootstrapImpl's placeholder keys. */
    static IngestServer ingest;

    private CoreTestSupport() {
    }

    /** Starts the ingest stand-in (once per JVM) and points the analytics bridge at it. */
    public static IngestServer ingest() {
        if (ingest == null) {
            ingest = new IngestServer("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
            try {
                ingest.start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("eventAnalyzer.endPoint", ingest.endPoint());
        }
        return ingest;
    }

    /** Starts the gateway and ingest (once per JVM) and FunnyApi on a new activity; FunnyApi initialises once per JVM. */
    static FunnyGatewayServer start() {
        ingest();
        FunnyGatewayServer gateway = FunnyGatewayServer.start();
        System.setProperty("funnysdk.apiServerBaseUri", gateway.baseUri());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunnyApi.activeFunnySdk(activity);
        return gateway;
    }

    /** The login page authorises the account for a fresh PKCE code; the SDK exchanges the code. */
    public static FunnyApiResponse<IssueAccessTokenResult> login(FunnyGatewayServer gateway, FunnyGatewayServer.Account account,
                                                          String scope, String nonce) {
        PKCECode pkceCode = PKCECode.newCode();
        String code = gateway.authorize(account, APP_ID, REDIRECT_URI, pkceCode.getChallenge(), scope, nonce);
        return FunnyApi.code2NativeToken(APP_ID, code, pkceCode, REDIRECT_URI);
    }

    static List<FunnyGatewayServer.Request> requestsSince(FunnyGatewayServer gateway, int from, String path) {
        List<FunnyGatewayServer.Request> all = gateway.requests();
        List<FunnyGatewayServer.Request> found = new ArrayList<>();
        for (FunnyGatewayServer.Request request : all.subList(from, all.size())) {
            if (request.path.equals(path)) {
                found.add(request);
            }
        }
        return found;
    }
}
