package com.zenravio.exclmail;

import android.content.Context;

import java.io.File;

/**
 * Finds the app's folder on external storage, where exports are written and read back.
 */
public class StorageUtils {
    Context context;

    public StorageUtils(Context context) {
        this.context = context;
    }

    /**
     * The named folder in the app's external files directory, created when missing.
     */
    public File getCreateStorageDirectoryPath(String folder) {
        File dir = new File(context.getExternalFilesDir(null), folder);
        dir.mkdirs();
        return dir;
    }

    public File storeToDirectory(String folder, String name) {
        return new File(getCreateStorageDirectoryPath(folder), name);
    }
}
