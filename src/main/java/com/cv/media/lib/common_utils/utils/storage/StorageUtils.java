package com.cv.media.lib.common_utils.utils.storage;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.cv.media.lib.common_utils.provider.AppContext;

public final class StorageUtils {
    private StorageUtils() {
    }

    /** The app's private files folder. */
    public static String getAppDir() {
        return AppContext.getContext().getFilesDir().getAbsolutePath();
    }

    /** Whether shared storage is mounted and the app may read it. */
    public static boolean canReadStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && ContextCompat.checkSelfPermission(AppContext.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
