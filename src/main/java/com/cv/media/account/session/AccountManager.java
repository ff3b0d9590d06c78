/*
 * Keeps the app's login session in one shared AccountManager obtained through getInstance;
 * building it reloads the area list, activation state, device id, login type and saved account
 * fields from AppPrefs and SecurePrefs. Most setters write their value straight back to one of
 * those stores so the next start sees it. A login goes through onLoginSuccess, which saves the
 * token and its expiry window, updates the activation state and merges the server's AccountInfo,
 * whose values then win over the cached ids and type. Flavor-specific switches are delegated to
 * the current FlavorStrategy, and logout or clearSession reset the session fields to their empty
 * values.
 */
package com.cv.media.account.session;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.cv.media.c.account.LoginType;
import com.cv.media.c.account.SubAccountSyncHelper;
import com.cv.media.c.account.flavor.FlavorConfig;
import com.cv.media.c.account.flavor.FlavorType;
import com.cv.media.c.account.model.AccountInfo;
import com.cv.media.c.account.model.AccountStatus;
import com.cv.media.c.account.model.AreaInfo;
import com.cv.media.c.account.model.BindingOption;
import com.cv.media.c.account.model.BizInfo;
import com.cv.media.c.account.model.LoginRequest;
import com.cv.media.c.account.model.LoginResponse;
import com.cv.media.c.account.model.SubAccount;
import com.cv.media.c.account.model.SubAccountStatus;
import com.cv.media.c.account.model.SubscriptionInfo;
import com.cv.media.c.account.data.AccountRepository;
import com.cv.media.lib.common_utils.thread.ThreadUtils;
import com.cv.media.lib.common_utils.crypto.CryptoProvider;
import com.cv.media.lib.common_utils.crypto.CryptoUtils;
import com.cv.media.lib.common_utils.time.ServerClock;
import com.cv.media.lib.common_utils.helper.GsonProvider;
import com.cv.media.lib.common_utils.helper.JsonUtils;
import com.cv.media.lib.common_utils.helper.LocaleHelper;
import com.cv.media.lib.common_utils.helper.SingletonHolder;
import com.cv.media.lib.common_utils.helper.TextUtils2;
import com.cv.media.lib.common_utils.utils.storage.FileStorage;
import com.cv.media.lib.common_utils.utils.storage.StorageUtils;
import com.google.gson.reflect.TypeToken;

