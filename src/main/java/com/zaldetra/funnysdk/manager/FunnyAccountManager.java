/*
 * Keeps a short list of signed-in accounts in SharedPreferences as one JSON string and reads it
 * back for sign-in and account-switch screens. init must run before any other instance method,
 * since it sets the preferences and context they use. updateList inserts an entry or replaces one
 * with the same passId, keeping at most five. Both getters parse the stored string and sort it
 * newest timeMills first, and the delete methods rewrite the whole list. The parsers cut a fixed
 * 39-character prefix off the stored text, so they depend on the exact wrapper object that both
 * commitPreference overloads write.
 */
package com.zaldetra.funnysdk.manager;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.zaldetra.funnysdk.FunnyProfile;
import com.zaldetra.funnysdk.auth.entity.FunnyLocalAccountBean;
import com.zaldetra.funnysdk.auth.modules.FunnyChannelManager;
import com.zaldetra.funnysdk.internal.AccessTokenCache;
import com.zaldetra.funnysdk.internal.InternalAccessToken;
import com.zaldetra.funnysdk.user.center.entity.FunnyUserCenterAccountBean;
import com.zaldetra.funnysdk.utils.FunnyLogKt;
import com.zaldetra.funnysdk.utils.JSONUtils;
import com.zaldetra.funnysdk.utils.SharePreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton, reached through getInstance.
 */
public class FunnyAccountManager {

    /**
     * This is both the preference key of the stored string and the key inside its wrapper JSON
     * object, and its length fixes the 39-character prefix the parsers strip.
     */
    private static final String ACCOUNTS = "com.zaldetra.funnysdk.FunnyAccounts";
    /**
     * Name of the private SharedPreferences file opened by init.
     */
    private static final String ACCOUNT_LIST = "com.zaldetra.funnysdk.FunnyAccountList";
    public static final String SDK_MAINLAND = "com.zaldetra.funnysdk.Mainland";


    private SharedPreferences preferences;
    /**
     * Created on the first getInstance call; the lint suppression covers this static field, which
     * through context holds the Application passed to init.
     */
    @SuppressLint("StaticFieldLeak")
    private static FunnyAccountManager funnyAccountManager;
    private Context context;

    private FunnyAccountManager() {
    }

    public static FunnyAccountManager getInstance() {
        if (funnyAccountManager == null) {
            funnyAccountManager = new FunnyAccountManager();
        }
        return funnyAccountManager;
    }

    public void init(Application application) {
        // A null application is ignored and leaves preferences null, so later reads and writes
        // throw NullPointerException.
        if (application != null) {
            this.context = application;
            preferences = this.context.getSharedPreferences(ACCOUNT_LIST, Context.MODE_PRIVATE);
        }
    }

