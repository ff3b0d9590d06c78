/*
 * Gives AccountManager its settings while the HOT flavor is selected: a fixed flavor id and store
 * database name, fixed feature switches, language-picked relative paths for the privacy and terms
 * pages, and a binding-option list held in memory. It calls back into AccountManager's shared
 * instance both for the login b-type and to select the only sub-account of a freshly loaded
 * account.
 */
package com.cv.media.account.session;

import com.cv.media.c.account.flavor.FlavorConfig;
import com.cv.media.c.account.flavor.FlavorConfigImpl;
import com.cv.media.c.account.model.AccountInfo;
import com.cv.media.c.account.model.BindingOption;
import com.cv.media.c.account.model.SubAccount;
import com.cv.media.c.account.data.AccountRepository;
import com.cv.media.lib.common_utils.helper.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class HotFlavorStrategy implements FlavorStrategy {
  /**
   * Starts as an empty list, not null, so the repository load in getSubAccountList runs only after
   * setSubAccountList(null).
   */
  private List<BindingOption> subAccountList = new ArrayList<>();
  private FlavorConfigImpl flavorConfig;

  @Override
  public int getFlavorId() {
    return 20413;
  }

  @Override
  public String getLoginBType() {
    // Answers from AccountManager's saved login request, so this is "" until a request is saved.
    return AccountManager.getInstance().getLoginBType();
  }

  @Override
  public String getStoreDatabaseName() {
    return "mfc_store_rel.db";
  }

  @Override
  public List<BindingOption> getSubAccountList() {
    // Reloads from the repository only when the list is null; an empty list is returned as is.
    if (subAccountList == null) {
      subAccountList = AccountRepository.getInstance().getBindingOptions();
    }
    return subAccountList;
  }

  @Override
  public void setSubAccountList(List<BindingOption> subAccountList) {
    this.subAccountList = subAccountList;
  }

  @Override
  public void autoSelectSingleSubAccount(AccountInfo accountInfo) {
    // Runs from updateAccountInfo. Only an account with exactly one sub-account gets an automatic
    // selection, which goes through selectSubAccount and may trigger a sync; zero or several leave
    // the selection alone.
    if (accountInfo == null) return;

    List<SubAccount> subAccounts = accountInfo.getSubAccounts();
    if (subAccounts != null && subAccounts.size() == 1) {
      AccountManager.getInstance().selectSubAccount(subAccounts.get(0));
    }
  }

  @Override
  public String getPrivacyPolicyUrl() {
    String language = LocaleHelper.getLanguage();
    // Spanish and Portuguese pages are chosen through StringUtils.equals. Every other case gets the English
    // page, and the path returned is relative.
    if (StringUtils.equals("es", language)) {
      return "/webconfig/hot_box/privacy_policy/es.html";
    } else if (StringUtils.equals("pt", language)) {
      return "/webconfig/hot_box/privacy_policy/pt.html";
    }

    return "/webconfig/hot_box/privacy_policy/en.html";
  }

  @Override
  public String getTermsUrl() {
    // Same language choice as the privacy page: "es" and "pt" get their own pages, anything else
    // gets English.
    String language = LocaleHelper.getLanguage();
    if (StringUtils.equals("es", language)) {
      return "/webconfig/hot_box/terms_and_conditions/es.html";
    } else if (StringUtils.equals("pt", language)) {
      return "/webconfig/hot_box/terms_and_conditions/pt.html";
    }

    return "/webconfig/hot_box/terms_and_conditions/en.html";
  }

  @Override
  public FlavorConfig getFlavorConfig() {
    // Built on the first call and the same object is returned afterwards.
    if (flavorConfig == null) {
      flavorConfig = new FlavorConfigImpl();
    }
    return flavorConfig;
  }

  @Override
  public boolean isRetailFlavor() {
    return false;
  }

  @Override
  public boolean isAutoRenewEnabled() {
    return true;
  }

  @Override
  public boolean isDeviceLimitEnabled() {
    return false;
  }

  @Override
  public boolean isMultiDeviceEnabled() {
    return true;
  }

  @Override
  public boolean isCloudEnabled() {
    return true;
  }

  @Override
  public boolean isOfflineSupported() {
    return false;
  }

  @Override
  public boolean isPushEnabled() {
    return true;
  }

  @Override
  public boolean showSubscribeEmail() {
    return true;
  }

  @Override
  public boolean isAccountVerified() {
    return false;
  }

  @Override
  public boolean isPolicyAccepted() {
    return false;
  }

  @Override
  public boolean isGuestFlavor() {
    return false;
  }
}
