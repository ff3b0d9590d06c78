package com.cv.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cv.media.app.ListasApp;
import com.cv.media.remote.Remote;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import tmdb.TmdbStandIn;

/**
 * The start runner (not part of the test suite): starts the launcher activity, or the one named by
 * -Dactivity, under Robolectric, lets it settle, prints the texts on screen and writes a PNG
 * screenshot (-Dpng, default target/screen.png). -Dsignedin starts behind the gate, the way a
 * finished activation leaves Remote. -Dextra.NAME=NUMBER hands the activity a long extra. Unless
 * tmdb.api is set, it starts the TMDB stand-in on stubs/tmdb/data.json and points tmdb.api and
 * tmdb.image at it. The device has an id, as a device has, so the start signs it in (ListasApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", application = StartScreen.Device.class)
public class StartScreen {

    /** The app on a device with an id. */
    public static class Device extends ListasApp {
        @Override
        public void onCreate() {
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
            super.onCreate();
        }
    }

    @Test
    public void start() throws Exception {
        if (System.getProperty("signedin") != null) {
            Remote.install(RuntimeEnvironment.getApplication());
            for (String[] value : new String[][] {{"ready", null}, {"server", "http://panel.invalid"}, {"user", "demo"}}) {
                Field field = Remote.class.getDeclaredField(value[0]);
                field.setAccessible(true);
                field.set(null, value[1] == null ? (Object) Boolean.TRUE : value[1]);
            }
        }
        if (System.getProperty("tmdb.api") == null) {
            String base = "http://127.0.0.1:" + TmdbStandIn.start("stubs/tmdb/data.json").getAddress().getPort();
            System.setProperty("tmdb.api", base + "/3/");
            if (System.getProperty("tmdb.image") == null) System.setProperty("tmdb.image", base + "/t/p/");
        }
        Class<? extends Activity> type = Class.forName(System.getProperty("activity", "com.cv.media.remote.Login"))
                .asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("extra.")) intent.putExtra(name.substring(6), Long.parseLong(System.getProperty(name)));
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + type.getName() + (activity.isFinishing() ? " (finished: "
                + Shadows.shadowOf(activity).getNextStartedActivity() + ")" : ""));
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot " + png);
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
