/*
 * Finds which classes implement each SDK feature and creates them. loadSdk reads two asset XML
 * files in order. sdk_application_plugins.xml fills a map from application name to class name, and
 * sdk_plugins.xml fills a list of class names for each integer feature code. It then initializes
 * GSCps and GSNetwork. initPlugin and initPlugins create instances by reflection, preferring
 * classes registered in the common factory over names from sdk_plugins.xml, and trying an Activity
 * constructor before a no-argument one. Both maps live in the singleton and are filled only by the
 * load methods, so lookups before loadPlugins find nothing.
 */
package com.gs.sdk.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Xml;

import com.gs.sdk.Constants;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.utils.LogUtils;
import com.gs.sdk.utils.Utils;
import com.fenletix.core.util.dev.SDKParams;
import com.fenletix.core.util.pack.PackUtils;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PluginFactory {

    /**
     * Created lazily in getInstance and shared by all callers.
     */
    private static PluginFactory instance;

    private Map<String, String> applicationProxy = null;
    /**
     * Feature code to class names in file order, without repeats; getPluginName uses only the
     * first entry.
     */
    private Map<Integer, List<String>> supportedPlugins = null;
    /**
     * Set when the factory is built and reset in loadSdk.
     */
    public long startTime = System.currentTimeMillis();

    public static PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    /**
     * 功能组件添加容器
     */
    private PluginFactory() {
        applicationProxy = new HashMap<>();
        supportedPlugins = new HashMap<>();
    }

    public void loadSdk(Context context) {
        // 加载application
        loadApplication(context);
        // Reset after loadApplication, so the time spent parsing the application file is not
        // counted from here.
        startTime = System.currentTimeMillis();

        // 加载plugin组件信息
        loadPlugins(context);

        // 功能组件初始化
        try {
            // Each init has its own try, so if GSCps fails GSNetwork still initializes; errors are
            // logged and not rethrown.
            GSCps.getInstance().init();
        } catch (Exception e) {
            LogUtils.d(FENLETIX.getInstance().printErrorInfo(e));
        }
        try {
            GSNetwork.getInstance().init();
        } catch (Exception e) {
            LogUtils.d(FENLETIX.getInstance().printErrorInfo(e));
        }

    }

    /**
     * 加载Application
     *
     * @param context 上下文
     */
    public void loadApplication(Context context) {
        String applicationXml = Utils.getAssetConfigs(context, "sdk_application_plugins.xml");
        // A missing asset leaves the map as it was and is only logged.
        if (null == applicationXml) {
            LogUtils.d("GSSDK的功能【Application】类文件加载失败");
            return;
        }
        final StringBuilder appBuilder = new StringBuilder("【Application】实现类");
        XmlPullParser xmlParser = Xml.newPullParser();
        try {
            xmlParser.setInput(new StringReader(applicationXml));
            int eventType = xmlParser.getEventType();
            while (XmlPullParser.END_DOCUMENT != eventType) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("application".equals(xmlParser.getName())) {
                        // Attributes are read by position, not by name: the first is the key and
                        // the second is the class name, so attribute order in the XML matters.
                        String key = xmlParser.getAttributeValue(0);
                        String value = xmlParser.getAttributeValue(1);
                        appBuilder.append("Application名称：【").append(key).append("】").append("类名称：【").append(value).append("】").append("\n");
                        // A repeated key overwrites the class name stored earlier.
                        applicationProxy.put(key, value);
                    }
                }
                eventType = xmlParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // A parse error stops reading but keeps the entries already added, and the summary is
            // still logged.
            LogUtils.w("功能类实现失败 XmlPullParserException：\n" + FENLETIX.getInstance().printErrorInfo(e));
        }
        LogUtils.d(appBuilder.toString());
    }

    /**
     * @param context 上下文
     *                加载插件
     */
    public void loadPlugins(Context context) {
        String activeXml = Utils.getAssetConfigs(context, "sdk_plugins.xml");
        if (null == activeXml) {
            LogUtils.d("GSSDK功能实现文件加载失败");
            return;
        }
        XmlPullParser xmlParser = Xml.newPullParser();
        StringBuilder builder = new StringBuilder();
        try {
            xmlParser.setInput(new StringReader(activeXml));
            int eventType = xmlParser.getEventType();
            while (XmlPullParser.END_DOCUMENT != eventType) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("plugin".equals(xmlParser.getName())) {
                        String plugin = xmlParser.getAttributeValue(0);
                        // The first attribute is the class name and the second is the feature
                        // code; a non-numeric code throws NumberFormatException, which is not
                        // caught here and leaves loadPlugins and loadSdk.
                        int type = Integer.parseInt(xmlParser.getAttributeValue(1));
                        builder.append("功能组件类型：").append("【").append(Constants.getPluginName(type)).append("】").append("【").append(plugin).append("】").append("\n");;
                        // The list is created on first use of a code; the contains check skips a
                        // name already listed, so loading the same file twice adds nothing.
                        if (!this.supportedPlugins.containsKey(type)) {
                            this.supportedPlugins.put(type, new ArrayList<>());
                        }
                        if (!this.supportedPlugins.get(type).contains(plugin)) {
                            this.supportedPlugins.get(type).add(plugin);
                        }
                    }
                }
                eventType = xmlParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            LogUtils.w("功能类实现失败 XmlPullParserException：\n" + FENLETIX.getInstance().printErrorInfo(e));
        }
        LogUtils.d(builder.toString());
    }

    /**
     * @return 返回appliacyion使用Proxy的map
     */
    public Map<String, String> getApplicationProxy() {
        if (null == applicationProxy) {
            return new HashMap<>();
        }
        // Returns the live map, so changes callers make to it are seen by the factory.
        return applicationProxy;
    }


    /**
     * 初始化功能组件
     * @param pluginCode 功能组建标识码
     * @return 根据组建标识码生成对应功能
     */
    public Object initPlugin(int pluginCode) {
        // Holds a Class, not a constructor; if the registered class can be created, the XML list
        // is never consulted.
        Class<?> constructor = FENLETIX.getInstance().getCommonFactory().getPlugin(pluginCode);
        LogUtils.d("【Plugin】初始化插件：【" + constructor + "】 + 【" + pluginCode + "】");
        if (constructor != null) {
            Object obj = initConstructor(constructor);
            if (obj != null) {
                return obj;
            }
        }
        // The fallback uses only the first class name listed for the code.
        String name = getPluginName(pluginCode);
        if (name == null) {
            return null;
        }
        return doPluginInstance(name);
    }


    /**
     * 对象实例化
     * @param constructor 反射对象
     * @return 实例化失败时返回null
     */
    private Object initConstructor(Class<?> constructor) {
        try {
            // Any failure of the Activity-taking constructor, whether it is missing or throws,
            // falls through to the no-argument constructor; a second failure returns null without
            // logging.
            return constructor.getDeclaredConstructor(Activity.class).newInstance(FENLETIX.getInstance().getContext());
        } catch (Exception e) {

            try {
                return constructor.getDeclaredConstructor().newInstance();
            } catch (Exception t) {
            }
        }
        return null;
    }

    /**
     * 初始化同一类SDK
     * @param pluginCode 功能组建标识码
     * @return 类名称与实例的map
     */
    public Map<String, Object> initPlugins(int pluginCode) {
        List<Class<?>> objs = null;
        StringBuilder builder = new StringBuilder();
        try {
            Map<String, Object> map = new HashMap<>();
            objs = FENLETIX.getInstance().getCommonFactory().getPlugins(pluginCode);
            for (Class<?> o : objs) {
                Object obj = initConstructor(o);
                // Registered classes go in under their class name even when initConstructor
                // returned null, so the map can hold null values from this loop.
                map.put(o.getName(), obj);
            }
            LogUtils.d("CommonAddClass：" + map);
            List<String> name = supportedPlugins.get(pluginCode);
            // With no XML entries for the code, the map still returns the registered instances;
            // codes 1 and 2 log this as an error, other codes at debug level.
            if (!supportedPlugins.containsKey(pluginCode)) {
                if (pluginCode == 1 || pluginCode == 2) {
                    LogUtils.e("当前渠道还不支持的GSSDK功能类型:【" + Constants.getPluginName(pluginCode) + "】");
                } else {
                    LogUtils.d("当前渠道还不支持的GSSDK功能类型:【" + Constants.getPluginName(pluginCode) + "】");
                }

                return map;
            }
            for (String plugin : name) {
                Object object = doPluginInstance(plugin);
                builder.append(Constants.getPluginName(pluginCode) + "类名称：【").append(plugin).append("】类对象：【").append(object).append("】").append("\n");
                if (object != null) {
                    // An XML class name equal to a registered class name replaces that entry;
                    // failed names are logged and left out.
                    map.put(plugin, object);
                } else {
                    LogUtils.e("功能类实现失败:【" + plugin + "】");
                }
            }
            LogUtils.d("CommonAddClass：" + builder.toString());
            return map;
        } catch (Exception e) {
            // Any exception discards the partial map and returns an empty one.
            return new HashMap<>();
        }
    }

    /**
     * 获取SDKParams
     *
     * @param context application
     * @return SDKParams
     */
    public SDKParams getSDKParams(Application context) {
        return PackUtils.getInstance().getSDKParams(context);
    }

    private boolean isSupportPlugin(int plugin) {
        return supportedPlugins.containsKey(plugin);
    }

    public String getPluginName(int pluginCode) {
        // Null when the code is unknown or its list is empty; otherwise the first name loaded for
        // it.
        if (isSupportPlugin(pluginCode)) {
            List<String> list = supportedPlugins.get(pluginCode);
            if ((list == null) || (list.isEmpty())) {
                return null;
            }
            return list.get(0);
        }
        return null;
    }

    private Object doPluginInstance(String plugin) {

        Class instance;
        try {
            // Catches Throwable, so a class that exists but fails to load or initialize also
            // yields null instead of an error.
            instance = Class.forName(plugin);
        } catch (Throwable e) {
            LogUtils.w(FENLETIX.getInstance().printErrorInfo(e));
            return null;
        }
        try {
            // 对象实例化
            //需要action埋点
            actionEvent(plugin,"0");
            // Status "0" is recorded before any constructor runs; status "1" only after both
            // constructors fail.
            Constructor constructor = instance.getDeclaredConstructor(Activity.class);
            return constructor.newInstance(FENLETIX.getInstance().getContext());
        } catch (Exception e) {
            try {
                Constructor constructor = instance.getDeclaredConstructor();
                return constructor.newInstance();
            } catch (Exception t) {
                //需要action埋点
                actionEvent(plugin,"1");
                // Logs the exception from the Activity constructor attempt, not the one from the
                // no-argument attempt.
                LogUtils.w(FENLETIX.getInstance().printErrorInfo(e));
            }
        }
        return null;
    }

    /**
     * actions 埋点
     * @param plugin 组件名称
     * @param status 状态
     */
    private void actionEvent(String plugin,String status){
        Map<String, Object> params = new HashMap<>();
        params.put("$event_message","组件名称：" + plugin);
        params.put("$event_status",status);
    }

    public Bundle getMetaData(Context context) {
        // Returns the application's manifest meta-data, or an empty Bundle when there is none or
        // the package lookup fails, so callers never receive null.
        Bundle metaData;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                metaData = applicationInfo.metaData;
            } else {
                metaData = new Bundle();
            }
        } catch (PackageManager.NameNotFoundException e) {
            metaData = new Bundle();
        }
        return metaData;
    }

}
