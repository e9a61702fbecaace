/*
 * Holds the SDK's endpoint settings as static strings that are fixed once, when the class is
 * initialized. Two base URLs come from JVM system properties with built-in defaults, one URL is
 * derived from the API base, and the rest are relative path segments. Each value is assigned in
 * the static block and then only read, through a public field, a static getter, or the matching
 * getter on the shared Companion instance. The segments have no leading slash and the default
 * bases end in one, so plain concatenation of base and segment gives exactly one separator.
 */
package com.zaldetra.funnysdk.api;

public final class FunnyDefaultEnvConfig {
    /**
     * The single Companion instance. Its getters read the outer fields when called, not when it is
     * created, so they return the initialized values once class loading has finished.
     */
    public static final Companion Companion = new Companion();
    /**
     * Three later values are computed from this one, so the static block must assign it first.
     */
    public static final String apiServerBaseUri;
    /**
     * Not a property of its own; it is derived from the API base and follows any override of it.
     */
    private static final String openIdDiscoveryDocumentUrl;
    /**
     * The same string as the API base, not a separate setting.
     */
    private static final String webValidationTokenUrl;
    /**
     * Copied from webValidationTokenUrl, so it too equals the API base.
     */
    private static final String appBaseUrl;
    /**
     * Separate from the API base, with its own property and default, so overriding one base leaves
     * the other at its default.
     */
    public static final String webPageUrl;

    /**
     * A segment containing a slash, such as game-user-center/home, spans two path levels. These
     * page segments use hyphens, while most of the API segments further down use underscores.
     */
    public static final String gameUserCenterPagePath;
    private static final String tipsAfterLoginPath;
    public static final String loginChooseMethodPath;
    public static final String activeCodePagePath;
    private static final String realNameAuthenticationPath;

    public static final String realNameAuthenticationPagePath;
    public static final String realNameLimitPagePath;
    private static final String activationCodePath;
    private static final String activationLimitPath;
    private static final String allowListLimitPath;

    private static final String loginByGuestPath;
    private static final String loginByFacebookPath;
    private static final String loginByGooglePlayPath;
    private static final String loginByTwitterPath;
    private static final String loginByQQPath;
    private static final String loginByWeChatPath;


    private static final String GuestBindGooglePlayPath;
    private static final String GuestBindFacebookPath;
    private static final String GuestBindTwitterPath;
    private static final String verifyPath;
    private static final String tokenPath;
    private static final String revokePath;
    private static final String initInfoPath;
    private static final String code2TokenPath;
    private static final String verifyLimitsPath;
    /**
     * A public field that also has getters; the field and both getters give the same reference.
     */
    public static final String whiteListLimitPath;
    private static final String recallDelete;
    private static final String minorInfo;
    public static final String blockLimitPath;
    private static final String dataCollection;

    static {
        // System properties are read only here, during class initialization. An override must be
        // set, for example with -D or System.setProperty, before anything touches this class;
        // later changes are not seen.
        apiServerBaseUri = System.getProperty("funnysdk.apiServerBaseUri", "https://gateway.sdk-vendor.example/");
        // The suffix is appended with no separator, so the base must end in a slash. A base of B/
        // gives B/v1/oauth2/id_configuration, but an override of B without the slash gives
        // Bv1/oauth2/id_configuration.
        openIdDiscoveryDocumentUrl = apiServerBaseUri + "v1/oauth2/id_configuration";
        webValidationTokenUrl = apiServerBaseUri;
        // This depends on the line above running first; assigned earlier, it would read a null
        // field.
        appBaseUrl = webValidationTokenUrl;
        // Like the API base, this is read once, and getProperty returns the default only when the
        // property is unset.
        webPageUrl = System.getProperty("funnysdk.webPageUrl", "https://auth.sdk-vendor.example/");

        gameUserCenterPagePath = "game-user-center/home";
        // Shares the game-user-center/ prefix with the home page path but sits three levels deep.
        tipsAfterLoginPath = "game-user-center/delete-account/tips-after-login";

        loginChooseMethodPath = "login/choose-method";
        activeCodePagePath = "active-code";
        realNameAuthenticationPath = "certificate";

        realNameAuthenticationPagePath = "realname/form";
        realNameLimitPagePath = "realname/limit";
        activationCodePath = "activation_code";
        activationLimitPath = "activation_limit";
        allowListLimitPath = "allow_list_limit";

        loginByGuestPath = "login_by_guest";
        loginByFacebookPath = "login_by_facebook";
        loginByGooglePlayPath = "login_by_google_play";
        loginByTwitterPath = "login_by_twitter";
        loginByQQPath = "login_by_qq";
        loginByWeChatPath = "login_by_wechat";

        GuestBindGooglePlayPath = "guest_bind_google_play";
        GuestBindFacebookPath = "guest_bind_facebook";
        GuestBindTwitterPath = "guest_bind_twitter";
        verifyPath = "verify";
        tokenPath = "token";
        revokePath = "revoke";
        initInfoPath = "init_info";
        code2TokenPath = "code2token";
        verifyLimitsPath = "verify_limits";
        whiteListLimitPath = "white-list-limit";
        recallDelete = "recall_delete";
        minorInfo = "minor_info";
        // The stored segment is just block, without the limit wording of the field name.
        blockLimitPath = "block";
        dataCollection = "data_collection";

    }

