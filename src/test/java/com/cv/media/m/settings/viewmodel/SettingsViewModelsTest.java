package com.cv.media.m.settings.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.core.TestProviders;
import com.cv.media.c.interfaces.service.account.IAccountSerivce;
import com.cv.media.c.interfaces.service.ota.IOtaService;
import com.cv.media.c.interfaces.service.ota.OtaEvent;
import com.cv.media.c.interfaces.service.ota.OtaListener;

import core.common.base.data.net.response.ApiResult;
import core.common.base.support.storage.prefs.Preferences;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsViewModelsTest {
    public static class FakeAccount implements IAccountSerivce {
        static boolean loggedIn;

        @Override public boolean isLoggedIn() { return loggedIn; }
        @Override public void init(Context context) { }
    }

    public static class FakeOta implements IOtaService {
        static final List<OtaListener> listeners = new ArrayList<>();
        static String checkedVersion;

        static void emit(OtaEvent event) {
            for (OtaListener l : new ArrayList<>(listeners)) l.onOtaEvent(event);
        }

        @Override public void addListener(OtaListener l) { listeners.add(l); }
        @Override public void removeListener(OtaListener l) { listeners.remove(l); }
        @Override public void checkUpdate(String version, OtaListener l) { checkedVersion = version; }
        @Override public void init(Context context) { }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsPageAndLoginStateReadOnce() {
        TestProviders.provide(app, IAccountSerivce.class, FakeAccount.class);
        FakeAccount.loggedIn = true;
        SettingsActivityViewModel vm = new SettingsActivityViewModel(app);
        FakeAccount.loggedIn = false;
        assertTrue(vm.getLoggedIn().getValue());
        assertEquals(0, (int) vm.getPage().getValue());
        vm.setPage(2);
        assertEquals(2, (int) vm.getPage().getValue());
    }

    @Test
    public void otaEventsRelayedOnlyWhileStarted() {
        TestProviders.provide(app, IOtaService.class, FakeOta.class);
        FakeOta.listeners.clear();
        GenericUpdateViewModel vm = new GenericUpdateViewModel(app);
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).create();
        screen.get().getLifecycle().addObserver(vm);
        OtaEvent early = new OtaEvent();
        FakeOta.emit(early);
        screen.start().resume();
        vm.checkForUpdate();
        assertEquals("1.0", FakeOta.checkedVersion);
        OtaEvent seen = new OtaEvent();
        FakeOta.emit(seen);
        idle();
        assertSame(seen, vm.getOtaEvent().getValue());
        screen.pause().stop();
        assertTrue(FakeOta.listeners.isEmpty());
        FakeOta.emit(new OtaEvent());
        idle();
        assertSame(seen, vm.getOtaEvent().getValue());
    }

    @Test
    public void contactsComeFromSavedConfigOfCurrentLanguage() {
        ContactViewModel vm = new ContactViewModel(app);
        vm.refreshContacts(64);
        idle();
        assertNull(vm.getContacts().getValue());

        Preferences.getDefault().putString("CONTACT_US_CONFIG_KEY",
                "[{\"language\":\"fr\",\"appConfigList\":[]},"
                        + "{\"language\":\"en\",\"appConfigList\":[{\"webUrl\":\"https://example.org/a\"},{\"webUrl\":\"https://example.org/b\"}]}]");
        vm.refreshContacts(64);
        idle();
        assertEquals(2, vm.getContacts().getValue().size());
        assertEquals("https://example.org/b", vm.getContacts().getValue().get(1).getWebUrl());
    }

    @Test
    public void emailIsCheckedAndSaved() {
        ContactViewModel vm = new ContactViewModel(app);
        vm.saveEmail("no-at-sign", Observable.just(new ApiResult(true, null, null)));
        assertTrue(vm.getInvalidEmail().getValue());
        assertNull(vm.getEmail().getValue());

        vm.setEmail("a@b.c");
        idle();
        assertFalse(vm.getEmailEmpty().getValue());
        vm.markEmailEmpty();
        vm.saveEmail("a@b.c", null);
        assertFalse(vm.getEmailEmpty().getValue());

        vm.saveEmail("x@y.z", Observable.just(new ApiResult(true, null, null)));
        idle();
        assertEquals("x@y.z", vm.getEmail().getValue());

        vm.saveEmail("q@r.s", Observable.just(new ApiResult(false, "address refused", null)));
        idle();
        assertEquals("x@y.z", vm.getEmail().getValue());
        assertEquals("address refused", vm.getError().getValue());
    }
}
