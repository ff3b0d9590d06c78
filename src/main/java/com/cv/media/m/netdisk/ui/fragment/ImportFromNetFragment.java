/*
 * Turns what the user types into a web address and shows it in an embedded web view, which takes
 * the place of the search header and the hot-key list while it is open. initData must create the
 * web view before anything else, because initWebView also installs every listener on the search
 * field. A back press from the web view or the search field returns to the hot-key screen. Pages
 * the web view downloads go to the view model. The view model's LiveData drive the progress bar,
 * toasts and loading dialog, and, when the host is AddCloudAccountActivity, the account display
 * and the password prompt.
 */
package com.cv.media.m.netdisk.ui.fragment;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.DownloadListener;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cv.media.base.log.AppLogger;
import com.base.lib.common.widget.loading.LoadingDialog;
import com.base.lib.common.widget.toast.ToastUtils;
import com.base.lib.data.model.account.CloudAccount;
import com.cv.media.c.account.model.AccountInfo;
import com.cv.media.c.dao.hotkey.entity.HotKeyEntry;
import com.cv.media.c.interfaces.service.account.IAccountSerivce;
import com.cv.media.c.server.model.ModuleConfig;
import com.cv.media.lib.common_utils.display.DisplayUtil;
import com.cv.media.lib.common_utils.provider.AppContext;
import com.cv.media.lib.mvx.mvvm.MVVMBaseFragment;
import com.cv.media.m.netdisk.R;
import com.cv.media.m.netdisk.databinding.NetImportBinding;
import com.cv.media.m.netdisk.model.CloudFileItem;
import com.cv.media.m.netdisk.report.ReportHelper;
import com.cv.media.m.netdisk.ui.activity.AddCloudAccountActivity;
import com.cv.media.m.netdisk.ui.vm.CloudImportNetModel;
import com.cv.media.m.netdisk.utils.KeyboardUtils;
import com.cv.media.m.netdisk.utils.StringUtils;
import com.cv.media.m.netdisk.view.EditTextSpc;
import com.cv.media.m.netdisk.view.HotKeyClickListener;
import com.cv.media.m.netdisk.view.ImportWebView;
import com.guide.layer.lib.core.GuideCallback;
import com.guide.layer.lib.core.GuideManager;
import com.guide.layer.lib.core.GuidePosition;

import java.util.List;

public class ImportFromNetFragment extends MVVMBaseFragment<CloudImportNetModel, NetImportBinding> {

  /**
   * Created and added to webContainer by initWebView and removed and nulled in onDestroyView. It
   * stays null if creation threw, so every use outside initWebView's own setup checks it first.
   */
  private ImportWebView webView;
  /**
   * Set at construction, so the load time reported in setUserVisibleHint counts everything from
   * construction onwards, not only view setup.
   */
  private long startTime;

  public ImportFromNetFragment() {
    super();
    startTime = System.currentTimeMillis();
    Log.d("dataReporting", "------>startTime_fromNetFrag = " + startTime);
  }

