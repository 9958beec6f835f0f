/*
 * Resolves a picked image's URI to a file path. A file URI gives its path directly; any other URI
 * is looked up through the content resolver.
 */
package com.veldavex.sdk.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** The file path behind a picked image's URI, or null where it has none. */
public class FileUtils {

    public static String getRealPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return getRealPathLegacy(context, uri);
    }

    /** Asks the content provider for the image's data column. */
    public static String getRealPathLegacy(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return null;
        try {
            // Only the first row is read, and an empty result gives null; the finally block closes
            // the cursor on every path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
