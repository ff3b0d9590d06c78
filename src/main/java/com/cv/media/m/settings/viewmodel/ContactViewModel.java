/*
 * Holds the state for a contact-us screen: a list of app contacts, each given a QR code image, and
 * an email address the user can submit. refreshContacts starts a background fetch that caches the
 * remote config text in Preferences. Separately, it builds the list from whatever config is
 * already cached or bundled, so a fresh fetch may only show up on a later refresh. saveEmail
 * checks the address, skips unchanged values, runs the caller's save request off the main thread
 * and reports through the LiveData fields.
 */
package com.cv.media.m.settings.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.cv.media.lib.common_utils.util.GsonUtils;
import com.cv.media.lib.common_utils.util.LocaleUtils;
import com.cv.media.lib.common_utils.viewmodel.BaseViewModel;
import com.google.gson.reflect.TypeToken;

import core.common.base.data.model.contact.ContactConfig;
import core.common.base.data.net.error.ErrorMessages;
import core.common.base.data.net.response.ApiResult;
import core.common.base.data.source.asset.AssetReader;
import core.common.base.data.source.remote.ApiRepository;
import core.common.base.support.storage.prefs.Preferences;
import com.google.zxing.EncodeHintType;

import qr.code.image.util.QrCodeUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

public class ContactViewModel extends BaseViewModel {
    private MutableLiveData<List<ContactConfig.AppContact>> contacts = new MutableLiveData<>();
    private Application application;
    /**
     * Starts as null, so the first valid address passed to saveEmail never matches it and always
     * goes through the save request.
     */
    private MutableLiveData<String> email = new MutableLiveData<>(null);
    private MutableLiveData<Boolean> invalidEmail = new MutableLiveData<>(false);
    private MutableLiveData<Boolean> emailEmpty = new MutableLiveData<>();
    private MutableLiveData<Boolean> checked = new MutableLiveData<>(false);
    private MutableLiveData<String> error = new MutableLiveData<>(null);

    public ContactViewModel(Application application) {
        super(application);
        this.application = application;
    }

    /**
     * Uses setValue, so it must run on the main thread; refreshContacts switches to the main
     * thread before calling it.
     */
    private void updateContacts(List<ContactConfig.AppContact> list) {
        contacts.setValue(list);
    }

    /**
     * Runs on the io thread, hence postValue. A failed result throws inside the subscriber's
     * success callback, and RxJava routes that to onSaveError, which clears loading and posts the
     * message.
     */
    private void onSaveResult(String email, ApiResult result) {
        if (result.isSuccess()) {
            this.email.postValue(email);
            this.emailEmpty.postValue(false);
            setLoading(false);
        } else {
            throw new RuntimeException(result.getMessage());
        }
    }

    private void onSaveError(Throwable throwable) {
        setLoading(false);
        error.postValue(ErrorMessages.messageOf(throwable));
    }

    /**
     * Prefers the cached remote config and falls back to the bundled asset when the cache is
     * empty. It picks the first config whose language equals the current locale language: with
     * locale "pt" and entries "en" and "pt", the "pt" entry wins. If both sources are empty or no
     * language matches, the emitter gets the "no data!" error instead of a list.
     */
    private void loadContactList(int size, ObservableEmitter<List<ContactConfig.AppContact>> emitter) {
        String configs = Preferences.getDefault().getString("CONTACT_US_CONFIG_KEY");
        if (TextUtils.isEmpty(configs)) {
            configs = AssetReader.read("config/followus/follow_us.json", application.getApplicationContext());
        }

        ContactConfig selected = null;

        if (!TextUtils.isEmpty(configs)) {
            List<ContactConfig> configList = GsonUtils.fromJson(configs, new TypeToken<List<ContactConfig>>() {
            }.getType());

            for (ContactConfig config : configList) {
                if (StringUtils.equals(LocaleUtils.getLanguage(), config.getLanguage())) {
                    selected = config;
                    break;
                }
            }
        }

        if (selected != null) {
            // Writes the margin into QrCodeUtil's static hints map, which is shared state that
            // persists beyond this call.
            QrCodeUtil.hints.put(EncodeHintType.MARGIN, 2);
            for (ContactConfig.AppContact contact : selected.getAppConfigList()) {
                Bitmap bitmap = QrCodeUtil.createBitmap(contact.getWebUrl(), size);
                // Each contact object is changed in place, so the emitted list carries the QR
                // drawables built from its web URL at the requested size.
                contact.setQrDrawable(new BitmapDrawable(bitmap));
            }

            emitter.onNext(selected.getAppConfigList());
            emitter.onComplete();

        } else {
            emitter.onError(new RuntimeException("no data!"));
        }
    }

    @SuppressLint("CheckResult")
    public void refreshContacts(int size) {
        //获取关注我们的配置信息
        ApiRepository
                .getInstance()
                .fetchContactConfig()
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                           // Stores the raw response text unparsed; loadContactList parses it
                           // later as a JSON array of ContactConfig.
                           Preferences.getDefault().putString("CONTACT_US_CONFIG_KEY", response.text());
                       },
                        throwable -> {
                        });
        // Errors, including the "no data!" case, are ignored, so contacts keeps its previous value
        // when loading fails.
        Observable.create((ObservableEmitter<List<ContactConfig.AppContact>> emitter) -> loadContactList(size, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> updateContacts(list),
                        throwable -> {
                        });
    }

    public void setChecked(boolean checked) {
        this.checked.setValue(checked);
    }

    public void setEmail(String email) {
        // postValue allows calls from any thread; emailEmpty becomes true for both null and "".
        this.email.postValue(email);
        emailEmpty.postValue(TextUtils.isEmpty(email));
    }

    /**
     * Accepts any non-empty string containing '@': "a@b" passes, while "ab" sets invalidEmail. An
     * address equal to the current one only clears emailEmpty, without a request. A null single
     * returns silently before loading is set. invalidEmail is only ever set to true here, never
     * reset.
     */
    public void saveEmail(String email, Observable<ApiResult> single) {
        if (!TextUtils.isEmpty(email) && email.contains("@")) {
            if (email.equals(this.email.getValue())) {
                // Uses setValue, so saveEmail must be called on the main thread.
                this.emailEmpty.setValue(false);
                return;
            }

            if (single == null) {
                return;
            }

            setLoading(true);
            single
                    .subscribeOn(Schedulers.io())
                    .subscribe(result -> onSaveResult(email, result),
                            throwable -> onSaveError(throwable)
                    );
        } else {
            invalidEmail.setValue(true);
        }
    }

    public void markEmailEmpty() {
        emailEmpty.setValue(true);
    }

    public MutableLiveData<Boolean> getChecked() {
        return checked;
    }

    public MutableLiveData<List<ContactConfig.AppContact>> getContacts() {
        return contacts;
    }

    public MutableLiveData<Boolean> getEmailEmpty() {
        return emailEmpty;
    }

    public MutableLiveData<Boolean> getInvalidEmail() {
        return invalidEmail;
    }

    public MutableLiveData<String> getEmail() {
        return email;
    }

    public MutableLiveData<String> getError() {
        return error;
    }
}
