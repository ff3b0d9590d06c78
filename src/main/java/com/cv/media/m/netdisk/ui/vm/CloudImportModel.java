package com.cv.media.m.netdisk.ui.vm;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.base.lib.data.model.account.CloudAccount;
import com.cv.media.c.account.model.AccountInfo;
import com.cv.media.lib.common_utils.viewmodel.BaseViewModel;
import com.cv.media.m.netdisk.model.CloudFileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * What both import tabs share: the net-disk accounts and the import of a package into the account,
 * with the password step. Accounts and imports belong to the vendor's net-disk server, which is not
 * part of this build, so they end in a message that says so and the account list stays empty.
 */
public class CloudImportModel extends BaseViewModel {
    public final MutableLiveData<List<CloudAccount>> accounts = new MutableLiveData<>();
    public final MutableLiveData<AccountInfo> accountInfo = new MutableLiveData<>();
    public final MutableLiveData<CloudFileItem> needPassword = new MutableLiveData<>();

    public CloudImportModel(@NonNull Application application) {
        super(application);
        showMessage(unavailable("the net-disk account list"));
        accounts.postValue(new ArrayList<>());
    }

    static String unavailable(String what) {
        return what + " needs the vendor net-disk server, which is not available";
    }

    /** An encrypted package without a password asks for one first; otherwise it goes to the server. */
    public void importFile(CloudFileItem item, String password) {
        if (item.needPassword() && TextUtils.isEmpty(password)) {
            needPassword.postValue(item);
            return;
        }
        setLoading(true);
        showMessage(unavailable("importing " + item.getName()));
        setLoading(false);
    }
}
