package com.cv.media.app;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.cv.media.meta.xtream.PosterLoader;

import java.io.InputStream;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.utils.Consts;
import com.cv.media.account.session.AccountManager;
import com.cv.media.c.account.model.LoginResponse;
import com.cv.media.lib.common_utils.app.GlobalApp;
import com.cv.media.tracking.ActivityPageTracker;

import java.util.HashSet;

import signin.SignInStandIn;

/** The program's Application. */
public class ListasApp extends Application {
    /**
     * The route tables a dex scan would find: those arouter-compiler generates for this module
     * (AROUTER_MODULE_NAME=app) and arouter-api's own (its interceptor and autowired services).
     */
    static final String[] ROUTE_TABLES = {"Root$$app", "Providers$$app", "Root$$arouterapi", "Providers$$arouterapi"};

    @Override
    public void onCreate() {
        super.onCreate();
        GlobalApp.INSTANCE.init(this);
        registerActivityLifecycleCallbacks(ActivityPageTracker.getInstance());
        initRouter();
        signIn();
        // The cards' posters go through the poster hooks (BBP.urlG, BBP.wrap).
        Glide.get(this).getRegistry().replace(GlideUrl.class, InputStream.class, new PosterLoader.Factory());
    }

    /**
     * ARouter reads its generated route tables from its route cache while the cached version
     * matches the installed one, so the cache is written with the table names and this version
     * before init.
     */
    void initRouter() {
        HashSet<String> tables = new HashSet<>();
        for (String table : ROUTE_TABLES) {
            tables.add(Consts.ROUTE_ROOT_PAKCAGE + Consts.DOT + Consts.SDK_NAME + Consts.SEPARATOR + table);
        }
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            getSharedPreferences(Consts.AROUTER_SP_CACHE_KEY, MODE_PRIVATE).edit()
                    .putStringSet(Consts.AROUTER_SP_KEY_MAP, tables)
                    .putString(Consts.LAST_VERSION_NAME, info.versionName)
                    .putInt(Consts.LAST_VERSION_CODE, info.versionCode)
                    .commit();
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ARouter.init(this);
    }

    /**
     * Without a valid session the device signs in silently (the vendor's sign-in service is a
     * stand-in) and the account's master profile is selected; a stored valid session is kept.
     */
    void signIn() {
        AccountManager session = AccountManager.getInstance();
        if (Boolean.TRUE.equals(session.getAccountValid())) return;
        LoginResponse response = SignInStandIn.deviceLogin(session.getDeviceMac());
        if (response == null) return;
        session.onLoginSuccess(response);
        session.setSubAccounts(response.getUserInfo().getSubAccounts());
        session.selectMasterSubAccount();
        session.onLoginComplete();
    }
}
