/*
 * Builds a full-screen login activity in code on a 1280x720 design grid scaled to the real
 * display, offering either typed credentials or a QR code built from Remote.id and Remote.key. The
 * connect button passes the typed fields to Remote.manual, refresh fills the device line and QR
 * image once Remote.id is non-empty, and fill overwrites both fields. A splash layer covers the
 * form at start. It is removed either by the first status message that starts with neither of two
 * decoded prefixes or by a 40-second timer that calls run(). The fields scale, splash and
 * displayed hold the state these methods share.
 */
package com.cv.media.remote;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import androidx.appcompat.content.res.AppCompatResources;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.valor.mfc.droid.tvapp.generic.listas.R;

import protect.strings.runtime.core.codec.internal.StringDecoder;

// Tela de login: usuario e senha, ou QR Code com o identificador do aparelho.
public class Login extends Activity implements Runnable {
    EditText username, password;
    TextView status, device, splashText;
    ImageView qr;
    /**
     * The id the current QR image was built for. The initial empty string matches no real id, so
     * the first refresh with a non-empty id always draws.
     */
    String displayed = "";
    /**
     * Non-null only while the splash layer is showing; hideSplash clears it, which makes hiding
     * happen once.
     */
    View splash;
    /**
     * Device pixels per design unit, set in onCreate before any view is built; until then px
     * returns 0 for every input.
     */
    float scale;

    /**
     * Converts a design-grid length to device pixels, for example with scale 1.5 px(20) gives 30
     * and px(1) rounds 1.5 up to 2.
     */
    int px(float dp) { return Math.round(dp * scale); }