    /**
     * The static getters return the field values unchanged. The private fields are reachable from
     * outside only through these getters or the Companion's.
     */
    public static final String getActivationCodePath() {
        return activationCodePath;
    }

    public static final String getActivationLimitPath() {
        return activationLimitPath;
    }

    public static final String getActiveCodePagePath() {
        return activeCodePagePath;
    }

    public static final String getAllowListLimitPath() {
        return allowListLimitPath;
    }

    /**
     * This public field is readable both directly and through this getter.
     */
    public static final String getApiServerBaseUri() {
        return apiServerBaseUri;
    }

    public static final String getAppBaseUrl() {
        return appBaseUrl;
    }

    public static final String getBlockLimitPath() {
        return blockLimitPath;
    }

    public static final String getCode2TokenPath() {
        return code2TokenPath;
    }

    public static final String getDataCollection() {
        return dataCollection;
    }

    public static final String getGameUserCenterPagePath() {
        return gameUserCenterPagePath;
    }

    public static final String getGuestBindFacebookPath() {
        return GuestBindFacebookPath;
    }

    public static final String getGuestBindGooglePlayPath() {
        return GuestBindGooglePlayPath;
    }

    public static final String getGuestBindTwitterPath() {
        return GuestBindTwitterPath;
    }

    public static final String getInitInfoPath() {
        return initInfoPath;
    }

    public static final String getLoginByFacebookPath() {
        return loginByFacebookPath;
    }

    public static final String getLoginByGooglePlayPath() {
        return loginByGooglePlayPath;
    }

    public static final String getLoginByGuestPath() {
        return loginByGuestPath;
    }

    public static final String getLoginByQQPath() {
        return loginByQQPath;
    }

    public static final String getLoginByTwitterPath() {
        return loginByTwitterPath;
    }

    public static final String getLoginByWeChatPath() {
        return loginByWeChatPath;
    }

    public static final String getLoginChooseMethodPath() {
        return loginChooseMethodPath;
    }

    public static final String getMinorInfo() {
        return minorInfo;
    }

    /**
     * Besides the four base getters, this is the only getter that returns a complete URL; all the
     * others return relative segments.
     */
    public static final String getOpenIdDiscoveryDocumentUrl() {
        return openIdDiscoveryDocumentUrl;
    }

    public static final String getRealNameAuthenticationPagePath() {
        return realNameAuthenticationPagePath;
    }

    public static final String getRealNameAuthenticationPath() {
        return realNameAuthenticationPath;
    }

    public static final String getRealNameLimitPagePath() {
        return realNameLimitPagePath;
    }

    public static final String getRecallDelete() {
        return recallDelete;
    }

    public static final String getRevokePath() {
        return revokePath;
    }


    /**
     * One of the private segments, so outside code reaches it only through this getter or the
     * Companion's.
     */
    public static final String getTipsAfterLoginPath() {
        return tipsAfterLoginPath;
    }