import base.core.app.common.device.info.DeviceIdHelper;
import base.core.app.common.storage.prefs.AppPrefs;
import base.core.app.common.storage.prefs.SecurePrefs;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class AccountManager {
    /**
     * getInstance hands out whatever this holder's create method built; because the constructor
     * runs loadAllPreferences, creating the instance reads storage.
     */
    private static final SingletonHolder<AccountManager> INSTANCE_HOLDER = new SingletonHolder<AccountManager>() {
        @Override
        protected AccountManager create() {
            return new AccountManager();
        }
    };

    public static AccountManager getInstance() {
        return INSTANCE_HOLDER.get();
    }

    /**
     * Private, so code outside this class reaches the session only through getInstance; all state
     * starts from what storage holds at that moment.
     */
    private AccountManager() {
        loadAllPreferences();
    }

    /**
     * Mfc is the strategy until selectFlavorStrategy replaces it, and every flavor getter below
     * answers from whichever strategy is current at call time.
     */
    private FlavorStrategy flavorStrategy = new MfcFlavorStrategy();
    /**
     * Expiry instant in server-clock milliseconds; at 0, isTokenValid stays false until
     * saveLoginToken or getUserToken computes a real value.
     */
    private long tokenExpireTime = 0;
    private boolean isLoading = false;
    /**
     * When true, getUserToken reloads a stored token without recomputing tokenExpireTime from the
     * stored begin time and lifetime.
     */
    private boolean tokenRefreshed = false;

    private String accessKey;
    private String pendingLoginToken;
    private String userToken;
    private String activationState;

    private LoginResponse loginResponse;

    private LoginType ssoLoginType;
    private String deviceMac;
    private List<AreaInfo> areaList;

    /**
     * Both ids read as -1 when nothing was saved, and clearSession writes -1 again for the account
     * id.
     */
    private long ssoUid;
    private long accountId;
    private String ssoUserKey;

    private String sessionSignature;

    private String cachedPassword;
    private String cachedSecret;

    private AccountInfo accountInfo;

    /**
     * Fallback only: getAccountType prefers the type inside accountInfo whenever that is present.
     */
    private long accountType;

    private SubAccount selectedSubAccount;
    /**
     * Sub-account id remembered before the sub-account list arrives; setSubAccounts consumes it,
     * and -1 means none is pending.
     */
    private long pendingSubAccountId;

    private List<SubAccount> subAccounts = new ArrayList<>();

    private LoginRequest loginRequest;

    private LoginType currentLoginType;

    private AccountStatus accountStatus;

    private String qrScanHost;

    private List<String> pushBrokers;

    private List<SubAccountStatus> bindStatusList = new ArrayList<>();

    private boolean deviceBindPending = false;
    private int fallbackDeviceLimit;
    /**
     * Carries whether the renew icon or recharge button should show, posted by
     * notifyRenewOrRechargeChange and exposed to observers through getLoginStatusLiveData.
     */
    private MutableLiveData<Boolean> loginStatusLiveData = new MutableLiveData<>();

    private SubscriptionInfo subscriptionInfo;

    private boolean userActivated;
    private Boolean accountValid;
    private boolean showBinding;
    private boolean isInitialized = false;
    private boolean isVerified;
    private boolean isRegistering;
    private boolean bindingIdEnabled = false;
    private String loginName;

    /**
     * Raw value from setBindLimit; getBindLimit never reports less than 1.
     */
    private int bindLimit;

    /**
     * Restores session state in a fixed order: area list, activation state, device id, login type,
     * then the account fields and saved login request.
     */
    private void loadAllPreferences() {
        loadAreaList();
        loadActivationState();
        loadDeviceMac();
        loadSsoLoginType();
        init();
        loadAccountPreferences();
    }

    /**
     * 加载区域列表信息
     */
    private void loadAreaList() {
        String areaListJson = AppPrefs.getInstance().getString("area_list_key", "");
        // An empty string is passed to the parser when no list has ever been saved by setAreaList.
        areaList = AccountRepository.getInstance().parseAreaList(areaListJson);
    }

    private void loadSsoLoginType() {
        int loginTypeValue = AppPrefs.getInstance().getInt("sso_login_type", -1);
        // The stored value is the enum ordinal written by setSsoLoginType, so it indexes
        // LoginType.values() directly; reordering the LoginType constants would change what saved
        // values mean. -1 means nothing was saved, and the field stays null.
        if (loginTypeValue != -1) {
            ssoLoginType = LoginType.values()[loginTypeValue];
        }
    }

    private void init() {

    }

    /**
     * 加载账户相关偏好设置
     */
    private void loadAccountPreferences() {
        // Account status is not persisted; each start begins with this fresh value until
        // setAccountStatus replaces it.
        accountStatus = new AccountStatus(false, false, null);
        accountType = AppPrefs.getInstance().getLong("sso_account_type", -1);
        // Restores the selection that selectSubAccount saved as JSON; the pending id is restored
        // separately from the key that setPendingSubAccountId writes.
        selectedSubAccount = JsonUtils.fromJson(AppPrefs.getInstance().getString("acct_sub_select", ""),
                SubAccount.class);
        pendingSubAccountId = AppPrefs.getInstance().getLong("acct_sub_id", -1);
        ssoUid = AppPrefs.getInstance().getLong("sso_uid", -1);
        userActivated = AppPrefs.getInstance().getBoolean("user_activation_flag", false);
        accountValid = AppPrefs.getInstance().getBoolean("acct_valid_flag", false);
        showBinding = AppPrefs.getInstance().getBoolean("is_show_binding", false);
        ssoUserKey = AppPrefs.getInstance().getString("sso_user_key", "");
        qrScanHost = AppPrefs.getInstance().getString("qr_scan_host_key", "");
        // The built-in single-broker list is used until setPushBrokers stores a non-empty list.
        String brokersJson = AppPrefs.getInstance().getString("push_brokers_key",
                "[\"tcp://push-broker.example:18888\"]");
        pushBrokers = JsonUtils.fromJson(brokersJson, new TypeToken<List<String>>() {
        }.getType());
        // The account id, access key and login request come from SecurePrefs rather than AppPrefs,
        // matching where setAccountId, setAccessKey and saveLoginRequest write them.
        accountId = SecurePrefs.getInstance().getLong("sso_accountid", -1);
        accessKey = SecurePrefs.getInstance().getString("access_key", "");
        loginRequest = JsonUtils.fromJson(SecurePrefs.getInstance().getString("login_request_key", ""),
                LoginRequest.class);
    }

    /**
     * 加载激活状态设置
     */
    private void loadActivationState() {
        activationState = AppPrefs.getInstance().getString("user_activation_st", "");
        // With nothing stored, initialisation runs on a background thread via
        // ThreadUtils.runAsync, so activationState is written from that thread after the
        // constructor has returned.
        if (TextUtils.isEmpty(activationState)) {
            ThreadUtils.runAsync(this::initActivationState);
        }
    }

    /**
     * 加载设备MAC地址
     */
    private void loadDeviceMac() {
        // The live device id wins. When it is empty, the last saved id is used. When it differs
        // from the saved one, it is saved so later empty reads can fall back to it.
        deviceMac = DeviceIdHelper.getInstance().getDeviceId();
        String lastDeviceMac = AppPrefs.getInstance().getString("device_mac", "");
        if (TextUtils.isEmpty(deviceMac)) {
            deviceMac = lastDeviceMac;
        } else if (!TextUtils.isEmpty(deviceMac) && !deviceMac.equals(lastDeviceMac)) {
            AppPrefs.getInstance().putString("device_mac", deviceMac);
        }
    }

    /**
     * Only the password is removed; the account name and other request fields stay, and re-saving
     * also removes the password from SecurePrefs. With no saved request nothing happens.
     */
    private void clearLoginRequest() {
        if (loginRequest != null) {
            loginRequest.setPassword(null);
            saveLoginRequest(loginRequest);
        }
    }

    private void initActivationState() {
        activationState = generateInitialActivationState();
    }

    private String generateInitialActivationState() {
        return "";
    }

    /**
     * 账目到期时间
     *
     * @param dateFormat 日期格式 "dd/MM/yyyy"
     */
    @SuppressLint("SimpleDateFormat")
    public String formatServiceExpiry(String dateFormat) {
        // Returns "--" until account info is loaded; otherwise the service expiry date is
        // formatted with the caller's pattern, such as "dd/MM/yyyy" used by getExpiryDateString.
        if (accountInfo == null)
            return "--";
        else
            return new SimpleDateFormat(dateFormat).format(accountInfo.getServiceExpiredDate());
    }

    /**
     * Posts whether the renew icon or recharge button should show, only when that changes.
     */
    private void notifyRenewOrRechargeChange(AccountInfo accountInfo) {
        // Losing account info always posts false, whatever was shown before.
        if (accountInfo == null) {
            loginStatusLiveData.postValue(false);
            return;
        }

        // Compares the incoming flags with the still-current field, so this must run before
        // updateAccountInfo replaces it. Example: old renew=false, recharge=false and new
        // renew=true posts true; if both flags match the old ones nothing is posted.
        if (this.accountInfo == null
                || this.accountInfo.canShowRenewIcon() != accountInfo.canShowRenewIcon()
                || this.accountInfo.canShowRechargeBtn() != accountInfo.canShowRechargeBtn()) {
            loginStatusLiveData.postValue(accountInfo.canShowRechargeBtn() || accountInfo.canShowRenewIcon());
        }
    }

    /**
     * Removing the sub-account that is currently selected moves the selection to the master
     * sub-account, if the list has one.
     */
    public void removeSubAccount(SubAccount subAccount) {
        subAccounts.remove(subAccount);
        if (subAccount.getSubAccountId() == getSelectedSubAccountId()) {
            selectMasterSubAccount();
        }
    }

    /**
     * The change check runs before the field is overwritten. The new selection is saved as JSON,
     * and sync is requested only when the id actually changed. Passing null clears the selection
     * without a sync.
     */
    public void selectSubAccount(SubAccount subAccount) {
        boolean accountChanged = isSubAccountChanged(subAccount);
        this.selectedSubAccount = subAccount;
        AppPrefs.getInstance().putString("acct_sub_select", GsonProvider.get().toJson(subAccount));

        syncSubAccountBinding(accountChanged);
    }

    public SubAccount getSelectedSubAccount() {
        return selectedSubAccount;
    }

    /**
     * The selected sub-account's id takes precedence; otherwise the pending id, which is -1 when
     * nothing is pending.
     */
    public long getSelectedSubAccountId() {
        if (selectedSubAccount != null) {
            return selectedSubAccount.getSubAccountId();
        }
        return pendingSubAccountId;
    }

    public void setPendingSubAccountId(long pendingSubAccountId) {
        this.pendingSubAccountId = pendingSubAccountId;
        AppPrefs.getInstance().putLong("acct_sub_id", pendingSubAccountId);
    }

    public String getSubAccountName() {
        if (selectedSubAccount != null) {
            return selectedSubAccount.getSubAccountName();
        }
        return "";
    }

    private boolean isSubAccountChanged(SubAccount newSubAccount) {
        if (newSubAccount == null) {
            return false;
        }
        // True when nothing was selected yet or the ids differ; ids are compared with equals, not
        // reference identity.
        return selectedSubAccount == null || !newSubAccount.getSubAccountId().equals(selectedSubAccount.getSubAccountId());
    }

    private void syncSubAccountBinding(boolean needSync) {
        if (needSync) {
            SubAccountSyncHelper.getInstance().syncSubAccount(selectedSubAccount.getSubAccountId());
        }
    }

    /**
     * Selects the first master in list order; an empty or null list, or one without a master,
     * leaves the selection unchanged.
     */
    public void selectMasterSubAccount() {
        if (subAccounts == null || subAccounts.size() == 0) {
            return;
        }
        for (SubAccount subAccount : subAccounts) {
            if (subAccount.isMaster()) {
                selectSubAccount(subAccount);
                return;
            }
        }
    }

    /**
     * A pending id is used up here whether or not it matched. Example: pending 42 with a list
     * lacking 42 changes no selection, yet the pending id becomes -1 in memory and storage. A null
     * list leaves the pending id in place.
     */
    public void setSubAccounts(List<SubAccount> subAccounts) {
        this.subAccounts = subAccounts;
        if (pendingSubAccountId > 0 && subAccounts != null) {
            for (SubAccount subAccount : subAccounts) {
                if (subAccount.getSubAccountId() == pendingSubAccountId) {
                    selectSubAccount(subAccount);
                    break;
                }
            }
            pendingSubAccountId = -1;
            AppPrefs.getInstance().putLong("acct_sub_id", -1);
        }
    }

    public List<SubAccount> getSubAccounts() {
        return subAccounts;
    }

    public LoginRequest getLoginRequest() {
        return loginRequest;
    }

    /**
     * Saved as JSON in SecurePrefs, password included until clearLoginRequest removes it.
     */
    public void saveLoginRequest(LoginRequest loginRequest) {
        this.loginRequest = loginRequest;
        SecurePrefs.getInstance().putString("login_request_key", GsonProvider.get().toJson(loginRequest));
    }

    public String getLoginBType() {
        return loginRequest == null ? "" : loginRequest.getbType();
    }

    public boolean isMD5PasswordLogin() {
        return loginRequest == null ? false : loginRequest.isMD5Password();
    }

    public String getLoginPassword() {
        return loginRequest == null ? "" : loginRequest.getPassword();
    }

    public String getAccountFromRequest() {
        return loginRequest == null ? "" : loginRequest.getAccount();
    }

    public String getQrScanHost() {
        return qrScanHost;
    }

    public void setQrScanHost(String qrScanHost) {
        // Empty or unchanged hosts are ignored, so storage is written only on a real change.
        if (!TextUtils.isEmpty(qrScanHost) && !qrScanHost.equals(this.qrScanHost)) {
            this.qrScanHost = qrScanHost;
            AppPrefs.getInstance().putString("qr_scan_host_key", qrScanHost);
        }
    }

    public void setPushBrokers(List<String> pushBrokers) {
        // A null or empty list is ignored and the previous brokers, or the built-in default, stay
        // in use.
        if (pushBrokers != null && !pushBrokers.isEmpty()) {
            this.pushBrokers = pushBrokers;
            AppPrefs.getInstance().putString("push_brokers_key", GsonProvider.get().toJson(pushBrokers));
        }
    }

    public List<String> getPushBrokers() {
        return pushBrokers;
    }

    public boolean isPushEnabled() {
        return flavorStrategy.isPushEnabled();
    }

    /**
     * KID, MFC and HOT map to their strategies, and any other type falls back to Mfc. A strategy
     * object is replaced, so state such as a strategy's binding list does not carry over.
     */
    public void selectFlavorStrategy(FlavorType flavorType) {
        switch (flavorType) {
            case KID:
                flavorStrategy = new KidFlavorStrategy();
                break;
            case MFC:
                flavorStrategy = new MfcFlavorStrategy();
                break;
            case HOT:
                flavorStrategy = new HotFlavorStrategy();
                break;
            default:
                flavorStrategy = new MfcFlavorStrategy();
                break;
        }
    }

    public int getFlavorId() {
        return flavorStrategy.getFlavorId();
    }

    public FlavorConfig getFlavorConfig() {
        return flavorStrategy.getFlavorConfig();
    }

    public String getPrivacyPolicyUrl() {
        return flavorStrategy.getPrivacyPolicyUrl();
    }

    public String getTermsUrl() {
        return flavorStrategy.getTermsUrl();
    }

    public boolean isAutoRenewEnabled() {
        return flavorStrategy.isAutoRenewEnabled();
    }

    public String getStoreDatabaseName() {
        return flavorStrategy.getStoreDatabaseName();
    }

    public String getFlavorLoginType() {
        return flavorStrategy.getLoginBType();
    }

    /**
     * Based on the persisted ssoLoginType, not on currentLoginType set by setLoginType.
     */
    public boolean isCardLogin() {
        return getLoginType() == LoginType.CARD_LOGIN;
    }

    public boolean isDeviceLogin() {
        // Both DID_LOGIN and DEVICE_LOGIN count as device logins.
        return getLoginType() == LoginType.DID_LOGIN || getLoginType() == LoginType.DEVICE_LOGIN;
    }

    public boolean isCloudEnabled() {
        return flavorStrategy.isCloudEnabled();
    }

    public boolean showSubscribeEmail() {
        return flavorStrategy.showSubscribeEmail();
    }

    public boolean isOfflineSupported() {
        return flavorStrategy.isOfflineSupported();
    }

    public boolean isDeviceLimitEnabled() {
        return flavorStrategy.isDeviceLimitEnabled();
    }

    public boolean isGuestFlavor() {
        return flavorStrategy.isGuestFlavor();
    }

    public boolean isPolicyAccepted() {
        return flavorStrategy.isPolicyAccepted();
    }

    public Boolean isAccountVerified() {
        return flavorStrategy.isAccountVerified();
    }

    public boolean isMultiDeviceEnabled() {
        return flavorStrategy.isMultiDeviceEnabled();
    }

    public boolean isRetailFlavor() {
        return flavorStrategy.isRetailFlavor();
    }

    /**
     * Clamps to at least 1: a limit of 0 or -3 reports 1, while 4 reports 4.
     */
    public int getBindLimit() {
        if (bindLimit <= 1) {
            return 1;
        }
        return bindLimit;
    }

    public void setBindLimit(int bindLimit) {
        this.bindLimit = bindLimit;
    }

    /**
     * Prefers the id in the loaded account info and uses the stored id only while none is loaded.
     */
    public long getAccountId() {
        return accountInfo != null ? accountInfo.getAccountId() : accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
        SecurePrefs.getInstance().putLong("sso_accountid", accountId);
    }

    public long getSsoUid() {
        return ssoUid;
    }

    public void setSsoUid(long ssoUid) {
        this.ssoUid = ssoUid;
        AppPrefs.getInstance().putLong("sso_uid", ssoUid);
    }

    public String getSsoUserKey() {
        return ssoUserKey;
    }

    public void setSsoUserKey(String ssoUserKey) {
        this.ssoUserKey = ssoUserKey;
        AppPrefs.getInstance().putString("sso_user_key", ssoUserKey);
    }

    public LoginResponse getLoginResponse() {
        return loginResponse;
    }

    /**
     * A null response is ignored. Otherwise the token and expiry are saved first, then the
     * activation state (persisted in the background if changed), then the account info. The server
     * clock is set last, so updateTokenExpiry still reads the clock from before this response.
     */
    public void onLoginSuccess(LoginResponse response) {
        if (response == null) {
            return;
        }

        loginResponse = response;
        saveLoginToken(response);
        setActivationState(loginResponse.getSt());
        updateAccountInfo(response.getUserInfo());
        ServerClock.getInstance().setServerTime(loginResponse.getServerTimeMS());
    }

    /**
     * Marks the session valid in storage and sets the in-memory loading flag.
     */
    public void onLoginComplete() {
        setAccountValid(true);
        setLoading(true);
    }

    /**
     * Pads short uids with leading zeros to eight characters: 12345 becomes "00012345", while a
     * uid of eight or more digits is returned unchanged.
     */
    public String getFormattedUid() {
        String uidStr = String.valueOf(ssoUid);
        if (uidStr.length() < 8) {
            uidStr = TextUtils2.padLeft(uidStr, 8, '0');
        }
        return uidStr;
    }

    public long getAccountType() {
        if (accountInfo != null) {
            return accountInfo.getAccountType();
        }
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
        AppPrefs.getInstance().putLong("sso_account_type", accountType);
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
        SecurePrefs.getInstance().putString("access_key", accessKey);
    }

    /**
     * Expired only when the account info reports expire status 1; with no info loaded the account
     * is not treated as expired.
     */
    public boolean isAccountExpired() {
        if (accountInfo == null) {
            return false;
        } else {
            return accountInfo.checkAccountExpireStatus() == 1;
        }
    }

    /**
     * Tips count as hidden only when the display status is 0; with no info loaded they are not
     * hidden.
     */
    public boolean isTipsHidden() {
        if (accountInfo == null) {
            return false;
        } else {
            return accountInfo.checkTipsDisplayStatus() == 0 ? true : false;
        }
    }

    public boolean hasMultipleLoginMethods() {
        return accountInfo != null && accountInfo.getLoginMethods() != null && accountInfo.getLoginMethods().size() > 1;
    }

    /**
     * Returns the first biz whose type matches, or null when info or its biz list is missing or
     * nothing matches.
     */
    public BizInfo findBizByType(int type) {
        if (accountInfo != null && accountInfo.getBizs() != null) {
            if (accountInfo.getBizs().isEmpty()) return null;
            for (BizInfo bizInfo : accountInfo.getBizs()) {
                if (bizInfo.getBizType() == type) {
                    return bizInfo;
                }
            }
        }
        return null;
    }

    public int getBizTypeOrDefault(int defaultType) {
        BizInfo bizInfo = findBizByType(defaultType);
        return bizInfo == null ? 0 : bizInfo.getBizType();
    }

    /**
     * 获取有效期
     */
    public String getExpiryDateString() {
        return formatServiceExpiry("dd/MM/yyyy");
    }

    /**
     * 订阅邮件
     */
    public String getSubscribeEmail() {
        return accountInfo == null ? null : accountInfo.getSubscribeEmail();
    }

    /**
     * The plan map is keyed by language code. The current language's entry is used when non-empty;
     * otherwise the "en" entry, which may itself be null. Example: language "fr" with only "en"
     * and "es" keys returns the "en" name.
     */
    public String getPlanName() {
        if (accountInfo == null || accountInfo.getPlan() == null) {
            return "";
        } else {
            Map<String, String> planMap = accountInfo.getPlan();
            String plan = planMap.get(LocaleHelper.getLanguage());
            return TextUtils.isEmpty(plan) ? planMap.get("en") : plan;
        }
    }

    /**
     * Returns 0 while binding ids are disabled, and also when no account info is loaded.
     */
    public long getBindingIdIfEnabled() {
        return bindingIdEnabled ? getShowBindingId() : 0;
    }

    public void setBindingIdEnabled(boolean bindingIdEnabled) {
        this.bindingIdEnabled = bindingIdEnabled;
    }

    public long getShowBindingId() {
        return accountInfo == null ? 0 : accountInfo.showBindingId();
    }

    /**
     * The password is removed from the saved request before the session fields are reset, so a
     * later login cannot reuse it from storage.
     */
    public void logout() {
        clearLoginRequest();
        clearSession();
    }

    /**
     * accountInfo is cleared first, so the id and type getters fall back to the stored values,
     * which are then set to -1. selectSubAccount(null) clears the selection without a sync, and
     * setSubAccounts(null) leaves any pending id in place. The token fields are not touched here.
     */
    public void clearSession() {
        accountInfo = null;
        setAccountValid(false);
        setLoading(false);
        setAccountId(-1);
        setAccountType(-1);
        selectSubAccount(null);
        setSubAccounts(null);
    }

    // Expiry is 90% of the token lifetime, counted from the later of the given start and now.
    private void updateTokenExpiry(long currentTimeMS, long expireTimeMS) {
        long now = ServerClock.getInstance().currentTimeMillis();
        // Example: start 1,000,000, server now 1,000,500 and lifetime 100,000 give 1,000,500 +
        // 90,000 = 1,090,500. The 0.9 factor is applied in float before the cast to long drops any
        // fraction.
        tokenExpireTime = (now < currentTimeMS ? currentTimeMS : now) + (long) (expireTimeMS * 0.9F);
    }

    /**
     * The begin time and lifetime are stored next to the token so getUserToken can rebuild the
     * expiry after a restart; the in-memory expiry is computed immediately as well.
     */
    public void saveLoginToken(LoginResponse response) {
        userToken = response.getToken();
        AppPrefs.getInstance().putString("user_token", userToken);
        AppPrefs.getInstance().putLong("user_token_begin_time", response.getServerTimeMS());
        AppPrefs.getInstance().putLong("user_token_expire_time", response.getExpireMS());
        updateTokenExpiry(response.getServerTimeMS(), response.getExpireMS());
    }

    /**
     * Reloads from storage only when the field is empty. A found token rebuilds the expiry from
     * the stored begin time (device time if missing) and lifetime (0 if missing), unless a refresh
     * already set the expiry.
     */
    public String getUserToken() {
        if (TextUtils.isEmpty(userToken)) {
            userToken = AppPrefs.getInstance().getString("user_token", "");
            if (!TextUtils.isEmpty(userToken)) {
                long loginTimeMS = AppPrefs.getInstance().getLong("user_token_begin_time", System.currentTimeMillis());
                long expireTimeMS = AppPrefs.getInstance().getLong("user_token_expire_time", 0);
                if (!isTokenRefreshed()) {
                    updateTokenExpiry(loginTimeMS, expireTimeMS);
                }
            }
        }
        return userToken;
    }

    /**
     * Valid while the computed expiry is not earlier than server time; it stays false at the
     * initial 0.
     */
    public boolean isTokenValid() {
        return tokenExpireTime >= ServerClock.getInstance().currentTimeMillis();
    }

    /**
     * Null input is ignored, so the previous info stays. The change notification must run before
     * the field is replaced. A user status other than 2 clears the activated flag, while status 2
     * leaves it as it was. The uid, account id and type are copied into storage so they survive
     * without account info. The binding flag is only ever raised here, never lowered.
     */
    public void updateAccountInfo(AccountInfo accountInfo) {
        if (accountInfo == null) {
            return;
        }
        notifyRenewOrRechargeChange(accountInfo);
        this.accountInfo = accountInfo;
        if (this.accountInfo.getUserStatus() != 2) {
            setUserActivated(false);
        }
        setSsoUid(this.accountInfo.getUid());
        setAccountId(this.accountInfo.getAccountId());
        setAccountType(this.accountInfo.getAccountType());
        flavorStrategy.autoSelectSingleSubAccount(this.accountInfo);
        if (this.accountInfo.canShowBindDialog()) {
            setShowBinding(this.accountInfo.canShowBindDialog());
        }
    }

    public void setBindingOptions(List<BindingOption> bindingOptions) {
        flavorStrategy.setSubAccountList(bindingOptions);
    }

    public List<BindingOption> getFlavorSubAccountList() {
        return flavorStrategy.getSubAccountList();
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public SubscriptionInfo getSubscriptionInfo() {
        return subscriptionInfo;
    }

    /**
     * Prefers the real account name from account info; otherwise falls back to the account in the
     * saved login request, or "" when there is none.
     */
    public String getDisplayAccountName() {
        return (accountInfo == null || TextUtils.isEmpty(accountInfo.getRealAccountName())) ? getAccountFromRequest() :
                accountInfo.getRealAccountName();
    }

    public boolean isUserActivated() {
        return userActivated;
    }

    public void setUserActivated(boolean flag) {
        this.userActivated = flag;
        AppPrefs.getInstance().putBoolean("user_activation_flag", flag);
    }

    public boolean isDeviceBindPending() {
        return deviceBindPending;
    }

    public void setDeviceBindPending(boolean flag) {
        this.deviceBindPending = flag;
    }

    public void setDeviceLimit(int limit) {
        this.fallbackDeviceLimit = limit;
    }

    /**
     * Prefers the limit in account info and uses the value from setDeviceLimit only while none is
     * loaded.
     */
    public int getDeviceLimitOrDefault() {
        return accountInfo != null ? accountInfo.getDeviceLimit() : fallbackDeviceLimit;
    }

    public void setLoginName(String name) {
        this.loginName = name;
    }

    public String getLoginName() {
        return loginName;
    }

    /**
     * The live data object itself is returned, so callers can observe it and also post to it.
     */
    public MutableLiveData<Boolean> getLoginStatusLiveData() {
        return loginStatusLiveData;
    }

    public Boolean getAccountValid() {
        return accountValid;
    }

    public void setAccountValid(Boolean valid) {
        this.accountValid = valid;
        // Persisted, so loadAccountPreferences restores the last value on the next start.
        AppPrefs.getInstance().putBoolean("acct_valid_flag", valid);
    }

    public boolean isLoadingState() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        this.isLoading = loading;
    }

    public AccountStatus getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(AccountStatus status) {
        this.accountStatus = status;
    }

    public void setSsoLoginType(LoginType loginType) {
        this.ssoLoginType = loginType;
        // The ordinal is what loadSsoLoginType later uses to index LoginType.values().
        AppPrefs.getInstance().putInt("sso_login_type", loginType.ordinal());
    }

    public LoginType getLoginType() {
        return ssoLoginType;
    }

    /**
     * Memory-only and separate from ssoLoginType; isCardLogin and isDeviceLogin do not read it.
     */
    public LoginType getCurrentLoginType() {
        return currentLoginType;
    }

    public void setLoginType(LoginType loginType) {
        this.currentLoginType = loginType;
    }

    /**
     * The cached password and secret live only in memory and are never written to storage by this
     * class.
     */
    public String getCachedPassword() {
        return cachedPassword;
    }

    public void setCachedPassword(String cachedPassword) {
        this.cachedPassword = cachedPassword;
    }

    public String getCachedSecret() {
        return cachedSecret;
    }

    public void setCachedSecret(String cachedSecret) {
        this.cachedSecret = cachedSecret;
    }

    public void setRegistering(boolean registering) {
        this.isRegistering = registering;
    }

    public boolean isRegisteringState() {
        return isRegistering;
    }

    public String getPendingLoginToken() {
        return pendingLoginToken;
    }

    public void setPendingLoginToken(String pendingLoginToken) {
        this.pendingLoginToken = pendingLoginToken;
    }

    public boolean isVerifiedState() {
        return isVerified;
    }

    public void setVerified(boolean verified) {
        isVerified = verified;
    }

    /**
     * Never returns null; a missing signature reads as "".
     */
    public String getSessionSignature() {
        return sessionSignature == null ? "" : sessionSignature;
    }

    public void setSessionSignature(String sig) {
        this.sessionSignature = sig;
    }

    public List<SubAccountStatus> getBindStatusList() {
        return bindStatusList;
    }

    public void setBindStatusList(List<SubAccountStatus> statusList) {
        this.bindStatusList = statusList;
    }

    public void setAreaList(List<AreaInfo> areas) {
        // Storage and the list that getAreaList returns are both updated.
        if (areas != null && areas.size() > 0) {
            areaList = areas;
            AppPrefs.getInstance().putString("area_list_key", GsonProvider.get().toJson(areas));
        }
    }

    public List<AreaInfo> getAreaList() {
        return areaList;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public int getBindActiveDays() {
        return accountInfo == null ? 0 : accountInfo.getBindActiveDays();
    }

    /**
     * Reports the stored flag only for card or device logins; any other login type reads false
     * even if true was stored.
     */
    public boolean isBindingShown() {
        return isCardLogin() || isDeviceLogin() ? showBinding : false;
    }

    /**
     * True is accepted only when the persisted login type is card or device, so setSsoLoginType
     * must run before updateAccountInfo for a bind dialog flag to stick. False is always accepted
     * and persisted.
     */
    public void setShowBinding(boolean showBinding) {
        if (showBinding) {
            if (isCardLogin() || isDeviceLogin()) {
                this.showBinding = showBinding;
                AppPrefs.getInstance().putBoolean("is_show_binding", showBinding);
            }
        } else {
            this.showBinding = showBinding;
            AppPrefs.getInstance().putBoolean("is_show_binding", showBinding);
        }
    }

    public boolean isTokenRefreshed() {
        return tokenRefreshed;
    }

    public void setTokenRefreshed(boolean tokenRefreshed) {
        this.tokenRefreshed = tokenRefreshed;
    }

    public String getActivationState() {
        return activationState;
    }

    /**
     * Empty values and repeats of the current value are ignored. The field changes at once, while
     * the AppPrefs write and the file write happen on a background thread.
     */
    public void setActivationState(String activationState) {
        if (TextUtils.isEmpty(activationState) || activationState.equals(this.activationState)) {
            return;
        }
        this.activationState = activationState;
        ThreadUtils.runAsync(() -> persistActivationState(activationState));
    }

    /**
     * Failures are printed and swallowed. The AppPrefs value is written before the file, so a
     * failing file write still leaves the new state in preferences and in memory.
     */
    private void persistActivationState(String activationState) {
        try {
            AppPrefs.getInstance().putString("user_activation_st", activationState);
            saveSessionTokenToFile(activationState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Produces plain JSON holding the device id, the device's current time in milliseconds and the
     * given state; encryption is applied afterwards by saveSessionTokenToFile.
     */
    public String buildEncryptedPayload(String st) {
        Map<String, String> payload = new HashMap<>();
        payload.put("mac", DeviceIdHelper.getInstance().getDeviceId());
        payload.put("date", String.valueOf(System.currentTimeMillis()));
        payload.put("st", st);
        return GsonProvider.get().toJson(payload);
    }

    /**
     * mkdir creates only the last directory level. The JSON payload is encrypted with the key from
     * CryptoProvider and written to a file named "st" in the app directory. Every listed exception
     * goes to the caller, and persistActivationState catches them.
     */
    public void saveSessionTokenToFile(String activationState) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        File rootDir = new File(StorageUtils.getAppDir());
        if (!rootDir.exists()) {
            rootDir.mkdir();
        }
        File stFile = new File(rootDir, "st");
        String payloadJson = buildEncryptedPayload(activationState);
        FileStorage.write(stFile, CryptoUtils.encrypt(payloadJson, CryptoProvider.getInstance().getKey()));
    }
}
