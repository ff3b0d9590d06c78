/*
 * Scans shared storage on an io thread down to DEPTH levels, then the top of the app's download
 * folder. It keeps each readable .zip file once by absolute path, with its size and encryption
 * flag, sorts the files by name ignoring case and posts the list. onFilePicked adds a document
 * chosen in the picker to the current list, taking its name and size from the content resolver.
 */
package com.cv.media.m.netdisk.ui.vm;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.cv.media.m.netdisk.model.CloudFileItem;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The "import local" tab: the zip packages found on shared storage (and in the app's download
 * folder) or picked in the system document picker.
 */
public class CloudImportLocalModel extends CloudImportModel {
    /** How deep the scan goes below each storage root. */
    private static final int DEPTH = 4;
    public final MutableLiveData<List<CloudFileItem>> localFiles = new MutableLiveData<>();

    public CloudImportLocalModel(@NonNull Application application) {
        super(application);
    }

    public void scanLocalFiles() {
        setLoading(true);
        Schedulers.io().scheduleDirect(() -> {
            List<CloudFileItem> found = new ArrayList<>();
            scan(Environment.getExternalStorageDirectory(), DEPTH, found);
            // Depth 1 reads only this folder's own files; a null folder, when external storage is
            // unavailable, is skipped by scan.
            scan(getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), 1, found);
            found.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            localFiles.postValue(found);
            setLoading(false);
        });
    }

    private static void scan(File dir, int depth, List<CloudFileItem> out) {
        File[] files = dir == null ? null : dir.listFiles();
        // listFiles gives null for an unreadable path or a path that is not a directory, and that
        // ends this branch.
        if (files == null) return;
        for (File f : files) {
            // Example with depth 4: files in the root and in three folder levels below it are
            // checked, and folders at the fourth level are not entered.
            if (f.isDirectory() && depth > 1) {
                scan(f, depth - 1, out);
            } else if (f.isFile() && f.getName().toLowerCase(Locale.ROOT).endsWith(".zip")) {
                boolean known = false;
                // Compares the path with every file already collected, so a file reached by both
                // scans is added only once.
                for (CloudFileItem item : out) known |= item.getPath().equals(f.getAbsolutePath());
                if (known) continue;
                try (InputStream in = new FileInputStream(f)) {
                    out.add(new CloudFileItem(f.getName(), f.getAbsolutePath(), f.length(), CloudFileItem.isEncrypted(in)));
                } catch (Exception e) {
                    // an unreadable file is left out
                }
            }
        }
    }

    /** The document picked in the system picker joins the list. */
    public void onFilePicked(Intent data) {
        Uri uri = data.getData();
        if (uri == null) return;
        String name = uri.getLastPathSegment();
        long size = 0;
        try (Cursor cursor = getApplication().getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndex gives -1 for a column the provider lacks, so each value is read
                // only when its column is present; size otherwise stays 0.
                int n = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME), s = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (n >= 0) name = cursor.getString(n);
                if (s >= 0) size = cursor.getLong(s);
            }
        } catch (Exception e) {
            // the address's last part stays the name
        }
        try (InputStream in = getApplication().getContentResolver().openInputStream(uri)) {
            List<CloudFileItem> list = new ArrayList<>();
            // Builds a new list so that a new object is set. Picking the same document twice lists
            // it twice.
            if (localFiles.getValue() != null) list.addAll(localFiles.getValue());
            list.add(new CloudFileItem(name, uri.toString(), size, CloudFileItem.isEncrypted(in)));
            // setValue requires the main thread, so onFilePicked must be called there.
            localFiles.setValue(list);
        } catch (Exception e) {
            // A document that cannot be opened or read leaves the list unchanged and shows the
            // error.
            showMessage("the picked file cannot be read: " + e.getMessage());
        }
    }
}
