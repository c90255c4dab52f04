package com.gs.sdk.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.gs.sdk.FENLETIX;

import org.json.JSONObject;

public class ScreenshotObserver extends ContentObserver {
    private Context context;

    public ScreenshotObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);

        // Changes reported without a uri are ignored, since the path lookup needs one.
        if (uri != null) {
            String imagePath = getPath(context, uri);
            if (isScreenshot(imagePath)) {
                LogUtils.d("Screenshot detected: " + imagePath);

                JSONObject obj = new JSONObject();
                // Failures while building or delivering the result are swallowed, so the observer
                // keeps receiving changes.
                try {
                    obj.put("imagePath", imagePath);
                    FENLETIX.getInstance().onSuccessListenerResult(74, "method_registerscreenshot", obj.toString());
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Returns the first row's file path, or null when the query gives no cursor or no rows. The
     * cursor is closed on every exit.
     */
    private String getPath(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                return cursor.getString(columnIndex);
            }
            return null;
        }
    }

    /**
     * Case-insensitive match anywhere in the path, so a folder named "screenshot" also qualifies.
     */
    private boolean isScreenshot(String imagePath) {
        if (imagePath == null) {
            return false;
        }

        String lowerCasePath = imagePath.toLowerCase();
        return lowerCasePath.contains("screenshot");
    }
}
