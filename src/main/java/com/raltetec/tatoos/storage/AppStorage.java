/*
 * Holds app-wide static values and resolves a folder named after the app's string resource under
 * external storage, creating it when missing.
 */
package com.raltetec.tatoos.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.raltetec.piercing.photo.editor.R;

import java.io.File;

public class AppStorage {

    static File externalStorageDir;
    static File appDirectory;

    public static Bitmap bitmap;
    public static String appName = "Piercing Photo Editor";

    public static boolean enabled;

    /**
     * Ends with a slash so a category file name can be appended directly.
     */
    public static String assetCategoryPath = "file:///android_asset/tatoos/category/";

    public static String getAppDirectory(Context context) {
        externalStorageDir = Environment.getExternalStorageDirectory();
        // Both static fields are overwritten on every call, so they reflect the most recent
        // context passed in.
        appDirectory = new File(externalStorageDir.getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/");
        if (!appDirectory.exists()) {
            appDirectory.mkdirs();
        }
        return appDirectory.getAbsolutePath();
    }

}
