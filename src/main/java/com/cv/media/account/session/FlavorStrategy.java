/*
 * Gathers into one interface every value and switch that differs by flavor: the id and login type,
 * the store database name, the policy and terms addresses, the sub-account list and its selection,
 * the flavor config, and the boolean feature flags.
 */
package com.cv.media.account.session;

import com.cv.media.c.account.flavor.FlavorConfig;
import com.cv.media.c.account.model.AccountInfo;
import com.cv.media.c.account.model.BindingOption;

import java.util.List;

/** What differs between the app's flavors; AccountManager holds the active one. */
public interface FlavorStrategy {
    int getFlavorId();
    String getLoginBType();
    String getStoreDatabaseName();
    List<BindingOption> getSubAccountList();
    void setSubAccountList(List<BindingOption> subAccountList);
    void autoSelectSingleSubAccount(AccountInfo accountInfo);
    String getPrivacyPolicyUrl();
    String getTermsUrl();
    FlavorConfig getFlavorConfig();
    boolean isRetailFlavor();
    boolean isAutoRenewEnabled();
    boolean isDeviceLimitEnabled();
    boolean isMultiDeviceEnabled();
    boolean isCloudEnabled();
    boolean isOfflineSupported();
    boolean isPushEnabled();
    boolean showSubscribeEmail();
    boolean isAccountVerified();
    boolean isPolicyAccepted();
    boolean isGuestFlavor();
}
