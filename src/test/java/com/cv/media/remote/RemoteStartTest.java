/*
 * Covers the start-up flow around Remote's static session state: the Login screen, manual
 * activation and polling, the replacement of other screens by Login before activation, switching
 * between AccountInfo and Help, account refresh and logout. fresh resets the Remote statics before
 * each test because they outlive single activities. await pumps the main looper while background
 * work finishes, and field reads private static fields by reflection.
 */
package com.cv.media.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: Login, Remote's activation and polling, the resume gate, the info screens and logout. */
@RunWith(RobolectricTestRunner.class)
public class RemoteStartTest {
    // Hidden texts stay hidden: the stand-in runtime hands back the token the code names.
    static final String EMPTY_FIELDS = "ScKit-e82798217eda1eb9214814608ad7154da0e5016dbbbdbfe64e91f3a08c170ab9";
    static final String BUSY = "ScKit-7e5b1b7e4eee1a59c6c7534f658a3fd80fbee0abb0e53d07c6cb4d6f27e13c7c9eeb6a9f04f393e2ebc9882ab0f18a59";
    static final String POLL_FAILED = "ScKit-3330a229e43ba29aaae13876ed2edb812da273653e21b9045300e5099541a89beaa5275b0419115fe388b27323c4801eead1a1ea5a1fb40b851c3731fdf1e627";

    Application app;

    @Before
    public void fresh() {
        app = RuntimeEnvironment.getApplication();
        Remote.app = null;
        // Remote's statics persist across tests, so session flags and credentials are cleared
        // first.
        Remote.ready = Remote.busy = false;
        Remote.server = Remote.user = Remote.password = Remote.id = "";
        // A weak reference to null, so no screen counts as the top one when a test starts.
        Remote.top = new java.lang.ref.WeakReference<>(null);
    }

    /**
     * Idles the main looper every 5 ms until the condition holds, failing after 10 s. It idles
     * once more so work posted by the last step also runs.
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a static field by name, including private ones; any reflection failure becomes an
     * AssertionError.
     */
    static Object field(Class<?> type, String name) {
        try {
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Marks Remote as activated with a server on a .invalid host, so account fetches end in the
     * failure text.
     */
    void signedIn() {
        Remote.install(app);
        Remote.ready = true;
        Remote.server = "http://panel.invalid";
        Remote.user = "maria";
        Remote.password = "secret";
    }

    @Test
    public void loginStartsWithFormSplashAndStatusAndDrawsTheQrOnceAnIdExists() {
        ActivityController<Login> controller = Robolectric.buildActivity(Login.class).create();
        Login login = controller.get();
        // Creating Login installs Remote and produces a non-empty key.
        assertNotNull(Remote.app);
        assertFalse(Remote.key.isEmpty());
        assertNotNull(login.splash);
        controller.start().resume();
        // With no device id yet, the QR view stays invisible and the username field is empty.
        assertEquals(View.INVISIBLE, login.qr.getVisibility());
        assertEquals("", login.username.getText().toString());

        Remote.id = "device-7";
        // Once an id exists, refresh shows the QR, and the device line ends with that id.
        login.refresh();
        assertEquals(View.VISIBLE, login.qr.getVisibility());
        assertTrue(login.device.getText().toString().endsWith("device-7"));
    }

    @Test
    public void manualActivationAnswersEmptyFieldsThenEndsInTheConnectionErrorAndDropsTheSplash() {
        ActivityController<Login> controller = Robolectric.buildActivity(Login.class).setup();
        Login login = controller.get();
        // Waits until the start-up attempt leaves Remote no longer busy.
        await(() -> !Remote.busy);

        // A username of only spaces counts as empty.
        Remote.manual("  ", "x");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EMPTY_FIELDS, login.status.getText().toString());

        // While Remote is busy, a manual attempt answers with the busy text.
        Remote.busy = true;
        Remote.manual("maria", "secret");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BUSY, login.status.getText().toString());
        Remote.busy = false;

        login.splash = null;
        login.addSplash();
        // With the server left empty by fresh, the attempt fails with an error mentioning no
        // protocol. The splash is removed and Remote stays not ready.
        Remote.manual("maria", "secret");
        await(() -> !Remote.busy && Remote.loginError.contains("no protocol"));
        assertNull(login.splash);
        assertFalse(Remote.ready);
    }

    @Test
    public void pollingRepeatsEveryFiveSecondsWhileAScreenIsResumed() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The first poll fails; the status is then blanked to tell the next poll apart.
        await(() -> POLL_FAILED.equals(login.status.getText().toString()));
        login.status.setText("");
        // Four seconds in, no new poll has run; at five seconds the failure text returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4_000));
        assertEquals("", login.status.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_000));
        await(() -> POLL_FAILED.equals(login.status.getText().toString()));
    }

    @Test
    public void anyOtherScreenResumedBeforeActivationIsReplacedByLogin() {
        // Remote is installed but not activated, so a resumed Help screen starts Login and
        // finishes itself.
        Remote.install(app);
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(help.isFinishing());
    }

    @Test
    public void openInfoSwitchesBetweenAccountAndHelp() {
        signedIn();
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        // From Help, openInfo(5) starts AccountInfo and finishes Help; from AccountInfo,
        // openInfo(2) starts Help.
        Remote.openInfo(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AccountInfo.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(help.isFinishing());

        Robolectric.buildActivity(AccountInfo.class).setup();
        Remote.openInfo(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Help.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void accountRefreshShowsTheFailureTextsAndDropsAResultFromAChangedSession() {
        signedIn();
        String failed = "ScKit-dedc24e18453c7ec356604c3e0a2fa77863c46898d1b8f15f58e418bc1efc7a8";
        AccountInfo info = Robolectric.buildActivity(AccountInfo.class).setup().get();
        // The refresh against the .invalid host ends in the failure text.
        await(() -> failed.equals(info.status.getText().toString()));

        // The second screen is created and started but not yet resumed, so its status still holds
        // the text from before any refresh.
        ActivityController<AccountInfo> controller = Robolectric.buildActivity(AccountInfo.class).create().start();
        AccountInfo other = controller.get();
        String before = other.status.getText().toString();
        // Occupies the FETCH executor with a task held on the latch before resume. The user is
        // changed while it is held, and the status is then expected to stay as it was.
        CountDownLatch hold = new CountDownLatch(1);
        ((ExecutorService) field(AccountInfo.class, "FETCH")).execute(() -> {
            try { hold.await(); } catch (InterruptedException ignored) { }
        });
        controller.resume();
        Remote.user = "someone-else";
        hold.countDown();
        await(() -> !other.loading);
        // The result fetched under the previous user is dropped, leaving the status text
        // unchanged.
        assertEquals(before, other.status.getText().toString());
    }

    @Test
    public void logoutClearsTheSessionMakesANewKeyAndOpensLogin() {
        signedIn();
        // A stored message list, which logout is expected to remove.
        Remote.prefs.edit().putString("messages", "[]").commit();
        String oldKey = Remote.key;
        Activity info = Robolectric.buildActivity(AccountInfo.class).setup().get();
        new LogoutClick(info).onClick(null);

        assertFalse(Remote.ready);
        assertEquals("", Remote.user);
        // Logout clears readiness and the user, makes a new key, removes the messages and starts
        // Login.
        assertNotEquals(oldKey, Remote.key);
        assertFalse(Remote.prefs.contains("messages"));
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
    }
}
