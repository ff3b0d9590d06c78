/*
 * Opens the Notifications activity after storing a JSON array of messages under the "messages"
 * preference. Each message becomes a card of three text views: title, formatted date and body. An
 * empty array gives a placeholder line and unreadable text gives an error line, each as the list's
 * first child.
 */
package com.cv.media.remote;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Clears Remote.app so install runs again for this application. The stored string is written
     * with a synchronous commit before the activity is set up.
     */
    Notifications open(String stored) {
        Remote.app = null;
        Remote.install(RuntimeEnvironment.getApplication());
        Remote.prefs.edit().putString("messages", stored).commit();
        return Robolectric.buildActivity(Notifications.class).setup().get();
    }

    /**
     * Reads the text of the child at the given index, which must be a TextView.
     */
    static String text(LinearLayout parent, int index) {
        return ((TextView) parent.getChildAt(index)).getText().toString();
    }

    @Test
    public void storedMessagesBecomeCardsWithTitleDateAndBody() {
        Notifications screen = open("[{\"title\":\"Manutenção\",\"created\":1700000000,\"body\":\"Volta às 22h\"}]");
        LinearLayout card = (LinearLayout) screen.list.getChildAt(0);
        assertEquals("Manutenção", text(card, 0));
        // "created" is in seconds since the epoch, so it is multiplied by 1000 for Date. It is
        // then formatted as a short date and time in the pt-BR locale.
        assertEquals(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, new Locale("pt", "BR"))
                .format(new Date(1700000000L * 1000)), text(card, 1));
        assertEquals("Volta às 22h", text(card, 2));
    }

    @Test
    public void noMessagesGiveThePlaceholderAndUnreadableDataTheErrorLine() {
        // An empty array yields the placeholder line.
        assertEquals("Nenhuma notificação por enquanto.", text(open("[]").list, 0));
        // Text that is not valid JSON yields the error line rather than an empty list.
        assertEquals("Não foi possível ler as notificações.", text(open("{broken").list, 0));
    }
}