  /**
   * Switches between two exclusive states. With true, only webContainer is visible. With false,
   * the search header, hot-key title and hot-key list come back and the web container hides.
   */
  private void showWebView(boolean isShow) {
    if (isShow) {
      mDataBinding.flexLayout.setVisibility(View.GONE);
      mDataBinding.hotKeyTitle.setVisibility(View.GONE);

      mDataBinding.webContainer.setVisibility(View.VISIBLE);

      mDataBinding.searchHeader.setVisibility(View.GONE);
    } else {
      mDataBinding.webContainer.setVisibility(View.GONE);

      mDataBinding.searchHeader.setVisibility(View.VISIBLE);

      mDataBinding.hotKeyTitle.setVisibility(View.VISIBLE);
      mDataBinding.flexLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The fragment is the lifecycle owner for every observer here, and initData calls this once
   * after the web view is set up.
   */
  private void observeViewModel() {
    mViewModel.hotKeys.observe(
        this,
        new Observer<List<HotKeyEntry>>() {
          @Override
          public void onChanged(List<HotKeyEntry> hotKeyEntries) {
            showHotKeys(hotKeyEntries);
          }
        });

    mViewModel.accountInfo.observe(
        this,
        new Observer<AccountInfo>() {
          @Override
          public void onChanged(AccountInfo info) {
            if (getActivity() instanceof AddCloudAccountActivity) {
              ((AddCloudAccountActivity) getActivity()).showAccountInfo(info);
            }
          }
        });

    mViewModel.progress.observe(
        this,
        new Observer<Integer>() {
          @Override
          public void onChanged(Integer progress) {
            // A negative value leaves the bar untouched, 0 to 99 shows it at that value, and 100
            // or more sets it and then hides it; for example 40 shows 40%, and 100 ends with the
            // bar invisible.
            if (progress >= 0) {
              mDataBinding.progressBar.setVisibility(View.VISIBLE);
              mDataBinding.progressBar.setProgress(progress);
            }
            if (progress >= 100) {
              mDataBinding.progressBar.setVisibility(View.INVISIBLE);
            }
          }
        });

    // show messages on UI
    mViewModel.getMessage().observe(
        this,
        new Observer<String>() {
          @Override
          public void onChanged(String msg) {
            ToastUtils.show(getContext(), msg);
          }
        });

    // show wait dialog on UI
    mViewModel
        .getLoading()
        .observe(
            this,
            new Observer<Boolean>() {
              @Override
              public void onChanged(@Nullable Boolean showWait) {
                if (showWait) {
                  LoadingDialog.show(getContext());
                } else {
                  LoadingDialog.dismiss();
                }
              }
            });

    mViewModel.accounts.observe(
        this,
        new Observer<List<CloudAccount>>() {
          @Override
          public void onChanged(List<CloudAccount> list) {
            if (getActivity() instanceof AddCloudAccountActivity) {
              ((AddCloudAccountActivity) getActivity()).showAccounts(list);
            }
          }
        });

    // Sent when an item needs a password. The host activity collects the password and the import
    // is retried with it. If the host is not AddCloudAccountActivity, no prompt appears and
    // nothing is imported.
    mViewModel.needPassword.observe(
        this,
        new Observer<CloudFileItem>() {
          @Override
          public void onChanged(CloudFileItem item) {
            if (getActivity() instanceof AddCloudAccountActivity) {
              ((AddCloudAccountActivity) getActivity())
                  .showPasswordDialog(
                      item,
                      new AddCloudAccountActivity.AccountSelectListener() {
                        @Override
                        public void onConfirm(CloudFileItem item, String password) {
                          mViewModel.importFile(item, password);
                        }
                      });
            }
          }
        });
  }

  private void searchOrOpen(@NonNull String keyword) {
    String url = keyword.trim();

    // Whitespace-only input reaches this point, because doSearch checks only the untrimmed text.
    if (TextUtils.isEmpty(url)) {
      ToastUtils.show(getContext(), getString(R.string.cloud_url_is_invalid));
      return;
    }

    // This branch is empty on purpose, so a full URL passes through unchanged.
    if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
      // already a full URL
    } else if (url.toLowerCase().startsWith("www.") || url.contains(".") || url.contains("/")) {
      url = StringUtils.concat("https://", url);
    } else {
      url = StringUtils.concat("http://www.google.com.hk/search?q=", url);
    }

    loadUrl(url);
  }

  /**
   * Empty text shows an error toast with an icon and stops here. All other text, including text
   * that is only spaces, goes on to searchOrOpen.
   */
  private void doSearch() {
    // 获取关键字
    String keyword = mDataBinding.etSearch.getText().toString();
    if (TextUtils.isEmpty(keyword)) {
      ToastUtils.showWithIcon(
          getContext(), getString(R.string.cloud_search_hint_keyword), R.drawable.toast_err);
      return;
    }

    searchOrOpen(keyword);
  }

  /**
   * Shows a guide layer anchored to the search field. On "next" it focuses the field and reads the
   * guide action from the "CLOUD" module config. An empty or missing action does nothing, "CLOSE"
   * in any case opens the home route, and any other value is searched as a keyword.
   */
  public void showGuide() {
    final GuideManager.GuideItem guide =
        new GuideManager.GuideItem(
            getActivity(),
            mDataBinding.etSearch,
            R.layout.cloud_guide_3,
            Color.parseColor("#FFFFFF"),
            R.id.next_1,
            true,
            "",
            0,
            new GuideCallback() {
              @Override
              public void onNext() {
                mDataBinding.etSearch.requestFocus();
                ModuleConfig account =
                    ARouter.getInstance()
                        .navigation(IAccountSerivce.class)
                        .getModuleConfigs()
                        .find("CLOUD");
                final String nextAction = account == null ? null : account.getGuideLayerAction();
                Log.d("dataReporting", "------>action = " + nextAction);
                if (TextUtils.isEmpty(nextAction)) return;
                if ("CLOSE".equalsIgnoreCase(nextAction)) {
                  ARouter.getInstance().build("/home/home").navigation();
                } else {
                  searchKeyword(nextAction);
                }
              }

              @Override
              public void onDismiss(boolean isTimeout) {}
            });
    guide.setDuration(-1);
    // The offsets are given in dp and converted to pixels so they scale with screen density.
    guide.setOffset(
        GuidePosition.TOP,
        DisplayUtil.dpToPx(AppContext.getContext(), 10),
        -DisplayUtil.dpToPx(AppContext.getContext(), 30));
    GuideManager.getInstance().show(guide);
  }

  @Override
  public int getLayoutId() {
    return R.layout.netdisk_import_from_net;
  }

  /**
   * A null or empty list returns early and leaves the current hot keys on screen. On a click, the
   * web view is reset and the search field is filled with the keyword for type 0 or the URL for
   * any other type. The normal search then runs.
   */
  public void showHotKeys(List<HotKeyEntry> keyList) {
    if (keyList == null || keyList.size() == 0) {
      return;
    }
    mDataBinding.flexLayout.setViewData(keyList);
    mDataBinding.flexLayout.setMHotKeyClickListener(
        new HotKeyClickListener() {
          @Override
          public void onHotKeyClick(HotKeyEntry hotKeyEntity) {
            if (webView != null) {
              webView.reset();
            }
            if (hotKeyEntity != null) {
              mDataBinding.etSearch.setText(
                  hotKeyEntity.getType() == 0 ? hotKeyEntity.getKeyword() : hotKeyEntity.getUrl());
              doSearch();
            }
            // The report always uses the keyword, even for URL-type entries, and sends "" when the
            // entry is null.
            ReportHelper.reportHotKeyClick(hotKeyEntity == null ? "" : hotKeyEntity.getKeyword());
          }
        });
    // Links focus in both directions between the search field and the first hot key. The up link
    // applies only if setViewData produced children.
    mDataBinding.etSearch.setNextFocusDownId(R.id.flexLayout);
    if (mDataBinding.flexLayout.getChildCount() > 0) {
      mDataBinding.flexLayout.getChildAt(0).setNextFocusUpId(R.id.et_search);
    }
  }

  @Override
  protected void initData() {
    // Must come before observeViewModel and loadHotKeys, since it also wires the search field's
    // listeners.
    initWebView();
    observeViewModel();
    mViewModel.loadHotKeys();
  }

  /**
   * Switches to the web state, moves focus to the search field and hides the keyboard even when
   * the web view is null.
   */
  public void loadUrl(String url) {
    if (webView != null) {
      webView.loadUrl(url);
    }
    showWebView(true);
    mDataBinding.etSearch.requestFocus();
    KeyboardUtils.hide(getActivity());
  }

  /**
   * Dropping the reference makes the next initWebView build a fresh web view for the new view
   * hierarchy. A failure is only logged.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (this.webView != null) {
      try {
        mDataBinding.webContainer.removeView(webView);
        this.webView = null;
      } catch (Exception e) {
        AppLogger.error("Add From Net", "remove net web view error!");
      }
    }
  }

  /**
   * If creation throws, the error is logged and a toast is shown. The method then returns before
   * attaching any listener, so the search field gets no editor, focus or back handling.
   */
  public void initWebView() {
    if (webView == null) {
      try {
        this.webView = new ImportWebView(getContext());
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        mDataBinding.webContainer.addView(webView);
      } catch (Exception e) {
        AppLogger.error("Add From Net", "create import net web view error!");
      }
    }
    if (webView == null) {
      ToastUtils.showWithIcon(getContext(), "web view is not available!", R.drawable.toast_err);
      return;
    }
    webView.setCallBack(
        new ImportWebView.CallBack() {
          @Override
          public boolean onBack() {
            webView.loadUrl("about:blank");
            showWebView(false);
            mDataBinding.etSearch.setText("");
            mDataBinding.etSearch.requestFocus();
            return true;
          }
        });
    mDataBinding.etSearch.setOnEditorActionListener(
        new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Reacts only to IME_ACTION_DONE with non-empty text. Returning false still lets the
            // default editor handling run.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
              if (!TextUtils.isEmpty(mDataBinding.etSearch.getText())) {
                doSearch();
                mDataBinding.etSearch.clearFocus();
                // The text is reported after the search, and doSearch leaves the field's text
                // unchanged.
                ReportHelper.reportSearch(mDataBinding.etSearch.getText().toString());
              }
            }
            return false;
          }
        });
    mDataBinding.etSearch.setOnFocusChangeListener(
        new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View view, boolean hasFocus) {
            String content = mDataBinding.etSearch.getText().toString();
            // Puts the cursor at the end of any existing text whenever the field gains focus.
            if (hasFocus && !TextUtils.isEmpty(content)) {
              mDataBinding.etSearch.setSelection(content.length());
            }
          }
        });
    mDataBinding.etSearch.setCallBack(
        new EditTextSpc.EditCallBack() {
          @Override
          public boolean onBack() {
            // While the hot-key list is visible the web view is already hidden, so false lets the
            // back press go on to the host. Otherwise it does the same reset as the web view's
            // back handler.
            if (mDataBinding.flexLayout.getVisibility() == View.VISIBLE) {
              return false;
            }
            webView.loadUrl("about:blank");
            showWebView(false);
            mDataBinding.etSearch.setText("");
            mDataBinding.etSearch.requestFocus();
            return true;
          }
        });
    webView.setDownloadListener(
        new DownloadListener() {
          @Override
          public void onDownloadStart(
              String url,
              String userAgent,
              String contentDisposition,
              String mimetype,
              long contentLength) {
            if (mViewModel != null) {
              // Only the download URL is passed on; user agent, disposition, MIME type and length
              // are not used.
              mViewModel.downloadFile(url);
            }
          }
        });
  }

  /**
   * Used by the guide; it goes through the same empty check and URL sorting as typed input.
   */
  public void searchKeyword(String keyword) {
    mDataBinding.etSearch.setText(keyword);
    doSearch();
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Reports each time the page becomes visible, as milliseconds since this fragment was
    // constructed.
    if (isVisibleToUser) {
      ReportHelper.reportPageLoad(
          "", "ImportFromNetFragment", (System.currentTimeMillis() - startTime));
    }
  }

  @Override
  public int getDefaultFocusId() {
    return 0;
  }
}
