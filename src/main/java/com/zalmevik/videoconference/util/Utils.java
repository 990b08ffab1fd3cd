/*
 * Builds a Uri for a file path that suits the running API level, and an ACTION_VIEW intent that
 * opens an APK file by that Uri with the APK MIME type.
 */
package com.zalmevik.videoconference.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class Utils {
    public static Uri getPathUri(Context context, String path) {
        Uri uri;
        //android 7.0 以上使用 FileProvider

        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24 on, a content Uri from FileProvider is used. The authority packageName +
            // ".fileprovider" must match a provider declared by the app, and the path must lie in
            // its configured roots, or getUriForFile throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        } else {
            uri = Uri.fromFile(new File(path));
        }

        return uri;
    }

    public static Intent getInstallApkIntent(Context context, String path) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setFlags(268435456);

        if (Build.VERSION.SDK_INT >= 24) {
            // The receiving app needs a read grant for the content Uri from getPathUri; file Uris
            // below API 24 need none.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.setDataAndType(getPathUri(context, path), "application/vnd.android.package-archive");
        return intent;
    }
}