    /**
     * 更新本地记录
     */
    public void updateList(FunnyProfile profile, InternalAccessToken internalAccessToken, String nickName) {
        if (profile == null) {
            FunnyLogKt.logError("funnyProfile is null, skip update");
            return;
        }
        // A fresh random value is made on every save, so it cannot match entries across saves;
        // passId is the key used to find an existing entry.
        String userId = getUniqueId();
        SharedPreferences.Editor editor = preferences.edit();
        // This timestamp makes the new entry the newest, so later sorted reads put it at index 0.
        long timeMills = System.currentTimeMillis();
        List<FunnyLocalAccountBean> localAccount = getLocalAccountList();
        String userName ="";
        // A null amr would make the string switch throw, so it is mapped to "" and falls to the
        // default branch.
        String amr = profile.getAmr()!=null ? profile.getAmr() : "";
        String tempName;
        // Name choice: "gu" gives "Guest"; "code" or "pwd" give the account, or else the display
        // name. Anything else takes nickName, then the account, then the nickname of the newest
        // stored entry, then "". For example, with amr "x", nickName null, an empty account and a
        // newest stored nickname "abc", the result is "abc".
        switch (amr) {
            case "gu":
                tempName = "Guest";
                break;
            case "code":
            case "pwd":
                tempName = profile.getAccount();
                if(TextUtils.isEmpty(tempName)){
                    tempName = profile.getDisplayName();
                }
                break;
            default:
                if(!TextUtils.isEmpty(nickName)){
                    tempName = nickName;
                }else{
                    tempName = profile.getAccount();
                }
                if(TextUtils.isEmpty(tempName)){
                    FunnyLocalAccountBean lastAccount = localAccount.isEmpty() ? null : localAccount.get(0);
                    tempName = lastAccount != null ?  lastAccount.getNickName() : "";
                }
                break;
        }
        userName = tempName;

        FunnyLogKt.logInfo("save account info now: " + profile.toString()+" nickName: "+ userName);

        // Unlike profile, internalAccessToken is not null-checked and is dereferenced here.
        FunnyLocalAccountBean accountBean = new FunnyLocalAccountBean(userId, profile.getOpenId(), profile.getDisplayName(), profile.getPictureUrl(),
                profile.getStatusMessage(), profile.getAmr(), internalAccessToken.getAccessToken(), internalAccessToken.getExpiresInMillis(), internalAccessToken.getIssuedClientTimeMillis(),
                internalAccessToken.getRefreshToken(), timeMills, profile.isDeleteFlag(), profile.getDeadLine(), profile.getAccount(), profile.getPlatform(), profile.getMainland(), profile.getIdentity(), profile.getPassId(), profile, userName);
        if (localAccount.size() == 0) {
            localAccount.add(accountBean);
        } else {
            if (localAccount.size() < 5) {
                for (int i = 0; i < localAccount.size(); i++) {
                    // On a passId match the old entry is removed and the new one appended, then
                    // saved right away. Its position does not matter because every read re-sorts
                    // by timeMills. A stored entry with a null passId throws here.
                    if (localAccount.get(i).getPassId().equals(accountBean.getPassId())) {
                        localAccount.remove(i);
                        localAccount.add(localAccount.size(), accountBean);
                        commitPreference(editor, localAccount);
                        return;
                    }
                }
                localAccount.add(accountBean);
            } else if (localAccount.size() >= 5) {
                // Only the first five entries, the five newest, are scanned for a match.
                for (int i = 0; i < 5; i++) {
                    if (localAccount.get(i).getPassId().equals(accountBean.getPassId())) {
                        localAccount.remove(i);
                        localAccount.add(localAccount.size(), accountBean);
                        commitPreference(editor, localAccount);
                        return;
                    }
                }
                // With no match, index 4 is dropped; in newest-first order that is the oldest of
                // five. The list therefore stays at five, for example 5 − 1 + 1 = 5.
                localAccount.remove(4);
                localAccount.add(localAccount.size(), accountBean);
            }
        }
        this.commitPreference(editor, localAccount);
    }

