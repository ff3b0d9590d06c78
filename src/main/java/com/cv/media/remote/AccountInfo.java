/*
 * Shows the account screen as two cards: account fields with refresh and logout buttons, and a
 * support number with a QR code of it. On resume, load() runs two requests in turn on one shared
 * background thread. The first fetches a support number and the second fetches account data using
 * the current session's server and credentials. The results are posted back through Remote.MAIN,
 * where they are dropped if the screen has paused or the session has changed. Otherwise they are
 * applied and the same update runnable is queued again 30 seconds later. The loading and resumed
 * flags and the displayedPhone cache are the state shared between these steps.
 */
package com.cv.media.remote;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import protect.strings.runtime.core.codec.internal.StringDecoder;

public final class AccountInfo extends InfoScreen {
    /**
     * With a single thread, fetches run one at a time in submission order. Because the field is
     * static, every instance of this screen shares the thread.
     */
    private static final ExecutorService FETCH = Executors.newSingleThreadExecutor();
    TextView username, expiry, status, device, hint;
    Button refresh;
    ImageView qr;
    TextView phone, qrCaption;
    /**
     * Holds the number whose QR bitmap is currently shown, or empty when none is. showSupport uses
     * it to skip re-encoding the same number and to decide whether fallback text may replace the
     * display.
     */
    String displayedPhone = "";
    /**
     * Set while a fetch is in flight and cleared on the main thread when its result arrives, so
     * refresh clicks and the timer cannot start overlapping fetches.
     */
    boolean loading = false;
    /**
     * True only between onResume and onPause. load refuses to start while it is false, and a
     * posted result is discarded while it is false.
     */
    boolean resumed = false;
    /**
     * A single Runnable instance, so removeCallbacks can cancel exactly the object that
     * postDelayed queued.
     */
    final Runnable update = () -> load();

    @Override int menuPage() { return 5; }