    public static final String getTokenPath() {
        return tokenPath;
    }

    public static final String getVerifyLimitsPath() {
        return verifyLimitsPath;
    }

    public static final String getVerifyPath() {
        return verifyPath;
    }

    public static final String getWebPageUrl() {
        return webPageUrl;
    }

    public static final String getWebValidationTokenUrl() {
        return webValidationTokenUrl;
    }

    public static final String getWhiteListLimitPath() {
        return whiteListLimitPath;
    }


    /**
     * Gives each static getter an instance method with the same name and result, so the
     * configuration can be passed around as an object through the Companion field. It holds no
     * state of its own.
     */
    public static final class Companion {

        /**
         * Private, so only the enclosing class can create instances, and it creates just the one
         * stored in Companion.
         */
        private Companion() {
        }

        /**
         * Each instance getter reads the outer static field directly, so it always agrees with the
         * static getter of the same name.
         */
        public final String getActivationCodePath() {
            return activationCodePath;
        }

        public final String getActivationLimitPath() {
            return activationLimitPath;
        }

        public final String getActiveCodePagePath() {
            return activeCodePagePath;
        }

        public final String getAllowListLimitPath() {
            return allowListLimitPath;
        }

        public final String getApiServerBaseUri() {
            return apiServerBaseUri;
        }

        public final String getAppBaseUrl() {
            return appBaseUrl;
        }

        public final String getBlockLimitPath() {
            return blockLimitPath;
        }

        public final String getCode2TokenPath() {
            return code2TokenPath;
        }

        public final String getDataCollection() {
            return dataCollection;
        }

        public final String getGameUserCenterPagePath() {
            return gameUserCenterPagePath;
        }

        public final String getGuestBindFacebookPath() {
            return GuestBindFacebookPath;
        }

        public final String getGuestBindGooglePlayPath() {
            return GuestBindGooglePlayPath;
        }

        public final String getGuestBindTwitterPath() {
            return GuestBindTwitterPath;
        }

        public final String getInitInfoPath() {
            return initInfoPath;
        }

        public final String getLoginByFacebookPath() {
            return loginByFacebookPath;
        }

        public final String getLoginByGooglePlayPath() {
            return loginByGooglePlayPath;
        }

        public final String getLoginByGuestPath() {
            return loginByGuestPath;
        }

        public final String getLoginByQQPath() {
            return loginByQQPath;
        }

        public final String getLoginByTwitterPath() {
            return loginByTwitterPath;
        }

        public final String getLoginByWeChatPath() {
            return loginByWeChatPath;
        }

        public final String getLoginChooseMethodPath() {
            return loginChooseMethodPath;
        }

        public final String getMinorInfo() {
            return minorInfo;
        }

        /**
         * Returns the URL built from the base during class initialization; it is not recomputed on
         * each call.
         */
        public final String getOpenIdDiscoveryDocumentUrl() {
            return openIdDiscoveryDocumentUrl;
        }

        public final String getRealNameAuthenticationPagePath() {
            return realNameAuthenticationPagePath;
        }

        public final String getRealNameAuthenticationPath() {
            return realNameAuthenticationPath;
        }

        public final String getRealNameLimitPagePath() {
            return realNameLimitPagePath;
        }

        public final String getRecallDelete() {
            return recallDelete;
        }

        public final String getRevokePath() {
            return revokePath;
        }


        public final String getTipsAfterLoginPath() {
            return tipsAfterLoginPath;
        }

        public final String getTokenPath() {
            return tokenPath;
        }

        public final String getVerifyLimitsPath() {
            return verifyLimitsPath;
        }

        public final String getVerifyPath() {
            return verifyPath;
        }

        public final String getWebPageUrl() {
            return webPageUrl;
        }

        public final String getWebValidationTokenUrl() {
            return webValidationTokenUrl;
        }

        /**
         * A new setting needs a field, an assignment in the static block, a static getter and a
         * getter here to be reachable in both ways.
         */
        public final String getWhiteListLimitPath() {
            return whiteListLimitPath;
        }
    }
}
