/*
 * Runs AccountManager under Robolectric, which gives each test a new application and so new stored
 * preferences. newProcess drops the singleton before each test, so getInstance builds a new one.
 * login seeds a session the way a sign-in would. The tests check that session values persist, what
 * logout keeps, how sub-accounts are chosen, how flavor pages are chosen, and the errors for calls
 * that need the account server.
 */
package com.cv.media.account.session;

import static org.junit.Assert.*;

import com.cv.media.c.account.flavor.FlavorType;
import com.cv.media.c.account.model.AccountInfo;
import com.cv.media.c.account.model.LoginRequest;
import com.cv.media.c.account.model.SubAccount;
import com.cv.media.core.profile.ProfileSession;
import com.cv.media.lib.common_utils.helper.GsonProvider;
import com.cv.media.lib.common_utils.helper.SingletonHolder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    /** Forgets the process-wide session, as a new process would. */
    public static void newProcess() throws Exception {
        // Reflection sets the instance inside the holder to null, so the next getInstance builds a
        // fresh manager from stored values.
        Field holder = AccountManager.class.getDeclaredField("INSTANCE_HOLDER");
        holder.setAccessible(true);
        Field instance = SingletonHolder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(holder.get(null), null);
    }

    /** What a login leaves: the account id and its sub-accounts, one of them selected. */
    public static void login(long accountId, long selected, long... others) {
        AccountManager session = AccountManager.getInstance();
        session.setAccountId(accountId);
        // The selected id comes first and is marked master. login(5, 3, 9) builds
        // [{"subAccountId":3,"master":true},{"subAccountId":9}].
        StringBuilder json = new StringBuilder("[{\"subAccountId\":" + selected + ",\"master\":true}");
        for (long other : others) json.append(",{\"subAccountId\":").append(other).append('}');
        List<SubAccount> subs = GsonProvider.get().fromJson(json + "]", new TypeToken<List<SubAccount>>() {
        }.getType());
        session.setSubAccounts(new ArrayList<>(subs));
        // The first parsed entry is the selected id, so that id ends up selected.
        session.selectSubAccount(subs.get(0));
    }

    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    @Test
    public void sessionValuesSurviveANewInstanceAndLogoutKeepsOnlyTheAccountName() throws Exception {
        login(42, 7);
        AccountManager session = AccountManager.getInstance();
        session.saveLoginRequest(GsonProvider.get().fromJson("{\"account\":\"ana\",\"password\":\"pw\",\"bType\":\"card\"}", LoginRequest.class));
        session.setSsoUid(1234);

        // The private constructor makes a second manager that can only get these values from
        // storage.
        Constructor<AccountManager> constructor = AccountManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        AccountManager restored = constructor.newInstance();
        assertEquals(42, restored.getAccountId());
        assertEquals(7, restored.getSelectedSubAccountId());
        assertEquals("pw", restored.getLoginPassword());
        assertEquals("card", restored.getLoginBType());
        // A uid of 1234 is shown padded to eight digits, "00001234".
        assertEquals("00001234", restored.getFormattedUid());

        // After logout a new instance still finds the account name, but not the password, the
        // account id (-1) or a selected sub-account.
        restored.logout();
        AccountManager after = constructor.newInstance();
        assertEquals("ana", after.getAccountFromRequest());
        assertNull(after.getLoginPassword());
        assertEquals(-1, after.getAccountId());
        assertNull(after.getSelectedSubAccount());
    }

    @Test
    public void subAccountSelectedThroughThePendingIdAndRemovedBackToTheMaster() {
        login(5, 3, 9);
        AccountManager session = AccountManager.getInstance();
        // Setting a pending id and then resetting the list selects sub-account 9 and copies it
        // into ProfileSession.
        session.setPendingSubAccountId(9);
        session.setSubAccounts(session.getSubAccounts());
        assertEquals(9, session.getSelectedSubAccountId());
        assertEquals(9, ProfileSession.getInstance().getSubAccountId());

        // Removing the selected sub-account falls back to the master, 3, leaves one entry and
        // keeps account 5 in ProfileSession.
        session.removeSubAccount(session.getSelectedSubAccount());
        assertEquals(3, session.getSelectedSubAccountId());
        assertEquals(1, session.getSubAccounts().size());
        assertEquals(5, ProfileSession.getInstance().getAccountId());
    }

    @Test
    public void hotFlavorSelectsASingleSubAccountAndPicksPagesByLanguage() {
        AccountManager session = AccountManager.getInstance();
        // The HOT flavor has id 20413; an account info with a single sub-account selects that
        // sub-account.
        session.selectFlavorStrategy(FlavorType.HOT);
        assertEquals(20413, session.getFlavorId());
        session.updateAccountInfo(GsonProvider.get().fromJson(
                "{\"accountId\":77,\"userStatus\":2,\"subAccounts\":[{\"subAccountId\":4}]}", AccountInfo.class));
        assertEquals(77, session.getAccountId());
        assertEquals(4, ProfileSession.getInstance().getSubAccountId());

        // The page path follows the default locale's language: "pt" gets pt.html, while French
        // falls back to en.html.
        Locale.setDefault(new Locale("pt", "BR"));
        assertEquals("/webconfig/hot_box/terms_and_conditions/pt.html", session.getTermsUrl());
        Locale.setDefault(Locale.FRANCE);
        assertEquals("/webconfig/hot_box/privacy_policy/en.html", session.getPrivacyPolicyUrl());
    }

    @Test
    public void withoutAnAccountTheProfileIsUnsetAndServerOnlyCallsSaySo() {
        assertEquals(-1, ProfileSession.getInstance().getAccountId());
        assertEquals(-1, ProfileSession.getInstance().getSubAccountId());
        AccountManager session = AccountManager.getInstance();
        session.selectFlavorStrategy(FlavorType.HOT);
        // With no account the flavor list is empty. Once the binding options are null, the same
        // call throws an IllegalStateException whose message the test checks by a fixed phrase.
        assertTrue(session.getFlavorSubAccountList().isEmpty());
        session.setBindingOptions(null);
        try {
            session.getFlavorSubAccountList();
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains("vendor account server"));
        }
    }
}
