/*
 * Tests the settings view models with RxJava's io scheduler replaced by trampoline in setUp, so io
 * work runs on the calling thread; RxJavaPlugins is reset after each test. The tests cover the
 * login state sampled when a view model is built, OTA events passed on only while the observing
 * lifecycle is started, contacts read from the saved config for the current language, and email
 * checking and saving. Main-looper work is run with `idle` before LiveData values are read.
 */
package com.cv.media.m.settings.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cv.media.account.session.AccountManager;
import com.cv.media.account.session.AccountManagerTest;
import com.cv.media.c.interfaces.service.ota.IOtaService;
import com.cv.media.c.interfaces.service.ota.OtaEvent;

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
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Trampoline runs each io task at once on the calling thread, so values are already set
        // when asserts read them.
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
    public void settingsPageAndLoginStateReadOnce() throws Exception {
        AccountManagerTest.newProcess();
        AccountManager.getInstance().onLoginComplete();
        SettingsActivityViewModel vm = new SettingsActivityViewModel(app);
        AccountManager.getInstance().logout();
        // A view model built while logged in still reports true after logout, and a new one
        // reports false, so the state is read once at construction.
        assertTrue(vm.getLoggedIn().getValue());
        assertFalse(new SettingsActivityViewModel(app).getLoggedIn().getValue());
        assertEquals(0, (int) vm.getPage().getValue());
        vm.setPage(2);
        assertEquals(2, (int) vm.getPage().getValue());
    }

    @Test
    public void otaEventsRelayedOnlyWhileStartedAndTheCheckEndsWithoutTheUpdateServer() {
        IOtaService ota = ARouter.getInstance().navigation(IOtaService.class);
        GenericUpdateViewModel vm = new GenericUpdateViewModel(app);
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).create();
        // The view model observes the activity's lifecycle; while it is only created, a check
        // leaves the event null.
        screen.get().getLifecycle().addObserver(vm);
        vm.checkForUpdate();
        idle();
        assertNull(vm.getOtaEvent().getValue());
        screen.start().resume();
        // After start and resume, the check ends with an error event.
        vm.checkForUpdate();
        idle();
        OtaEvent seen = vm.getOtaEvent().getValue();
        assertEquals("checking for a version newer than 1.0 needs the vendor update server, which is not available",
                seen.error.getMessage());
        OtaEvent[] direct = new OtaEvent[1];
        // An event the service hands to its own callback is also passed on while started, as the
        // same object.
        ota.checkUpdate("2.0", e -> direct[0] = e);
        idle();
        assertSame(direct[0], vm.getOtaEvent().getValue());
        screen.pause().stop();
        // After pause and stop, a new check does not replace the last value.
        vm.checkForUpdate();
        idle();
        assertSame(direct[0], vm.getOtaEvent().getValue());
    }

    @Test
    public void contactsComeFromSavedConfigOfCurrentLanguage() {
        ContactViewModel vm = new ContactViewModel(app);
        // With no saved config yet, contacts stay null.
        vm.refreshContacts(64);
        idle();
        assertNull(vm.getContacts().getValue());

        // The saved config is read on the io scheduler, not on the calling thread.
        List<Runnable> io = new ArrayList<>();
        // Queues io tasks in a list instead of running them, so the config written afterwards is
        // still seen, which shows it is read when the task runs, not when refresh is called.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(io::add));
        vm.refreshContacts(64);
        Preferences.getDefault().putString("CONTACT_US_CONFIG_KEY",
                "[{\"language\":\"fr\",\"appConfigList\":[]},"
                        + "{\"language\":\"en\",\"appConfigList\":[{\"webUrl\":\"https://example.org/a\"},{\"webUrl\":\"https://example.org/b\"}]}]");
        // Uses an index loop because a task may queue more tasks while running; a for-each loop
        // would throw ConcurrentModificationException.
        for (int i = 0; i < io.size(); i++) io.get(i).run();
        idle();
        // The "en" entry's two URLs are chosen, matching Robolectric's default English locale; the
        // "fr" entry is skipped.
        assertEquals(2, vm.getContacts().getValue().size());
        assertEquals("https://example.org/b", vm.getContacts().getValue().get(1).getWebUrl());
    }

    @Test
    public void emailIsCheckedAndSaved() {
        ContactViewModel vm = new ContactViewModel(app);
        // An address without "@" sets the invalid flag, and no email is stored.
        vm.saveEmail("no-at-sign", Observable.just(new ApiResult(true, null, null)));
        assertTrue(vm.getInvalidEmail().getValue());
        assertNull(vm.getEmail().getValue());

        vm.setEmail("a@b.c");
        idle();
        assertFalse(vm.getEmailEmpty().getValue());
        // After markEmailEmpty, saving a non-empty address clears the empty flag again, even with
        // a null request.
        vm.markEmailEmpty();
        vm.saveEmail("a@b.c", null);
        assertFalse(vm.getEmailEmpty().getValue());

        vm.saveEmail("x@y.z", Observable.just(new ApiResult(true, null, null)));
        idle();
        assertEquals("x@y.z", vm.getEmail().getValue());

        // A failed result keeps the previous email and exposes its message as the error.
        vm.saveEmail("q@r.s", Observable.just(new ApiResult(false, "address refused", null)));
        idle();
        assertEquals("x@y.z", vm.getEmail().getValue());
        assertEquals("address refused", vm.getError().getValue());
    }
}