    @Override
    void buildContent() {
        title(StringDecoder.decode("ScKit-1d048a01a1cb6784405cb8d2733d3ba4", "ScKit-07c5c750799da6f2"),
                StringDecoder.decode("ScKit-a9363bf13b606819f7091500b68f9aa0", "ScKit-07c5c750799da6f2"),
                StringDecoder.decode("ScKit-6409db0fb7e6ad616c099557ad55caaf90ae9392748d0606d9646d1983ab4b468660cca556561b748b1f9500365d7c9b7c0570596497c929ef7e812649939c2f", "ScKit-07c5c750799da6f2"));

        LinearLayout two = new LinearLayout(this);
        // Width in pixels divided by the base class's scale decides the layout. For example, 1920
        // px at scale 2 gives 960, which is over 850, so the cards sit side by side. At scale 3 it
        // gives 640, so they stack.
        boolean wide = getResources().getDisplayMetrics().widthPixels / scale > 850;
        two.setOrientation(wide ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        LinearLayout card = card();
        // A decoded placeholder is shown when no user is stored. A successful load later
        // overwrites it with the fetched name.
        final String accountUser = Remote.user.isEmpty() ? StringDecoder.decode("ScKit-217f49e312ca9f0bee08cc471b4b2d4c", "ScKit-07c5c750799da6f2") : Remote.user;
        username = value(card, StringDecoder.decode("ScKit-9b61176c10dc43e746c4a3a096e5afd6", "ScKit-07c5c750799da6f2"), accountUser);
        // Expiry and status show placeholder text until a load result replaces them.
        expiry = value(card, StringDecoder.decode("ScKit-297e6ddc17f8e281f4434344e767ead0", "ScKit-07c5c750799da6f2"),
                StringDecoder.decode("ScKit-3ea229a6b342f86e78f36b46a6f52481bbc3d08ded9e74ebae808d0644bb74cd", "ScKit-07c5c750799da6f2"));
        status = value(card, StringDecoder.decode("ScKit-4ba88fd5f67fe358d1e629938c5cc347", "ScKit-07c5c750799da6f2"),
                StringDecoder.decode("ScKit-86e5d964d99fff20694c61deff7ac558", "ScKit-07c5c750799da6f2"));
        device = value(card, StringDecoder.decode("ScKit-aabf454a6498dd02362f945db10ccbc2990c239031e47eacbb06d70720bb5a8b", "ScKit-07c5c750799da6f2"), Remote.id);
        // Starts empty. load sets it to a progress message, then to a timestamped success message
        // or a failure message.
        hint = text("", 13, 0xFFB8B8B3);
        card.addView(hint);
        refresh = button(StringDecoder.decode("ScKit-b0039b1a04893585e0febbd43495e984", "ScKit-07c5c750799da6f2"));
        // Goes through the same load() guards, so a click is ignored while a fetch is running or
        // the screen is not resumed.
        refresh.setOnClickListener(v -> load());
        card.addView(refresh, gap(MATCH_PARENT, dp(48), 14));
        Button close = button(StringDecoder.decode("ScKit-f42221c96bc50b3a30149e20ab42edbd99e6a1a0eea14c1336ae6eb5631bda99", "ScKit-07c5c750799da6f2"));
        close.setOnClickListener(new LogoutClick(this));
        card.addView(close, gap(MATCH_PARENT, dp(48), 14));

        LinearLayout right = card();
        right.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView qrTitle = text(StringDecoder.decode("ScKit-14ff93e740db921f0775cf8ee14d476e65d56cc1211ba25ee5870d016e0e005b", "ScKit-07c5c750799da6f2"), 21, 0xFFF5F5F3);
        qrTitle.setTypeface(null, Typeface.BOLD);
        right.addView(qrTitle);
        qr = new ImageView(this);
        qr.setContentDescription(StringDecoder.decode("ScKit-6a05721ce87cdf86d49610143a832f3f07763de09e661f824a05a70af31d8533", "ScKit-07c5c750799da6f2"));
        qr.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Stays hidden until showSupport has encoded a number that passes its pattern check.
        qr.setVisibility(View.GONE);
        // The 444 by 444 bitmap is scaled down into this 222 dp square by FIT_CENTER.
        right.addView(qr, gap(dp(222), dp(222), 18));
        phone = text(StringDecoder.decode("ScKit-0478d4a0c390a1d369ca59c8d204340f38f8630e67619a654004a261a89b493a", "ScKit-07c5c750799da6f2"), 18, 0xFFFF842E);
        phone.setGravity(Gravity.CENTER);
        right.addView(phone, gap(MATCH_PARENT, WRAP_CONTENT, 14));
        qrCaption = text(StringDecoder.decode("ScKit-d2a0507f17f911116fb1150a5bc7edb3331921fda439ad5f6b060c5f56d85d3adec8894915fbfacee39fb2bf76808867", "ScKit-07c5c750799da6f2"), 15, 0xFFB8B8B3);
        qrCaption.setGravity(Gravity.CENTER);
        right.addView(qrCaption, gap(MATCH_PARENT, WRAP_CONTENT, 10));

        if (wide) {
            // A zero width with weight 1 lets the account card take whatever width the fixed 310
            // dp QR card leaves.
            two.addView(card, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
            LinearLayout.LayoutParams pr = new LinearLayout.LayoutParams(dp(310), WRAP_CONTENT);
            pr.leftMargin = dp(22);
            two.addView(right, pr);
        } else {
            two.addView(card, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
            two.addView(right, gap(MATCH_PARENT, WRAP_CONTENT, 18));
        }
        content.addView(two, gap(MATCH_PARENT, WRAP_CONTENT, 26));
    }

    /**
     * Adds a small letter-spaced caption and a larger value beneath it. Only the value view is
     * returned, so callers can update it later.
     */
    TextView value(LinearLayout parent, String label, String val) {
        TextView l = text(label, 12, 0xFFB8B8B3); l.setLetterSpacing(0.09f);
        parent.addView(l);
        TextView v = text(val, 22, 0xFFF5F5F3);
        v.setPadding(0, dp(3), 0, dp(14));
        parent.addView(v);
        return v;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must be set before load(), which returns early while resumed is false.
        resumed = true;
        load();
    }

    @Override
    protected void onPause() {
        // Cancels the pending timer. A fetch already running still finishes, but its posted result
        // sees resumed false and stops without queuing another update.
        resumed = false;
        Remote.MAIN.removeCallbacks(update);
        super.onPause();
    }

    /**
     * Returns one decoded text when the key is absent. A different text is returned for JSON null,
     * an empty value or either of two decoded sentinel values. Anything else is parsed as seconds
     * since the epoch and formatted as a date in the device's default time zone. Non-numeric input
     * such as "12.5", or a value out of range, lands on the absent-key text. The upper bound also
     * keeps s * 1000 far below overflow: 253402300799 × 1000 is about 2.5e14, against a long
     * maximum of about 9.2e18.
     */
    static String expiry(JSONObject data) {
        final String key = StringDecoder.decode("ScKit-94d3406b427ac556809904dfdb6ab8bb", "ScKit-785b5e1d24a48c46");
        if (!data.has(key)) return StringDecoder.decode("ScKit-7278c0f87a9f0cfdec713f0307f03311825db4ab8b133dd1d38f84699e4d8d80", "ScKit-785b5e1d24a48c46");
        String raw = data.optString(key, "");
        // isNull is checked separately because a JSON null must be detected independently of the
        // string optString returns for it.
        if (data.isNull(key) || raw.isEmpty()
                || StringDecoder.decode("ScKit-f60abcd0b08a994d54f976bd8e4f3a97", "ScKit-785b5e1d24a48c46").equals(raw)
                || StringDecoder.decode("ScKit-4076af593f89d4077e34205d97539491", "ScKit-785b5e1d24a48c46").equals(raw)) return StringDecoder.decode("ScKit-cd9991d03a94c57d597488c1685af95109ba603fa3f78d3b1efafba6c977ce36", "ScKit-785b5e1d24a48c46");
        try {
            long s = Long.parseLong(raw);
            // Seconds since the epoch, capped at the end of year 9999
            if (s <= 0 || s > 253402300799L) return StringDecoder.decode("ScKit-7278c0f87a9f0cfdec713f0307f03311825db4ab8b133dd1d38f84699e4d8d80", "ScKit-785b5e1d24a48c46");
            return new SimpleDateFormat(StringDecoder.decode("ScKit-b6b17f6bd8d871d55184fea59de70858a90999d2a587eea1438d77f073386871", "ScKit-785b5e1d24a48c46"),
                    new Locale(StringDecoder.decode("ScKit-ecb0cc412ad100a2b65972c3d3025151", "ScKit-785b5e1d24a48c46"),
                            StringDecoder.decode("ScKit-a3ef046018827bb11430672117201d56", "ScKit-785b5e1d24a48c46"))).format(new Date(s * 1000L));
        } catch (Exception ignored) { return StringDecoder.decode("ScKit-7278c0f87a9f0cfdec713f0307f03311825db4ab8b133dd1d38f84699e4d8d80", "ScKit-785b5e1d24a48c46"); }
    }

    /**
     * Compares the field case-insensitively against four decoded values, each mapped to its own
     * display text. Any unmatched value gets the final fallback text.
     */
    static String status(JSONObject data) {
        String st = data.optString(StringDecoder.decode("ScKit-79942282fb7401e4214b6c13730e2034", "ScKit-785b5e1d24a48c46"));
        if (StringDecoder.decode("ScKit-d04f9bfba7e150f0c1318e4ff56873b4", "ScKit-785b5e1d24a48c46").equalsIgnoreCase(st)) return StringDecoder.decode("ScKit-c5556d11595b7b0ac8a73bef627ae952", "ScKit-785b5e1d24a48c46");
        if (StringDecoder.decode("ScKit-9c5da41835ae13cb3425258f7ed6edcd", "ScKit-785b5e1d24a48c46").equalsIgnoreCase(st)) return StringDecoder.decode("ScKit-6e2b567d64e813103f5563a71acdf64e", "ScKit-785b5e1d24a48c46");
        if (StringDecoder.decode("ScKit-58cdf89e8a5c8cf6c8de70add5aa9674", "ScKit-785b5e1d24a48c46").equalsIgnoreCase(st)) return StringDecoder.decode("ScKit-5b5e1c8098382309a574567cf353626b", "ScKit-785b5e1d24a48c46");
        if (StringDecoder.decode("ScKit-e6d28bd6b376630b0488fc934f01bee6", "ScKit-785b5e1d24a48c46").equalsIgnoreCase(st)) return StringDecoder.decode("ScKit-ec73f32431c9662654c35aca351084bf", "ScKit-785b5e1d24a48c46");
        return StringDecoder.decode("ScKit-697083c990b19cb7b6b3e2d82dffdb9e825db4ab8b133dd1d38f84699e4d8d80", "ScKit-785b5e1d24a48c46");
    }

    void load() {
        // The guard blocks overlapping fetches and fetches while paused. Removing the pending
        // update keeps at most one timer queued, because the result handler queues a fresh one.
        if (loading || !resumed) return;
        loading = true;
        Remote.MAIN.removeCallbacks(update);
        // Taken on the main thread as a snapshot, so the background work uses one consistent
        // session. The result handler compares these values with the live Remote fields to detect
        // a session change.
        final String server = Remote.server, user = Remote.user, pass = Remote.password;
        hint.setText(StringDecoder.decode("ScKit-468554c3774bce070a525e3d687102859db291c3b51f0ae16e4184cb3859efd6", "ScKit-07c5c750799da6f2"));
        FETCH.execute(() -> {
            String numero = null;
            JSONObject data = null;
            try {
                // Kept in its own try block so a failure here cannot stop the account request.
                // numero stays null when the flag is false or anything throws, and showSupport
                // treats null as "no answer", keeping the current display.
                JSONObject play = new JSONObject(Remote.request(StringDecoder.decode("ScKit-5898be39afcf4bc5af92254edc8e3035f7c28a02da6a13a8d4684c6d97051a3be70ebdf8a645c8619aad8cecae95855c", "ScKit-07c5c750799da6f2"), null));
                if (play.optBoolean(StringDecoder.decode("ScKit-1032c428eb7ca8240222a7dbaa54575c", "ScKit-07c5c750799da6f2")))
                    numero = play.getJSONObject(StringDecoder.decode("ScKit-f25d31308a8a0b7fa2d4d6438e7f8dd3", "ScKit-07c5c750799da6f2"))
                            .optString(StringDecoder.decode("ScKit-5c8795bd44e75458ad4da3a1fa9f9f9b", "ScKit-07c5c750799da6f2"), "");
            } catch (Exception ignored) {}
            try {
                // Uri.encode escapes the user and password, so "a b&c" becomes "a%20b%26c" and
                // cannot split the query.
                if (Remote.ready && !server.isEmpty()) {
                    JSONObject response = new JSONObject(Remote.request(server
                            + StringDecoder.decode("ScKit-a7d2bb4c4ed4c9bf0db84d7bd3714a39ce7db5f6d9bbbd35472a49a18c6125ee", "ScKit-07c5c750799da6f2") + Uri.encode(user)
                            + StringDecoder.decode("ScKit-4c01d9613ef1823cf9c2e5c16926428b", "ScKit-07c5c750799da6f2") + Uri.encode(pass), null));
                    data = response.optJSONObject(StringDecoder.decode("ScKit-2d9b072e4ebeac2ffde361971789ea2a", "ScKit-07c5c750799da6f2"));
                    // optInt returns 0 for a missing field, so a missing flag counts as failure
                    // just like a value other than 1.
                    if (data == null || data.optInt(StringDecoder.decode("ScKit-3efd8bb54eeaf0d28022fd7853c43c1c", "ScKit-07c5c750799da6f2")) != 1) data = null;
                }
            } catch (Exception ignored) {}
            final JSONObject account = data;
            final String support = numero;
            Remote.MAIN.post(() -> {
                // Reset before any early return, so a discarded result still lets the next
                // onResume fetch.
                loading = false;
                // Returning here also skips the postDelayed call, ending the refresh loop for a
                // closed or paused screen.
                if (isFinishing() || isDestroyed() || !resumed) return;
                // Ignore results that belong to a session which has since changed
                if (!Remote.ready || !user.equals(Remote.user) || !server.equals(Remote.server)) return;
                if (account != null) {
                    // Falls back to the captured user when the response has no name field.
                    username.setText(account.optString(StringDecoder.decode("ScKit-3931b62f04613e4cc4acddbb1231c835", "ScKit-07c5c750799da6f2"), user)); expiry.setText(expiry(account)); status.setText(status(account));
                    hint.setText(StringDecoder.decode("ScKit-b689130b5b9603c987034e9668eada63", "ScKit-07c5c750799da6f2")
                            + new SimpleDateFormat(StringDecoder.decode("ScKit-f92448ab824238a2e7560537eb0e9682", "ScKit-07c5c750799da6f2"),
                                    new Locale(StringDecoder.decode("ScKit-e4edb67172533c16b55119ccbf03168b", "ScKit-07c5c750799da6f2"),
                                            StringDecoder.decode("ScKit-7dd9cea6e1fe5c71cd812f22e036c6c8", "ScKit-07c5c750799da6f2"))).format(new Date())
                            + StringDecoder.decode("ScKit-012006021d8e8a63b17152d1a641e7f09b02bfbb98b96e625dd989dc0e555e4e", "ScKit-07c5c750799da6f2"));
                } else { expiry.setText(StringDecoder.decode("ScKit-c9bfc7280ab5a9193344d7430a361d330257bbfbe6ee5186f58bb4c9db300f26", "ScKit-07c5c750799da6f2")); status.setText(StringDecoder.decode("ScKit-dedc24e18453c7ec356604c3e0a2fa77863c46898d1b8f15f58e418bc1efc7a8", "ScKit-07c5c750799da6f2")); hint.setText(StringDecoder.decode("ScKit-a751a74e31c576a1577a90fe94b6c709bd20dda83bca6b2799c34e5e9662ec0de858d7a22ee1f7f8ddaae0184b4e4599", "ScKit-07c5c750799da6f2")); }
                // Runs on both success and failure, so the device id and support display refresh
                // either way.
                device.setText(Remote.id); showSupport(support);
                // Queued after every applied result, including failures, so a failed load is
                // retried every 30 seconds while the screen is resumed.
                Remote.MAIN.postDelayed(update, 30000);
            });
        });
    }

    void showSupport(String numero) {
        // A missing answer keeps any QR already shown. Fallback text appears only if nothing has
        // been displayed yet.
        if (numero == null) {
            if (displayedPhone.isEmpty()) { phone.setText(StringDecoder.decode("ScKit-44c6a9feb67abe483143f6d1274ea5842ba8cc233306ccab6fa5d7832559e49a", "ScKit-07c5c750799da6f2")); qrCaption.setText(StringDecoder.decode("ScKit-7c4fc35de40df4d5cb08b2327b6efd250c4ecab7c5fd91241d2ce5a16784dbc6", "ScKit-07c5c750799da6f2")); }
            return;
        }
        if (!numero.matches(StringDecoder.decode("ScKit-1693133e9733963461cf87fd688fa3ecf9c2f80632c412ab838171c0520ce334", "ScKit-07c5c750799da6f2"))) {
            // A number that fails the pattern clears the cache and hides the QR, so a later valid
            // number is encoded afresh.
            displayedPhone = ""; qr.setImageDrawable(null); qr.setVisibility(View.GONE); phone.setText(StringDecoder.decode("ScKit-b0ef0a8f9dd9b0d6e503d53eb438ee423ea004f79b65a42268189f45922c9277", "ScKit-07c5c750799da6f2")); qrCaption.setText(StringDecoder.decode("ScKit-2fd29dc50bf1096e78aaf64748e152531dd743d99e062e2bd22d77b8a923854a0f09dbed49e775113642e0df2b0660ce", "ScKit-07c5c750799da6f2")); return;
        }
        phone.setText(StringDecoder.decode("ScKit-0298842a3591967776c2785779bd91fe", "ScKit-07c5c750799da6f2") + numero); qrCaption.setText(StringDecoder.decode("ScKit-5e20153c6a815a7ca2a93a231faba6b749dbb1dc0e2923859d187dc322fc3715fc386270807d5d9dff35c87cc99285db6824051394a39a4fc55caaa012c7ff16", "ScKit-8cb38f1508a98e7a"));
        // The QR bitmap is only rebuilt when the number changes
        if (numero.equals(displayedPhone)) return;
        // Encodes a decoded prefix plus the number as a 444 by 444 QR with a 4-module margin, then
        // copies the matrix row by row into a pixel array; for example, x=10, y=2 maps to index 2
        // × 444 + 10 = 898. RGB_565 suffices for pure black and white and takes 394,272 bytes
        // instead of 788,544 at four bytes per pixel. displayedPhone is set only after the image
        // is shown. On any exception the catch clears it, so the next call tries encoding again.
        try { Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class); hints.put(EncodeHintType.MARGIN, 4); BitMatrix m = new MultiFormatWriter().encode(StringDecoder.decode("ScKit-4c73847592ff8b4c9cbd11666e9b8029", "ScKit-8cb38f1508a98e7a") + numero, BarcodeFormat.QR_CODE, 444, 444, hints); int[] p = new int[444 * 444]; for (int y = 0; y < 444; y++) for (int x = 0; x < 444; x++) p[y * 444 + x] = m.get(x, y) ? Color.BLACK : Color.WHITE; Bitmap b = Bitmap.createBitmap(p, 444, 444, Bitmap.Config.RGB_565); qr.setImageBitmap(b); qr.setVisibility(View.VISIBLE); displayedPhone = numero; }
        catch (Exception e) { displayedPhone = ""; qr.setVisibility(View.GONE); qrCaption.setText(StringDecoder.decode("ScKit-a3f03bb2eab67f14c089b3dc6bb4fbed6d7066a55791118c368af34f3cf759630e4e4347617593772f770f8df9dcab92", "ScKit-8cb38f1508a98e7a")); }
    }
}
