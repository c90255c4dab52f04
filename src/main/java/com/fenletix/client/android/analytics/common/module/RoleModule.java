/*
 * Caches the current game role's fields in a process-wide singleton so event builders can read
 * them. setRoleInfo merges a map of string values into the cache, keeping old values for keys that
 * are missing or blank. Getters substitute defaults for unset fields: "0" for user_lev and
 * vip_lev, "" for the rest. A flag records whether role info has been set since the last logout.
 */
package com.fenletix.client.android.analytics.common.module;

import android.text.TextUtils;

import java.util.Map;

public class RoleModule
{
    // 角色等级，默认为0
    protected String user_lev = "0";
    /**
     * Null until the first setRoleInfo; the getters return "" instead of null.
     */
    protected String role_id, role_name, server_zone, server, realserver;
    /**
     * vip_lev starts at "0" like user_lev; the others start null.
     */
    protected String vip_lev = "0", zhanli, gold1, gold2, gold3, club_id;

    /**
     * Becomes true after any non-null map reaches setRoleInfo, even one with no usable keys; only
     * logout resets it.
     */
    private boolean isRoleInfoSet = false;

    public static RoleModule getInstance()
    {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder
    {
        static final RoleModule instance = new RoleModule();
    }

    /**
     * 为角色相关缓存字段数据赋值，用于后续事件取数赋值到基础字段
     */
    public void setRoleInfo(Map<String, String> roleInfo)
    {
        // A null map returns at once, leaving every field and the flag untouched.
        if (roleInfo == null) return;

        // Each field takes the incoming value only if it has non-whitespace text; otherwise it
        // keeps its current value through the getter, which also turns a never-set null into "".
        // Example: {"role_id":"  ","server":"s1"} keeps role_id, sets server to s1, and leaves
        // every other field as it was, with null ones becoming "".
        this.role_id = isNotNullOrEmpty(roleInfo.get("role_id")) ? roleInfo.get("role_id") : this.getRole_id();
        this.role_name = isNotNullOrEmpty(roleInfo.get("role_name")) ? roleInfo.get("role_name") : this.getRole_name();
        this.server_zone = isNotNullOrEmpty(roleInfo.get("server_zone")) ? roleInfo.get("server_zone") : this.getServer_zone();
        this.server = isNotNullOrEmpty(roleInfo.get("server")) ? roleInfo.get("server") : this.getServer();
        this.realserver = isNotNullOrEmpty(roleInfo.get("realserver")) ? roleInfo.get("realserver") : this.getRealserver();
        this.user_lev = isNotNullOrEmpty(roleInfo.get("user_lev")) ? roleInfo.get("user_lev") : this.getUser_lev();
        this.vip_lev = isNotNullOrEmpty(roleInfo.get("vip_lev")) ? roleInfo.get("vip_lev") : this.getVip_lev();
        this.zhanli = isNotNullOrEmpty(roleInfo.get("zhanli")) ? roleInfo.get("zhanli") : this.getZhanli();
        this.gold1 = isNotNullOrEmpty(roleInfo.get("gold1")) ? roleInfo.get("gold1") : this.getGold1();
        this.gold2 = isNotNullOrEmpty(roleInfo.get("gold2")) ? roleInfo.get("gold2") : this.getGold2();
        this.gold3 = isNotNullOrEmpty(roleInfo.get("gold3")) ? roleInfo.get("gold3") : this.getGold3();
        this.club_id = isNotNullOrEmpty(roleInfo.get("club_id")) ? roleInfo.get("club_id") : this.getClub_id();

        isRoleInfoSet = true;

        return;
    }

    /**
     * 退出登录，重置角色信息设置标记
     */
    public void logout()
    {
        // Clears only the flag; cached role values stay and the getters keep returning them until
        // setRoleInfo overwrites them.
        isRoleInfoSet = false;
    }

    private static boolean isNotNullOrEmpty(String str)
    {
        // Whitespace-only text counts as empty here, so " " is rejected, while the getters'
        // TextUtils.isEmpty does not trim.
        return str != null && !str.trim().isEmpty();
    }

    public boolean isRoleInfoSet()
    {
        return isRoleInfoSet;
    }

    public String getUser_lev()
    {
        // Null or "" gives "0", so an unset level is reported as 0 rather than blank.
        if (TextUtils.isEmpty(user_lev))
        {
            return "0";
        }
        else
        {
            return user_lev;
        }
    }

    public String getVip_lev()
    {
        if (TextUtils.isEmpty(vip_lev))
        {
            return "0";
        }
        else
        {
            return vip_lev;
        }
    }

    public String getZhanli()
    {
        // An unset value yields "" instead of null, so String.valueOf in the event builders gets
        // "" rather than the text "null".
        if (TextUtils.isEmpty(zhanli))
        {
            return "";
        }
        else
        {
            return zhanli;
        }
    }

    public String getGold1()
    {
        if (TextUtils.isEmpty(gold1))
        {
            return "";
        }
        else
        {
            return gold1;
        }
    }

    public String getGold2()
    {
        if (TextUtils.isEmpty(gold2))
        {
            return "";
        }
        else
        {
            return gold2;
        }
    }

    public String getGold3()
    {
        if (TextUtils.isEmpty(gold3))
        {
            return "";
        }
        else
        {
            return gold3;
        }
    }

    public String getClub_id()
    {
        if (TextUtils.isEmpty(club_id))
        {
            return "";
        }
        else
        {
            return club_id;
        }
    }

    public String getRole_id()
    {
        if (TextUtils.isEmpty(role_id))
        {
            return "";
        }
        else
        {
            return role_id;
        }
    }

    public String getRole_name()
    {
        if (TextUtils.isEmpty(role_name))
        {
            return "";
        }
        else
        {
            return role_name;
        }
    }

    public String getServer_zone()
    {
        if (TextUtils.isEmpty(server_zone))
        {
            return "";
        }
        else
        {
            return server_zone;
        }
    }

    public String getServer()
    {
        if (TextUtils.isEmpty(server))
        {
            return "";
        }
        else
        {
            return server;
        }
    }

    public String getRealserver()
    {
        if (TextUtils.isEmpty(realserver))
        {
            return "";
        }
        else
        {
            return realserver;
        }
    }
}
