/*
 * Shows administrator messages in a full-screen scrolling list, reading a JSON array stored as a
 * string under "messages" in Remote.prefs. onCreate builds a back button, headings and an empty
 * list, then calls render. render compares the raw string with shown and rebuilds the list only
 * when the stored text changed, so repeated calls are cheap. Each message becomes a card with a
 * title, a pt-BR short date and time, and a focusable body.
 */
package com.cv.media.remote;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/** Lists the messages stored in the "messages" preference. */
public final class Notifications extends Activity {
    LinearLayout list;
    /**
     * The raw JSON last rendered. The empty start value differs from any stored array and from the
     * "[]" default, so the first render always builds.
     */
    String shown = "";

    @Override protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Padding here and in the cards is in raw pixels, so it does not grow with screen density.
        root.setPadding(40, 24, 40, 24);
        root.setBackgroundColor(Color.rgb(24, 24, 23));

        Button close = new Button(this);
        close.setText("‹ Voltar");
        close.setOnClickListener(v -> finish());
        close.setAllCaps(false);
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        close.setTextColor(Color.WHITE);
        root.addView(close, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        // Starting focus on the back button gives D-pad users an immediate way out.
        close.requestFocus();

        TextView title = text("Notificações", 28, Color.WHITE);
        title.setTypeface(null, android.graphics.Typeface.BOLD);
        root.addView(title);
        root.addView(text("Mensagens enviadas pela administração", 16, 0xffbbbbbb));

        ScrollView scroll = new ScrollView(this);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        // Height 0 with weight 1 makes the scroll view take all height left below the headings.
        root.addView(scroll, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        setContentView(root);
        render();
    }

    /**
     * setTextSize with a plain float uses sp, so sizes follow the user's font scale.
     */
    TextView text(String value, int size, int color) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextSize(size);
        view.setTextColor(color);
        view.setPadding(12, 10, 12, 10);
        return view;
    }

    void render() {
        // A missing preference yields "[]", which parses to an empty array and shows the
        // placeholder line.
        String data = Remote.prefs.getString("messages", "[]");
        if (data.equals(shown)) return;
        shown = data;
        list.removeAllViews();
        // If parsing fails partway, cards added before the failure stay and the error line is
        // appended after them.
        try {
            JSONArray messages = new JSONArray(data);
            if (messages.length() == 0)
                list.addView(text("Nenhuma notificação por enquanto.", 20, 0xffcccccc));
            for (int index = 0; index < messages.length(); index++) {
                JSONObject message = messages.getJSONObject(index);
                LinearLayout item = new LinearLayout(this);
                item.setOrientation(LinearLayout.VERTICAL);
                item.setPadding(16, 12, 16, 16);
                item.setBackgroundColor(0xff29242d);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
                params.topMargin = 16;
                list.addView(item, params);
                item.addView(text(message.optString("title"), 22, 0xffff842e));
                String date = DateFormat.getDateTimeInstance(DateFormat.SHORT,
                        DateFormat.SHORT, new Locale("pt", "BR"))
                        .format(new java.util.Date(message.optLong("created") * 1000));
                item.addView(text(date, 13, 0xffaaaaaa));
                TextView body = text(message.optString("body"), 19, Color.WHITE);
                // Focusable bodies let the D-pad step through messages, and the scroll view
                // follows focus down long lists.
                body.setFocusable(true);
                item.addView(body);
            }
        } catch (Exception exception) {
            list.addView(text("Não foi possível ler as notificações.", 18, Color.WHITE));
        }
    }
}