    /**
     * This writes the same thing as the (editor, list) overload, with the parameters in the other
     * order.
     */
    private void commitPreference(List<FunnyLocalAccountBean> localAccount, SharedPreferences.Editor editor) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONUtils.putArray(jsonObject, ACCOUNTS, localAccount);
            editor.putString(ACCOUNTS, String.valueOf(jsonObject));
            editor.apply();
        } catch (JSONException e) {
            FunnyLogKt.logError("提交本地记录数据解析错误 \n" + e.toString());
        }
    }

    /**
     * 查询本地保留记录
     *
     * @return list
     */
    private List<FunnyLocalAccountBean> getLocalAccountList() {
        List<FunnyLocalAccountBean> localAccounts = new ArrayList<>();
        try {
            // An empty string means nothing is stored yet, and the method returns an empty list.
            String json = preferences.getString(ACCOUNTS, "");
            if (!json.equals("")) {
                // 39 is the length of the prefix {"com.zaldetra.funnysdk.FunnyAccounts": written by
                // commitPreference (1+1+35+1+1). Renaming ACCOUNTS changes this offset.
                json = json.substring(39);
                List<String> strings = JSONUtils.toStringList(new JSONArray(json));
                // Every rebuilt bean gets this newly generated id, so it changes on every read.
                String userId = getUniqueId();
                for (int i = 0; i < strings.size(); i++) {
                    String s = strings.get(i);
                    JSONObject object = new JSONObject(s);
                    // The stored field named "userId" is read back as the openId.
                    String openId = object.getString("userId");
                    String displayName = object.getString("displayName");
                    String pictureUrl = object.getString("pictureUrl");
                    String statusMessage = object.getString("statusMessage");
                    String amr = object.getString("amr");
                    String accessToken = object.getString("accessToken");
                    // getString, getLong, getBoolean and getInt throw JSONException when a field
                    // is missing. That ends the loop, and the entries parsed before the failure
                    // are still sorted and returned.
                    long expiresInMillis = object.getLong("expiresInMillis");
                    long issueClientTmMillis = object.getLong("issuedClientTimeMillis");
                    String refreshToken = object.getString("refreshToken");
                    long timeMills = object.getLong("timeMills");
                    boolean deleteFlag = object.getBoolean("deleteFlag");
                    int deadLine = object.getInt("deadLine");
                    String account = object.getString("account");
                    String platform = object.getString("platform");
                    boolean mainland = object.getBoolean("mainland");
                    String identity = object.getString("identity");
                    String passId = object.getString("passId");
                    // optString returns "" for entries without a nickName, where getString would
                    // throw.
                    String nickName = object.optString("nickName");
                    FunnyProfile funnyProfile = new FunnyProfile(openId, userId, displayName, Uri.parse(pictureUrl), statusMessage, amr, deleteFlag, deadLine, account, platform, mainland, passId, null);
                    localAccounts.add(new FunnyLocalAccountBean(userId, openId, displayName, Uri.parse(pictureUrl), statusMessage, amr, accessToken, expiresInMillis, issueClientTmMillis, refreshToken, timeMills, deleteFlag, deadLine, account, platform, mainland, identity, passId, funnyProfile,nickName));
                }
            }
        } catch (JSONException e) {
            FunnyLogKt.logError("获取本地记录数据解析错误 \n" + e.toString());
        }
        // The list comes back sorted newest first, which getCurrentAccount and updateList rely on.
        return getSortLocalAccountsList(localAccounts);
    }

    /**
     * 获取添加账号List
     *
     * @return List
     */
    public List<FunnyUserCenterAccountBean> getUserCenterAccountList() {
        List<FunnyUserCenterAccountBean> localAccounts = new ArrayList<>();
        String json = preferences.getString(ACCOUNTS, "");
        // An empty stored string skips the cut, so new JSONArray("") below throws and the catch
        // returns an empty list.
        if(json.length()>0){
            json = json.substring(39);
        }
        try {
            //登录账号切换
            String appId = FunnyChannelManager.getFunnyAppId();
            // This loads the access token cached for the SDK's app id so the signed-in entry can
            // be flagged.
            AccessTokenCache currentAccessToken = new AccessTokenCache(context, appId);
            InternalAccessToken token = currentAccessToken.getAccessToken();
            List<String> strings = JSONUtils.toStringList(new JSONArray(json));
            for (int i = 0; i < strings.size(); i++) {
                String s = strings.get(i);
                JSONObject object = new JSONObject(s);
                String passId = object.getString("passId");
                // Here nickName uses getString, so an entry without one throws, and the catch
                // returns the entries parsed so far unsorted.
                String nickName = object.getString("nickName");
                object.getString("amr");
                String identity = object.getString("identity");
                String accessToken = object.getString("accessToken");
                long timeMills = object.getLong("timeMills");
                if(token!=null){
                    String thisToken = currentAccessToken.getAccessToken().getAccessToken();
                    // An entry is current when its stored accessToken equals the cached token; an
                    // empty cached token marks none as current.
                    boolean equals = thisToken.isEmpty() ? false : thisToken.equals(accessToken);
                    localAccounts.add(new FunnyUserCenterAccountBean(passId, identity, nickName, equals, timeMills));
                }else{
                    localAccounts.add(new FunnyUserCenterAccountBean(passId, identity, nickName,false,timeMills));
                }
            }
        } catch (JSONException e) {
            FunnyLogKt.logError("本地记录数据解析错误 \n" + e.toString());
            return localAccounts;
        }
        return getSortUserCenterAccountsList(localAccounts);
    }


    /**
     * 更新本地记录，删除指定账号（当前登录账号不删除）
     */
    public void deleteLocalAccount(String funnyId) {
        SharedPreferences.Editor editor = preferences.edit();
        // Index i is used in both lists, which assumes they hold the same accounts in the same
        // order; both are built from the same stored string and sorted by timeMills, newest first.
        List<FunnyLocalAccountBean> localAccountList = getLocalAccountList();
        List<FunnyUserCenterAccountBean> userCenterAccountList = getUserCenterAccountList();
        for (int i=0; i<localAccountList.size(); i++){
            FunnyUserCenterAccountBean userCenterAccountBean = userCenterAccountList.get(i);
            if(userCenterAccountBean.getId().equals(funnyId)){
                // The signed-in account is never deleted: the method returns without writing
                // anything. Otherwise only the first match is removed.
                if (userCenterAccountBean.isCurrent()){
                    return;
                }else{
                    localAccountList.remove(i);
                    break;
                }
            }
        }
        // This runs even when nothing matched, writing back the unchanged list.
        commitPreference(localAccountList, editor);
    }

    /**
     * Like deleteLocalAccount, but it removes matching entries even when they are the signed-in
     * account. It removes from both lists so their indexes stay paired.
     */
    public void deleteLocalAccountForCurrentLogin(String funnyId){
        SharedPreferences.Editor editor = preferences.edit();
        List<FunnyLocalAccountBean> localAccountList = getLocalAccountList();
        List<FunnyUserCenterAccountBean> userCenterAccountList = getUserCenterAccountList();
        for (int i=0; i<localAccountList.size(); i++){
            FunnyUserCenterAccountBean userCenterAccountBean = userCenterAccountList.get(i);
            if(userCenterAccountBean.getId().equals(funnyId)){
                localAccountList.remove(i);
                userCenterAccountList.remove(i);
            }
        }
        commitPreference(localAccountList, editor);
    }

    /**
     * This returns the passId of the last match in newest-first order, which is the oldest
     * matching entry, or "" when none matches. Every entry's access token must be non-null.
     */
    public String queryPassIdWithToken(String token){
        List<FunnyLocalAccountBean> localAccountList = getLocalAccountList();
        String passId = "";
        for (int i = 0; i < localAccountList.size(); i++) {
            FunnyLocalAccountBean accountBean = localAccountList.get(i);
            if(accountBean.getAccessToken().equals(token)){
                passId = accountBean.getPassId();
            }
        }
        return passId;
    }

    /**
     * passId must be non-null. The result is the newest entry with that passId, or null.
     */
    public FunnyLocalAccountBean getLocalAccountByPassId(String passId){
        List<FunnyLocalAccountBean> localAccountList = getLocalAccountList();
        for (FunnyLocalAccountBean accountBean : localAccountList) {
            if (passId.equals(accountBean.getPassId())){
                return accountBean;
            }
        }
        return null;
    }
    /**
     * The entry with the newest timeMills counts as current; without any entries the result is
     * null.
     */
    public FunnyLocalAccountBean getCurrentAccount(){
        List<FunnyLocalAccountBean> localAccountList = getLocalAccountList();
        if(localAccountList.size()==0){
            return null;
        }
        return localAccountList.get(0);
    }
    public boolean isGoogleLogin(){
        FunnyLocalAccountBean account = getCurrentAccount();
        String platform = account == null ? null : account.getPlatform();
        // This is true only when the newest entry's platform is exactly "gp"; it is false when
        // there are no entries.
        if(!TextUtils.isEmpty(platform) && "gp".equals(platform)){
            return true;
        }else {
            return false;
        }
    }
    /**
     * 提交， 进行存储，将数据转换为string
     *
     * @param editor         editor
     * @param localAccountsList list
     */
    private void commitPreference(SharedPreferences.Editor editor, List<FunnyLocalAccountBean> localAccountsList) {
        try {
            JSONObject object = new JSONObject();
            JSONUtils.putArray(object, ACCOUNTS, localAccountsList);
            // The stored text is the wrapper object {ACCOUNTS: [...]}, which the parsers strip by
            // a fixed offset rather than parsing it.
            editor.putString(ACCOUNTS, String.valueOf(object));
            // apply() updates the in-memory preferences at once and saves to disk in the
            // background, so a following getLocalAccountList already sees the change.
            editor.apply();
        } catch (JSONException e) {
            FunnyLogKt.logError("提交本地记录数据解析错误 \n" + e.toString());
        }
    }

    /**
     * 按照时间戳排序
     *
     * @param localAccounts list
     * @return list
     */
    private List<FunnyLocalAccountBean> getSortLocalAccountsList(List<FunnyLocalAccountBean> localAccounts) {
        // This sorts by timeMills descending, so stamps 100, 300, 200 come out as 300, 200, 100.
        Collections.sort(localAccounts, (o1, o2) -> {
            if (o1 == o2) {
                return 0;
            }
            if (o1.getTimeMills() < o2.getTimeMills()) {
                return 1;
            }
            return -1;
        });
        return localAccounts;
    }

    private List<FunnyUserCenterAccountBean> getSortUserCenterAccountsList(List<FunnyUserCenterAccountBean> localAccounts) {
        // This is the same descending timeMills order, used for the account-switch list.
        Collections.sort(localAccounts, (o1, o2) -> {
            if (o1 == o2) {
                return 0;
            }
            if (o1.getTimeMills() < o2.getTimeMills()) {
                return 1;
            }
            return -1;
        });
        return localAccounts;
    }


    public static String getUniqueId() {
        // Random UUID text followed directly by the current millis, so each call gives a new
        // value.
        return String.valueOf(UUID.randomUUID()) + System.currentTimeMillis();
    }

    /**
     * The guest id is kept in SharePreference under "guest_id". A random UUID is created and saved
     * when the stored value is missing or empty, and later calls return that same value.
     */
    public static String getUniqueId4GuestId(Context context) {
        SharePreference preference = new SharePreference(context);
        String guestId = preference.getStrData("guest_id", null);
        if (TextUtils.isEmpty(guestId)) {
            guestId = String.valueOf(UUID.randomUUID());
            preference.saveData("guest_id", guestId);
        }
        return guestId;
    }

}
