/*
 * Collects settings for the SDK's API client and assembles the client in build(). The constructor
 * fixes the app id and application context and preloads default discovery-document and API base
 * URIs, which the deprecated setters may replace. The two disable methods set flags that only
 * build() reads. build() optionally requests encryptor preparation, then hands the shared context,
 * app id and URIs to the authentication, talk, init and user-center network clients and a token
 * cache. Unless auto refresh was disabled, it wraps the result in an auto-refresh proxy.
 */
package com.zaldetra.funnysdk.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zaldetra.funnysdk.api.internal.AutoRefreshFunnyApiClientProxy;
import com.zaldetra.funnysdk.api.internal.FunnyApiClientImpl;
import com.zaldetra.funnysdk.internal.AccessTokenCache;
import com.zaldetra.funnysdk.internal.EncryptorHolder;
import com.zaldetra.funnysdk.internal.nwclient.FunnyAuthenticationApiClient;
import com.zaldetra.funnysdk.internal.nwclient.FunnyInitApiClient;
import com.zaldetra.funnysdk.internal.nwclient.FunnyUserCenterApiClient;
import com.zaldetra.funnysdk.internal.nwclient.TalkApiClient;

/**
 * A factory for {@link FunnyApiClient}.
 */
public class FunnyApiClientBuilder {

   private final Context context;

   private final String appId;

   private Uri openidDiscoveryDocumentUrl;
   private Uri apiBaseUri;

   private boolean isEncryptorPreparationDisabled;
   private boolean isTokenAutoRefreshDisabled;

   public FunnyApiClientBuilder(Context context, String appId) {
       // TextUtils.isEmpty is true for both null and "", so either is rejected before any field is
       // set.
       if (TextUtils.isEmpty(appId)) {
           throw new IllegalArgumentException("channel id is empty");
       }

       // Keeps the application context instead of the caller's context object; context itself must
       // be non-null.
       this.context = context.getApplicationContext();
       this.appId = appId;
       this.openidDiscoveryDocumentUrl = Uri.parse(FunnyDefaultEnvConfig.getOpenIdDiscoveryDocumentUrl());
       this.apiBaseUri = Uri.parse(FunnyDefaultEnvConfig.getApiServerBaseUri());
   }

   public FunnyApiClientBuilder disableEncryptorPreparation() {
       this.isEncryptorPreparationDisabled = true;
       return this;
   }

   public FunnyApiClientBuilder disableTokenAutoRefresh() {
       this.isTokenAutoRefreshDisabled = true;
       return this;
   }

   @SuppressWarnings("unused")
   @Deprecated
   public FunnyApiClientBuilder openidDiscoveryDocumentUrl(Uri openidDiscoveryDocumentUrl) {
       // A null argument is ignored and the default set by the constructor stays in place.
       if (openidDiscoveryDocumentUrl != null) {
           this.openidDiscoveryDocumentUrl = openidDiscoveryDocumentUrl;
       }
       return this;
   }

   @SuppressWarnings("unused")
   @Deprecated
   public FunnyApiClientBuilder apiBaseUri(Uri apiBaseUri) {
       if (apiBaseUri != null) {
           this.apiBaseUri = apiBaseUri;
       }
       return this;
   }

   public FunnyApiClient build() {
       // Encryptor preparation is requested before any client is created, unless
       // disableEncryptorPreparation was called.
       if (!this.isEncryptorPreparationDisabled) {
           EncryptorHolder.initializeOnWorkerThread(this.context);
       }

       // All four network clients and the cache share the same application context. The discovery
       // URI goes only to the authentication and init clients, while the base URI goes to all
       // three that take one.
       final FunnyApiClient apiClient = new FunnyApiClientImpl(
               this.appId,
               new FunnyAuthenticationApiClient(this.context, this.openidDiscoveryDocumentUrl, this.apiBaseUri),
               new TalkApiClient(this.context, this.apiBaseUri),
               new FunnyInitApiClient(this.context, this.openidDiscoveryDocumentUrl, this.apiBaseUri),
               new AccessTokenCache(this.context, this.appId),
               new FunnyUserCenterApiClient(this.context)
       );

       // With auto refresh on, callers receive the proxy from
       // AutoRefreshFunnyApiClientProxy.newProxy around the implementation instead of the
       // implementation itself.
       return isTokenAutoRefreshDisabled ? apiClient : AutoRefreshFunnyApiClientProxy.newProxy(apiClient);
   }
}
