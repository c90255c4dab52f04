/*
 * Caches the logged-in user's ids in a process-wide singleton for the event builders. setUserInfo
 * merges non-blank platform_uid and user_id from a map, and the getters turn unset values into "".
 * user_type is read again from app manifest meta-data through getMetaData on each call. A flag
 * tracks whether user info has been set since the last logout.
 */
package com.fenletix.client.android.analytics.common.module;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.fenletix.client.android.analytics.GSEventManager;

import java.util.Map;

public class UserModule
{

    protected String user_id, platform_uid, user_type;
    /**
     * Becomes true after any non-null map reaches setUserInfo; logout resets only this flag, not
     * the cached ids.
     */
    protected boolean isSetUserInfo = false;

    public static UserModule getInstance()
    {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder
    {
        static final UserModule instance = new UserModule();
    }

    /**
     * 退出登录，重置用户信息设置标记
     */
    public void logout()
    {
        isSetUserInfo = false;
    }

    /**
     * 进行缓存字段赋值，用于后续事件使用
     */
    public void setUserInfo(Map<String, String> userMap)
    {
        // A null map leaves the fields and the flag unchanged.
        if (userMap == null) return;
        // A blank or missing key keeps the current value; through the getter, a never-set null
        // becomes "".
        this.platform_uid = isNotNullOrEmpty(userMap.get("platform_uid")) ?
                userMap.get("platform_uid") : this.getPlatform_uid();
        this.user_id = isNotNullOrEmpty(userMap.get("user_id")) ? userMap.get("user_id") : this.getUser_id();
        // Ignores userMap; user_type always comes from the FENLETIX_PACK_CHANNEL manifest meta-data.
        this.user_type = this.getUser_type();

        isSetUserInfo = true;
        return;
    }

    private static boolean isNotNullOrEmpty(String str)
    {
        return str != null && !str.trim().isEmpty();
    }

    public boolean isSetUserInfo()
    {
        return isSetUserInfo;
    }

    public String getUser_id()
    {
        if (TextUtils.isEmpty(user_id))
        {
            return "";
        }
        else
        {
            return user_id;
        }
    }

    public String getPlatform_uid()
    {
        if (TextUtils.isEmpty(platform_uid))
        {
            return "";
        }
        else
        {
            return platform_uid;
        }
    }

    public String getUser_type()
    {
        // Reads the manifest on each call, using the shared context from GSEventManager, with no
        // caching.
        return getMetaData(GSEventManager.getContext(), "FENLETIX_PACK_CHANNEL");
    }

    public String getMetaData(Context con, String name)
    {
        try
        {
            ApplicationInfo appInfo = con.getPackageManager().getApplicationInfo(con.getPackageName(), PackageManager.GET_META_DATA);
            // Concatenating with "" turns a missing key into the text "null" and non-string
            // meta-data, such as an integer, into its string form.
            return appInfo.metaData.get(name) + "";
        }
        catch (Throwable e)
        {
        }
        // Reached when any step throws, for example a null context or a null meta-data bundle, so
        // the caller gets "".
        return "";
    }

}
