/*
 * Tests AddCloudAccountActivity under Robolectric in three areas: search text and addresses loaded
 * into its WebView, a WebView download fetched from a local HttpServer, and the list of zip files
 * found on emulated external storage. `zip` writes a one-entry archive and can set the encryption
 * flag, which makes the page ask for a password before importing. `confirmPassword` fills in and
 * confirms the newest AlertDialog, and `waitFor` polls with the main looper drained. Both tests
 * end by waiting for the toast that the page shows for the chosen file name.
 */
package com.cv.media.m.netdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.leanback.widget.VerticalGridView;

import com.cv.media.m.netdisk.ui.activity.AddCloudAccountActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetDiskImportTest {

    /**
     * Polls up to 200 times at 20 ms, about 4 seconds, and idles the main looper after each sleep
     * so that results posted from download and scan threads are delivered.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A zip with one entry; with a password its entry is marked encrypted (PKZIP flag bit 0). */
    static File zip(File file, boolean password) throws Exception {
        // Callers pass nested paths such as Download/listas/series.zip, so missing folders are
        // created first.
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("list.m3u"));
            out.write("#EXTM3U\n".getBytes());
        }
        if (password) {
            try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
                // In the first local file header, offset 6 follows the 4-byte signature and the
                // 2-byte version field and holds the general-purpose flags; writing 1 there sets
                // bit 0.
                f.seek(6);
                f.write(1);
            }
        }
        return file;
    }

    static void confirmPassword(String password) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        ((EditText) Shadows.shadowOf(dialog).getView()).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the click posts before the caller goes on.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchesAndAddressesOpenInTheWebViewAndDownloadsGoToTheViewModel() throws Exception {
        // The served body is the password-flagged zip, so the page is expected to ask for a
        // password once the download finishes.
        byte[] body = Files.readAllBytes(zip(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pack.zip"), true).toPath());
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/get", x -> {
            // The URL path ends in /get, so the expected saved name, pack.zip, matches the
            // filename in this header.
            x.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"pack.zip\"");
            x.sendResponseHeaders(200, body.length);
            try (OutputStream out = x.getResponseBody()) { out.write(body); }
        });
        server.start();
        try {
            AddCloudAccountActivity activity = Robolectric.buildActivity(AddCloudAccountActivity.class).setup().get();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // first use: the guide lies over the search box until next is pressed
            View next = activity.findViewById(R.id.next_1);
            // On first use a guide covers the search box; after next is clicked its view is
            // expected to be gone from the hierarchy.
            next.performClick();
            assertNull(activity.findViewById(R.id.next_1));
            assertEquals("No net-disk account: add one", ((android.widget.TextView) activity.findViewById(R.id.accounts)).getText().toString());

            EditText search = activity.findViewById(R.id.et_search);
            View web = activity.findViewById(R.id.web_container);
            WebView webView = (WebView) ((android.view.ViewGroup) web).getChildAt(0);
            search.setText("gatos pretos");
            // Plain words become a search query; the expected URL keeps the space as typed, not
            // encoded.
            search.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals("http://www.google.com.hk/search?q=gatos pretos", Shadows.shadowOf(webView).getLastLoadedUrl());
            assertEquals(View.VISIBLE, web.getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.flexLayout).getVisibility());
            search.setText("example.org/listas");
            search.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals("https://example.org/listas", Shadows.shadowOf(webView).getLastLoadedUrl());

            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/get";
            // Calling the registered DownloadListener directly stands for the WebView starting a
            // download; the file is expected in the app's external Downloads folder.
            Shadows.shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", "attachment", "application/zip", body.length);
            File saved = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "pack.zip");
            // The password prompt is taken as the sign that the download is complete; after it,
            // the saved size must equal the served size and the progress bar must be hidden.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(body.length, saved.length());
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
            confirmPassword("segredo");
            waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("importing pack.zip"));
            assertEquals("importing pack.zip needs the vendor net-disk server, which is not available", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void theLocalListShowsTheScannedZipsAndAsksAPasswordFirstWhereOneIsNeeded() throws Exception {
        // Storage has to be mounted and readable before the activity starts, or its scan finds
        // nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File root = Environment.getExternalStorageDirectory();
        // Two zips, one of them in a subfolder and password-flagged, plus a .txt file; a count of
        // 2 means the nested zip is found and the text file is left out.
        zip(new File(root, "Download/filmes.zip"), false);
        zip(new File(root, "Download/listas/series.zip"), true);
        new File(root, "Download/notas.txt").createNewFile();

        AddCloudAccountActivity activity = Robolectric.buildActivity(AddCloudAccountActivity.class).setup().get();
        VerticalGridView grid = activity.findViewById(R.id.grid_view);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        // The tip view is expected to be hidden once the list has entries.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_tip).getVisibility());
        // Robolectric does not lay out this grid by itself; measuring it at exactly 1000 by 1000
        // and laying it out again creates the child views that getChildAt reads.
        grid.layout(0, 0, 1000, 1000);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 1000);
        // The first row's text starts with the file name, with the unflagged filmes.zip first.
        assertTrue(((android.widget.TextView) grid.getChildAt(0)).getText().toString().startsWith("filmes.zip"));

        // Clears dialogs from earlier steps, so the null check below sees only what this click
        // opens.
        ShadowAlertDialog.reset();
        // A zip without the encryption flag goes straight to import, and no dialog is expected.
        grid.getChildAt(0).performClick();
        waitFor(() -> "importing filmes.zip needs the vendor net-disk server, which is not available".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The flagged series.zip asks for a password first, and the import toast follows the
        // confirm.
        grid.getChildAt(1).performClick();
        confirmPassword("1234");
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("importing series.zip"));
    }
}
