/*
 * Two MediaStore helpers. saveAlbum inserts a new image row, writes the compressed bitmap into it,
 * and removes the row again if writing fails, returning null instead of throwing. getRealFilePath
 * maps a Uri back to a file path through the DATA column.
 */
package com.gs.sdk.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.OutputStream;

/**
 * Saves bitmaps to the shared Pictures album.
 */
public class ImageSaveUtil {

    /**
     * Inserts the bitmap into MediaStore (Pictures) and returns its Uri, or null on failure.
     */
    public static Uri saveAlbum(Context context, Bitmap bitmap, Bitmap.CompressFormat format, int quality, boolean recycle) {
        // Any format other than PNG and JPEG is named webp, and the MIME type says jpeg for jpg.
        // For example, JPEG gives IMG_<millis>.jpg as image/jpeg.
        String ext = format == Bitmap.CompressFormat.PNG ? "png" : format == Bitmap.CompressFormat.JPEG ? "jpg" : "webp";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + "." + ext);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + ("jpg".equals(ext) ? "jpeg" : ext));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // RELATIVE_PATH exists only from API 29, so older versions get no folder value.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    if (out == null || !bitmap.compress(format, quality, out)) {
                        // Deleting the row keeps a null stream or failed compress from leaving an
                        // empty entry in the album.
                        resolver.delete(uri, null, null);
                        uri = null;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.w("saveAlbum failed: " + e);
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            uri = null;
        }
        // Recycling happens on success and failure alike, so with recycle true the caller must not
        // use the bitmap afterwards.
        if (recycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return uri;
    }

    /**
     * The file path of a file: or content: Uri (MediaStore DATA column), null if unknown.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A Uri with no scheme is treated like a file Uri, and its path is returned as is.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        }
        return null;
    }
}
