/*
 * Launches Android share choosers for text links and local images and sends share analytics
 * events. Both launchers start the chooser for a result under SHARE_SYSTEM_REQUEST_CODE, which the
 * caller's activity-result handler matches. shareImages turns a file path into a URI chosen by API
 * level, using getMediaStoreUri as the Android 11+ lookup, and grants read access to receiving
 * apps before launching. sendAction builds the event map from ShareParams and passes it to
 * GSAction.
 */
package com.fenletix.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.gs.sdk.params.ShareParams;
import com.gs.sdk.plugin.GSAction;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统分享工具类
 */
public class SystemShareUtils {

    /**
     * Shared with SystemShare's onActivityResult, so changing it here changes what that handler
     * matches.
     */
    public static final int SHARE_SYSTEM_REQUEST_CODE = 3330;
    public static final int SHARE_SYSTEM_REQUEST_PERMISSION_CODE = 3331;

    /**
     * 调用系统分享跳转到选择页面
     */
    public static void callSystemShareLink(Activity context, String content) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        shareIntent.setType("text/plain");

        Intent chooserIntent = Intent.createChooser(shareIntent, "分享链接");
        chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Resolution is checked on the plain send intent, not the chooser; when no app handles
        // text, a toast appears and nothing starts.
        if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivityForResult(chooserIntent, SHARE_SYSTEM_REQUEST_CODE);
        } else {
            Toast.makeText(context, "未检测到可用功能", Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareImages(String path, Activity activity) {
        File file = new File(path);
        Uri contentUri;

        // The URI source depends on the API level: Android 11 and up tries MediaStore, Android 7
        // to 10 uses FileProvider, and older versions use a raw file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            contentUri = getMediaStoreUri(activity, file);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority is the package name plus ".systemshareprovider" and must match the
                // provider's manifest declaration; getUriForFile throws IllegalArgumentException
                // for files outside its configured paths.
                contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".systemshareprovider", file);
            } else {
                contentUri = Uri.fromFile(file);
            }
        }

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        sharingIntent.setType("image/*");
        // Besides this flag, read access is granted explicitly to every package that matches the
        // send intent, so whichever target is picked can open the URI.
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(sharingIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            activity.grantUriPermission(resolveInfo.activityInfo.packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        Intent chooserIntent = Intent.createChooser(sharingIntent, "分享图片");
        chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The package that resolves the chooser intent also receives read access.
        activity.grantUriPermission(chooserIntent.resolveActivity(activity.getPackageManager()).getPackageName(), contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try{
            activity.startActivityForResult(chooserIntent, SHARE_SYSTEM_REQUEST_CODE);
        }catch (ActivityNotFoundException ex) {
            Toast.makeText(activity,"没有可以分享的应用",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Matches on file name and absolute path among external images and uses the first row; with no row, a
     * FileProvider URI is returned.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        ContentResolver contentResolver = context.getContentResolver();
        String selection = MediaStore.Images.Media.DISPLAY_NAME + "=? AND " + MediaStore.Images.Media.DATA + "=?";
        // Example: "/sdcard/Pictures/a.png" gives the arguments "a.png" and
        // "/sdcard/Pictures/a.png"; a row with _ID 42 yields the external images URI with 42
        // appended.
        String[] selectionArgs = {file.getName(), file.getAbsolutePath()};

        try (Cursor cursor = contentResolver.query(
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL),
                new String[]{MediaStore.Images.ImageColumns._ID},
                selection,
                selectionArgs,
                null)) {

            if (cursor != null && cursor.moveToFirst()) {
                long mediaId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
                return ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), mediaId);
            } else {
                return FileProvider.getUriForFile(context, context.getPackageName() + ".systemshareprovider", file);
            }
        } catch (Exception e) {
            // Any exception from the query or cursor falls back to the same FileProvider URI used
            // when no row matches.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".systemshareprovider", file);
        }
    }

    /**
     * app分享调用
     *
     * @param eventId 事件ID
     */
    public static void sendAction(ShareParams params, String status, String msg, String eventId) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("$event_message", msg);
        paramMap.put("$event_status", status);
        paramMap.put("$shareType", params.getShareType());
        // The time is taken when the event is built, in epoch milliseconds.
        paramMap.put("$start_time", System.currentTimeMillis());
        // An empty contentUrl marks the event as "pic", which matches shareSystem choosing the
        // image only when no URL is set.
        paramMap.put("$contentType", TextUtils.isEmpty(params.getContentUrl()) ? "pic" : "url");
        paramMap.put("$callType", params.getCallType());
        GSAction.getInstance().channelEvent("share", eventId, paramMap);
    }
}
