package com.zaldetra.funnysdk.api;

import com.zaldetra.funnysdk.FunnyAccessToken;
import com.zaldetra.funnysdk.FunnyApiResponse;
import com.zaldetra.funnysdk.FunnyCredential;
import com.zaldetra.funnysdk.FunnyProfile;
import com.zaldetra.funnysdk.auth.entity.FunnyMinorBean;
import com.zaldetra.funnysdk.auth.entity.FunnyVerifyLimitsBean;
import com.zaldetra.funnysdk.auth.entity.InitializeInfoBean;
import com.zaldetra.funnysdk.internal.IssueAccessTokenResult;
import com.zaldetra.funnysdk.internal.OpenIdDiscoveryDocument;
import com.zaldetra.funnysdk.internal.RefreshTokenResult;
import com.zaldetra.funnysdk.internal.TrackEnableResult;
import com.zaldetra.funnysdk.internal.pkce.PKCECode;

/**
 * The API client for Funny Sdk.
 */
public interface FunnyApiClient {

   /**
    * @return information about user's profile.
    */
   FunnyApiResponse<FunnyProfile> getProfile();

   /**
    * @return information the access token to call API.
    */
   FunnyApiResponse<FunnyAccessToken> getCurrentAccessToken();

   /**
    * @return information the access token to call API.
    */
   FunnyApiResponse<FunnyAccessToken> refreshAccessToken();

   FunnyApiResponse<OpenIdDiscoveryDocument> openIdDiscoveryDocument();

   /**
    * Logout
    */
   FunnyApiResponse<?> logout();

   /**
    * Like logout and revokeAccessToken, the payload type is a wildcard, so callers can only rely
    * on the response outcome, not its data.
    */
   FunnyApiResponse<?> recallDelete();

   FunnyApiResponse<FunnyMinorBean> getMinorInfo();

   /**
    * Both sso2NativeToken and code2NativeToken produce an IssueAccessTokenResult, from an SSO
    * token or an authorization code respectively.
    */
   FunnyApiResponse<IssueAccessTokenResult> sso2NativeToken(String appId, String webToken);

   /**
    * pkce holds the verifier of the code being redeemed, and redirectUri goes with that code.
    */
   FunnyApiResponse<IssueAccessTokenResult> code2NativeToken(String appId, String authCode, PKCECode pkce, String redirectUri);

   FunnyApiResponse<TrackEnableResult> getTrackEnableRequest(String appId);

   FunnyApiResponse<?> revokeAccessToken(String appId);


   FunnyApiResponse<RefreshTokenResult> refreshTokenInSync(String refreshToken);


   FunnyApiResponse<FunnyCredential> verifyToken();


   FunnyApiResponse<FunnyVerifyLimitsBean> verifyLimits();

   FunnyApiResponse<String> token2Code();

   FunnyApiResponse<FunnyVerifyLimitsBean> verifyActiveCode(String activeCode);

   FunnyApiResponse<FunnyVerifyLimitsBean> verifyCard(String cardName, String cardId);

   /**
    * appId names the app whose initialization info is requested.
    */
   FunnyApiResponse<InitializeInfoBean> getInitInfoInSync(String appId);
}
