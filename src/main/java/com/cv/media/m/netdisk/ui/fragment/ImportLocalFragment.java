/*
 * Lists local zip packages so they can be imported. At start, if storage is readable the view
 * model scans for files; otherwise the system document picker opens limited to zip, and the picked
 * result goes to the view model. The localFiles LiveData switches the screen between a tip and a
 * column grid of files. Clicking a file imports it at once, or first asks the host
 * AddCloudAccountActivity for a password when the file needs one. Other observers show toasts and
 * the loading dialog and pass account data to the host.
 */
package com.cv.media.m.netdisk.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.lifecycle.Observer;

import com.base.lib.common.widget.loading.LoadingDialog;
import com.base.lib.common.widget.toast.ToastUtils;
import com.base.lib.data.model.account.CloudAccount;
import com.cv.media.c.account.model.AccountInfo;
import com.cv.media.c.ui.column.leanback.ColumnAdapter;
import com.cv.media.c.ui.column.leanback.ColumnHelper;
import com.cv.media.c.ui.column.leanback.ItemClickListener;
import com.cv.media.lib.common_utils.utils.storage.StorageUtils;
import com.cv.media.lib.mvx.mvvm.MVVMBaseFragment;
import com.cv.media.m.netdisk.R;
import com.cv.media.m.netdisk.databinding.LocalImportBinding;
import com.cv.media.m.netdisk.leanback.presenter.CloudFilePresenter;
import com.cv.media.m.netdisk.model.CloudFileItem;
import com.cv.media.m.netdisk.report.ReportHelper;
import com.cv.media.m.netdisk.ui.activity.AddCloudAccountActivity;
import com.cv.media.m.netdisk.ui.vm.CloudImportLocalModel;

import java.util.List;

public class ImportLocalFragment extends MVVMBaseFragment<CloudImportLocalModel, LocalImportBinding> {

  /**
   * Passed as EXTRA_MIME_TYPES, on top of the single type set on the intent.
   */
  private String[] mimeTypes = {"application/zip"};
  private long startTime;

  public ImportLocalFragment() {
    super();
    startTime = System.currentTimeMillis();
    Log.d("dataReporting", "------>startTime_fromLocalFrag = " + startTime);
  }

  private void observeViewModel() {
    mViewModel.localFiles.observe(
        this,
        new Observer<List<CloudFileItem>>() {
          @Override
          public void onChanged(List<CloudFileItem> files) {
            // A null or empty list shows the tip and hides the grid. Any non-empty list rebuilds
            // the grid from scratch.
            if (files != null && files.size() > 0) {
              mDataBinding.tvTip.setVisibility(View.GONE);
              mDataBinding.listContainer.setVisibility(View.VISIBLE);
              showLocalFiles(files);
            } else {
              mDataBinding.tvTip.setVisibility(View.VISIBLE);
              mDataBinding.listContainer.setVisibility(View.GONE);
            }
          }
        });
    // The view model can ask for a password on its own, not only after a click in the grid.
    mViewModel.needPassword.observe(
        this,
        new Observer<CloudFileItem>() {
          @Override
          public void onChanged(CloudFileItem item) {
            requestPassword(item);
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
                  LoadingDialog.show(getActivity());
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
              ((AddCloudAccountActivity) getActivity())
                  .showAccounts(list);
            }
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
  }

  /**
   * Prompts only when the host is AddCloudAccountActivity. Confirming retries the import with the
   * entered password. Under any other host there is no prompt and the item is not imported.
   */
  private void requestPassword(@NonNull CloudFileItem item) {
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

  /**
   * If storage is readable, it scans and returns without opening the picker. Otherwise the
   * picker's result comes back to onActivityResult under request code 10.
   */
  private void openFilePicker() {
    if (StorageUtils.canReadStorage()) {
      mViewModel.scanLocalFiles();
      return;
    }
    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

    intent.setType("application/zip");
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

    // Request code 10 must match the check in onActivityResult.
    startActivityForResult(intent, 10);
  }

  private void showLocalFiles(List<CloudFileItem> items) {
    // Each call builds a new presenter, adapter and column adapter and replaces the grid's
    // adapter, so nothing is kept from an earlier list.
    final ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(new CloudFilePresenter());
    rowsAdapter.addAll(0, items);

    final ColumnAdapter columnAdapter = new ColumnAdapter();

    columnAdapter.setRowsAdapter(rowsAdapter);

    ColumnHelper.configure(columnAdapter, false);

    mDataBinding.gridView.setAdapter(columnAdapter);

    columnAdapter.setItemClickListener(
        new ItemClickListener() {
          @Override
          public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, long rowId) {
            // The cast holds because the adapter is filled only from the CloudFileItem list passed
            // in.
            CloudFileItem fileItem = (CloudFileItem) item;
            if (fileItem.needPassword()) {
              requestPassword(fileItem);
            } else {
              mViewModel.importFile(fileItem, null);
            }
          }
        });
  }

  @Override
  public int getLayoutId() {
    return R.layout.m_cloud_local_package_fragment;
  }

  @Override
  public int getDefaultFocusId() {
    return 0;
  }

  @Override
  protected void initData() {
    // Observers are registered before the scan or picker starts, so their results reach the UI.
    observeViewModel();
    openFilePicker();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Ignores other request codes, cancelled picks and null data; only an OK result with data
    // reaches the view model.
    if (requestCode == 10) {
      if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
          mViewModel.onFilePicked(data);
        }
      }
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Reports each time the page becomes visible, as milliseconds since construction.
    if (isVisibleToUser) {
      ReportHelper.reportPageLoad(
          "", "ImportLocalFragment", (System.currentTimeMillis() - startTime));
    }
  }
}