    /**
     * The size is given in design units and applied as raw pixels, so labels follow scale instead
     * of the system font size.
     */
    TextView text(String value, float sizeDp) {
        TextView t = new TextView(this);
        t.setText(value);
        t.setTextColor(0xFFECE8F5);
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(sizeDp));
        t.setGravity(Gravity.CENTER);
        return t;
    }

    /**
     * Rounded background with 6-unit corners and a 1-unit outline; fill is ARGB, so 0x50201B31 is
     * a translucent fill and 0xFFD65A15 an opaque one.
     */
    GradientDrawable box(int fill) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(fill);
        d.setCornerRadius(px(6));
        d.setStroke(px(1), 0xFF796D90);
        return d;
    }

    /**
     * Builds a single-line field; secret selects the masked password variation, otherwise the
     * visible-password variation shows text as typed.
     */
    EditText input(String hint, boolean secret) {
        EditText e = new EditText(this);
        e.setSingleLine(true);
        e.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(20));
        e.setPadding(px(18), 0, px(18), 0);
        e.setTextColor(Color.WHITE);
        e.setHintTextColor(0xFFADA3BD);
        e.setHint(hint);
        e.setInputType(secret
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        e.setBackground(box(0x50201B31));
        return e;
    }

    /**
     * Positions v at (x, y) with size w by h, all in design units converted through px; without a
     * gravity FrameLayout places children at the top-left, so the margins act as absolute
     * coordinates.
     */
    void place(FrameLayout root, View v, int x, int y, int w, int h) {
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(px(w), px(h));
        p.leftMargin = px(x);
        p.topMargin = px(y);
        root.addView(v, p);
    }

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        Remote.install(getApplication());

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Keeps the soft keyboard hidden when the window opens, even though username takes focus
        // below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        android.util.DisplayMetrics m = new android.util.DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(m);
        // The smaller ratio keeps the whole grid on screen, for example 1920x1200 gives min(1.5,
        // 1.667) = 1.5, so the grid becomes 1920x1080 with bands of root colour above and below.
        scale = Math.min(m.widthPixels / 1280f, m.heightPixels / 720f);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF1C1730);
        FrameLayout scaled = new FrameLayout(this);
        // The scaled container is exactly the scaled grid, centred in root, and every place call
        // below targets it.
        root.addView(scaled, new FrameLayout.LayoutParams(px(1280), px(720), Gravity.CENTER));

        // Fundo opcional, buscado pelo nome no pacote.
        String name = StringDecoder.decode("ScKit-61aac1d91ad57b6cb406cb9c49a5e3b9",
                "ScKit-30471338d5a5f63b");
        String type = StringDecoder.decode("ScKit-7db76b63ad2cb803e077c498883b10ca",
                "ScKit-30471338d5a5f63b");
        // getIdentifier returns 0 when no resource with that name exists, in which case scaled
        // keeps no background and root's colour shows through.
        int bg = getResources().getIdentifier(name, type, getPackageName());
        if (bg != 0) scaled.setBackgroundResource(bg);

        // Imagem do topo, se existir no pacote.
        ImageView logo = new ImageView(this);
        // Reuses the resource type decoded for the background; if the lookup returns 0 the logo
        // stays empty but still occupies its slot.
        int lid = getResources().getIdentifier(StringDecoder.decode("ScKit-c1f3e3add94864eaa45e0a296ce95372",
                "ScKit-30471338d5a5f63b"), type, getPackageName());
        if (lid != 0) logo.setImageResource(lid);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        place(scaled, logo, 470, 65, 340, 54);
        place(scaled, text(StringDecoder.decode("ScKit-f32c0e26faa10b212f29b2a9bf4b4e4a6f3a1ed1ff7f2548daa2647ffbf26f0a",
                "ScKit-30471338d5a5f63b"), 23), 130, 207, 420, 38);

        username = input(StringDecoder.decode("ScKit-71afc46d4bf120e1334cd608159c8ef4",
                "ScKit-30471338d5a5f63b"), false);
        password = input(StringDecoder.decode("ScEsb-307661331k0784c9a0l23280h604e759",
                "ScKit-30471338d5a5f63b"), true);
        place(scaled, username, 130, 270, 420, 60);
        place(scaled, password, 130, 345, 420, 60);

        final Button connect = new Button(this);
        connect.setText(StringDecoder.decode("ScKit-d6559222511c57abe0c1ef22f9112ac3",
                "ScKit-30471338d5a5f63b"));
        connect.setTextColor(Color.WHITE);
        connect.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(20));
        connect.setBackground(box(0xFFD65A15));
        place(scaled, connect, 130, 440, 420, 58);

        // Cor de destaque quando o botao recebe foco.
        connect.setOnFocusChangeListener((v, focused) ->
                v.setBackground(box(focused ? 0xFFFF7B2C : 0xFFD65A15)));
        // Logs, hides the keyboard through the password field's window token, then hands the raw
        // field contents to Remote.manual with no checks, so empty strings are passed on as they
        // are.
        connect.setOnClickListener(v -> {
            Log.i(StringDecoder.decode("ScKit-0eb7cec6060222ab40feea43220d7386", "ScKit-30471338d5a5f63b"),
                    StringDecoder.decode("ScKit-f88e65b9a09c6a1e390f8663fc164d6c", "ScKit-30471338d5a5f63b"));
            // The cast assumes the decoded service name refers to the input-method service.
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    StringDecoder.decode("ScKit-3933b55e0334c712c4bfbcb87ca11891", "ScKit-30471338d5a5f63b"));
            imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
            Remote.manual(username.getText().toString(), password.getText().toString());
        });

        // This initial text stays until refresh runs with a non-empty Remote.id.
        device = text(StringDecoder.decode("ScKit-55ace2e498057b06427acffee082344ddcdb2ce5255413a216776109306b52527a2d4ee8e201a6e3d7e274a7943e70a9",
                "ScKit-30471338d5a5f63b"), 20);
        place(scaled, device, 130, 516, 420, 38);

        // Divisor.
        View div = new View(this);
        div.setBackgroundColor(0xFF786B87);
        place(scaled, div, 633, 238, 1, 277);

        place(scaled, text(StringDecoder.decode("ScKit-093b670a1fd03ebec19ab36a6f6b185a",
                "ScKit-30471338d5a5f63b"), 17), 601, 360, 65, 38);
        place(scaled, text(StringDecoder.decode("ScKit-3af1d0e8216af54d6f85e1f64e5ff9e42c25c36c4950d05ef97df8588887f3f5",
                "ScKit-30471338d5a5f63b"), 23), 708, 187, 450, 38);
        place(scaled, text(StringDecoder.decode("ScKit-42e90491bdf6773a15fb668bdc120505ab99e7ce3fa4bdc1b1de12f73c9e8bbc4d5029aa9448b094177e064d9e995365",
                "ScKit-30471338d5a5f63b"), 17), 700, 228, 470, 35);

        qr = new ImageView(this);
        qr.setBackgroundColor(Color.WHITE);
        qr.setPadding(px(6), px(6), px(6), px(6));
        qr.setScaleType(ImageView.ScaleType.FIT_CENTER);
        place(scaled, qr, 825, 280, 230, 230);
        // Starts invisible so no white square shows until refresh has drawn a code into it.
        qr.setVisibility(View.INVISIBLE);

        place(scaled, text(StringDecoder.decode("ScKit-7b0ed1e53a644ef6b0966bd5a2854f662dda7a0c84c8968d06d930d31889c167eae93f2c4e3de9024d6d69c91701030d1740fb2de8dfae16e11e3e50b6bdc106",
                "ScKit-30471338d5a5f63b"), 16), 700, 530, 470, 35);

        // Target of every message call; its initial text stays until the first message.
        status = text(StringDecoder.decode("ScKit-0a2e65045b7d8dc577fbe58b02f2da38e88c67a20c10a05709cf1aa4436103f5",
                "ScKit-30471338d5a5f63b"), 18);
        place(scaled, status, 100, 600, 1080, 70);

        // The content view must be set before addSplash, which looks up the content frame and
        // stacks its layer above root. Username asks for focus first, the splash then takes focus,
        // and refresh runs last, so the device line and QR can already be filled beneath the
        // splash.
        setContentView(root);
        username.requestFocus();
        addSplash();
        refresh();
    }

    /**
     * Overwrites both fields without touching Remote; nothing is sent until the connect button is
     * clicked.
     */
    void fill(String user, String pass) {
        username.setText(user);
        password.setText(pass);
    }

    /**
     * Returns at once while Remote.id is empty. Otherwise it updates the device line on every call
     * but rebuilds the QR only when the id differs from displayed, so a change in Remote.key alone
     * leaves the old image.
     */
    void refresh() {
        if (Remote.id.isEmpty()) return;
        device.setText(StringDecoder.decode("ScKit-55ace2e498057b06427acffee082344d8f4e9f85d49e75484b1ec12cce00da1a",
                "ScKit-30471338d5a5f63b") + Remote.id);
        if (displayed.equals(Remote.id)) return;
        try {
            String payload = StringDecoder.decode("ScKit-93104ea581b4dcc48e3f69f191c4de6329e72bbd206b6ae766a6e04bee15ec3ba5b6aa1963cd611f4821a057ccc00244",
                    "ScKit-30471338d5a5f63b") + Remote.id
                    + StringDecoder.decode("ScKit-934dd252804c0f5f72d0fed05102fc36",
                    "ScKit-30471338d5a5f63b") + Remote.key;
            // The code is encoded straight to a 460x460 matrix and copied pixel by pixel, which is
            // 211,600 setPixel calls. RGB_565 is enough because only black and white are used, and
            // FIT_CENTER shrinks the bitmap into the padded 230-unit view.
            BitMatrix bits = new MultiFormatWriter().encode(payload, BarcodeFormat.QR_CODE, 460, 460);
            Bitmap bmp = Bitmap.createBitmap(460, 460, Bitmap.Config.RGB_565);
            for (int y = 0; y < 460; y++)
                for (int x = 0; x < 460; x++)
                    bmp.setPixel(x, y, bits.get(x, y) ? Color.BLACK : Color.WHITE);
            qr.setImageBitmap(bmp);
            qr.setVisibility(View.VISIBLE);
            // Recorded only after the image is set, so a failed encode leaves displayed unchanged
            // and the next refresh tries again.
            displayed = Remote.id;
        } catch (Exception e) {
            // Any encoding failure goes through message, which can also dismiss the splash.
            message(StringDecoder.decode("ScKit-8618b7cbe141c3ba8398c43c473b9277876c8ef829f1e61f6065327e7ed88b8ef73c4fa989bd67986e0883cf9f45e55e",
                    "ScKit-30471338d5a5f63b"));
        }
    }

    @Override
    public void onBackPressed() {
        // Closes this activity and every activity below it in the same task instead of returning
        // to a previous screen.
        finishAffinity();
    }

    /**
     * Overlays a gradient layer on the whole content frame with a centred logo and a spinner near
     * the bottom. The layer is clickable and focusable, so touches and D-pad focus do not reach
     * the form beneath.
     */
    void addSplash() {
        FrameLayout root = findViewById(android.R.id.content);
        FrameLayout layer = new FrameLayout(this);
        int[] colors = {0xFF272042, 0xFF211B37, 0xFF12101C};
        layer.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors));
        layer.setClickable(true);
        layer.setFocusable(true);
        layer.setFocusableInTouchMode(true);

        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.ic_mfc_full);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int logoWidth = px(524), logoHeight = px(84);
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(logoWidth, logoHeight, Gravity.CENTER);
        layer.addView(logo, logoParams);

        LinearLayout spinner = new LinearLayout(this);
        spinner.setOrientation(LinearLayout.VERTICAL);
        spinner.setGravity(Gravity.CENTER_HORIZONTAL);
        ProgressBar pb = new ProgressBar(this);
        pb.setIndeterminate(true);
        pb.setIndeterminateDrawable(AppCompatResources.getDrawable(this, R.drawable.c_ui_progress_loading_circle_draw));
        int spinnerSize = px(40);
        spinner.addView(pb, new LinearLayout.LayoutParams(spinnerSize, spinnerSize));
        // The spinner row spans the width and is 159 units above the bottom.
        FrameLayout.LayoutParams spinnerParams = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        spinnerParams.bottomMargin = px(159);
        layer.addView(spinner, spinnerParams);
        root.addView(layer, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        splash = layer;
        layer.requestFocus();
        // Posts this activity's run() after 40000 ms as a fallback; if a message already hid the
        // splash, the later call does nothing.
        layer.postDelayed(this, 40000);
    }

    /**
     * Clears splash before hiding, so a second call from the timer or a later message is a no-op.
     * The layer is hidden rather than removed, and focus moves back to username.
     */
    void hideSplash() {
        View layer = splash;
        if (layer != null) {
            splash = null;
            layer.setVisibility(View.GONE);
            username.requestFocus();
        }
    }

    /**
     * Always updates status. While the splash shows, text that is null or starts with neither
     * decoded prefix hides it, while text with either prefix leaves it up.
     */
    void message(String text) {
        status.setText(text);
        if (splash != null && (text == null
                || !text.startsWith(StringDecoder.decode("ScKit-ba761d2ad8faaf9de6a44522e559fb57", "ScKit-30471338d5a5f63b"))
                && !text.startsWith(StringDecoder.decode("ScKit-ec386b31554a67deb13d59667af20ef7", "ScKit-30471338d5a5f63b"))))
            hideSplash();
    }

    @Override
    public void run() {
        hideSplash();
    }
}
