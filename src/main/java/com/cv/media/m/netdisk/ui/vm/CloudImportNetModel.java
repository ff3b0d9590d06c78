/*
 * Fetches the media service's tags through ARouter into hotKeys. downloadFile saves a URL on an io
 * thread into the app's download folder, under a name guessed from the URL and the response
 * headers. Progress rises through percentages capped at 99, reaches 100 once the file is written
 * and becomes -1 on any failure. The saved file is then checked for encryption and passed to
 * importFile without a password, so an encrypted file is posted to needPassword.
 */
package com.cv.media.m.netdisk.ui.vm;

import android.app.Application;
import android.os.Environment;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cv.media.c.dao.hotkey.entity.HotKeyEntry;
import com.cv.media.c.interfaces.service.vod.IMetaService;
import com.cv.media.m.netdisk.model.CloudFileItem;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * The "import from net" tab: the hot keys (the media service's tags) and the files the web page
 * downloads. A download is saved to the app's download folder with its progress (0 to 100, -1 on
 * failure) and then imported like a local package.
 */
public class CloudImportNetModel extends CloudImportModel {
    public final MutableLiveData<List<HotKeyEntry>> hotKeys = new MutableLiveData<>();
    public final MutableLiveData<Integer> progress = new MutableLiveData<>();

    public CloudImportNetModel(@NonNull Application application) {
        super(application);
    }

    public void loadHotKeys() {
        // Results are posted to hotKeys from the io thread; an error only shows its message.
        ARouter.getInstance().navigation(IMetaService.class).fetchTags()
                .subscribeOn(Schedulers.io())
                .subscribe(r -> hotKeys.postValue(r.getResult()), e -> showMessage(e.getMessage()));
    }

    public void downloadFile(final String url) {
        // setValue requires the main thread, so downloadFile must be called there; it resets
        // progress before the io work starts.
        progress.setValue(0);
        Schedulers.io().scheduleDirect(() -> {
            File dir = getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            HttpURLConnection c = null;
            try {
                c = (HttpURLConnection) new URL(url).openConnection();
                // Reading the headers opens the connection before any of the body is read.
                File file = new File(dir, URLUtil.guessFileName(url, c.getHeaderField("Content-Disposition"), c.getContentType()));
                // getContentLengthLong gives -1 when the length is unknown, and in that case no
                // percentage is posted before 100.
                long total = c.getContentLengthLong(), done = 0;
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) >= 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        // Capped at 99 so that only the final 100 means the file is complete.
                        // Example: 4,000 of 10,000 bytes posts 40.
                        if (total > 0) progress.postValue((int) Math.min(99, done * 100 / total));
                    }
                }
                progress.postValue(100);
                boolean encrypted;
                try (InputStream in = new FileInputStream(file)) {
                    encrypted = CloudFileItem.isEncrypted(in);
                }
                importFile(new CloudFileItem(file.getName(), file.getAbsolutePath(), file.length(), encrypted), null);
            } catch (Exception e) {
                progress.postValue(-1);
                showMessage("download failed: " + e.getMessage());
            } finally {
                if (c != null) c.disconnect();
            }
        });
    }
}
