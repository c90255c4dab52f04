/*
 * Routes game calls to wrapper objects by reflection and routes SDK results back to the game.
 * call() flattens params, walks the classes registered under the wrapper name and invokes the
 * first matching public method on a lazily made per-class instance. Results arrive through
 * onSuccess or onFaile, and a per-funcCode processor maps each one to a wrapper, method and
 * GSWrapperCode. deliver() then builds the JSON and posts it to every listener. The wrapper,
 * instance and processor tables are concurrent maps and the listener list is copy-on-write, so
 * registration can overlap with calls and deliveries.
 */
package com.gs.sdk;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gs.sdk.base.ISDKListener;
import com.gs.sdk.base.OnGSListener;
import com.gs.sdk.plugin.wrapper.GSWrapperPermission;
import com.gs.sdk.plugin.wrapper.GSWrapperPlatform;
import com.gs.sdk.plugin.wrapper.GSWrapperPush;
import com.gs.sdk.plugin.wrapper.GSWrapperShare;
import com.gs.sdk.plugin.wrapper.GSWrapperTapTap;
import com.gs.sdk.plugin.wrapper.GSWrapperTools;
import com.gs.sdk.plugin.wrapper.GSWrapperWeb;
import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.utils.LogUtils;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game-facing side of FENLETIX: call(wrapper, method, params) runs a method of a wrapper
 * class by name, and every SDK result (this is an ISDKListener) is turned by its processor into
 * callback(wrapper, method, {"code":..,"msg":..,"data":..}) to the game's listeners, on the main
 * thread.
 */
public class FENLETIXReflection implements ISDKListener {

    /** Set while the agreement is re-opened after init, so doInit is not run again. */
    protected boolean hasAgreement;
    /** Set once (18, "method_init") was reported. */
    protected boolean isInitialization;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whatever thread
     * produced the result.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    protected Map<String, Object> deviceInfo = new HashMap<>();

    /**
     * Copy-on-write, so deliver()'s loop iterates over a snapshot even if a listener is added
     * during delivery.
     */
    private final List<OnGSListener> gsListeners = new CopyOnWriteArrayList<>();
    /** Wrapper name → its class names in the order added. */
    private final Map<String, List<String>> wrappers = new ConcurrentHashMap<>();
    /** One instance per wrapper class, made on first call (some constructors register things). */
    private final Map<String, Object> wrapperInstances = new ConcurrentHashMap<>();
    /**
     * funcCode → processor; a funcCode that resolves to no processor ends dispatch with no game
     * callback.
     */
    private final Map<String, WrapperMethodProcessor> processors = new ConcurrentHashMap<>();
    private final CommonFactory commonFactory = new CommonFactory();

    /**
     * Built-in wrappers are registered first, so any class added later under the same name is
     * tried before them.
     */
    protected FENLETIXReflection() {
        addWrapper("platform", GSWrapperPlatform.class.getName());
        addWrapper("tool", GSWrapperTools.class.getName());
        addWrapper("push", GSWrapperPush.class.getName());
        addWrapper("permission", GSWrapperPermission.class.getName());
        addWrapper("share", GSWrapperShare.class.getName());
        addWrapper("web", GSWrapperWeb.class.getName());
        addWrapper("taptap", GSWrapperTapTap.class.getName());
        // Web pages report their results as (63, "method_web").
        addProcessorForMethod("method_web", (requestCode, code, params) -> {
            params.put("wrapper", "web");
            params.put("method", "openWebView");
            params.put("code", GSWrapperCode.SUCCESS);
        });
    }

    public String printErrorInfo(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Keeps the game's listener; FENLETIX.init then starts the SDK.
     */
    public void init(Map<String, Object> params, OnGSListener listener) {
        addGSListener(listener);
    }

    public void addGSListener(OnGSListener listener) {
        // contains() uses equals, so a listener added twice still gets each callback only once.
        if (listener != null && !gsListeners.contains(listener)) {
            gsListeners.add(listener);
        }
    }

    /**
     * A wrapper name may have several classes; a class added again keeps its place.
     */
    public void addWrapper(String wrapper, String className) {
        List<String> classes = wrappers.computeIfAbsent(wrapper, k -> new CopyOnWriteArrayList<>());
        if (!classes.contains(className)) {
            classes.add(className);
        }
    }

    public void addProcessorForMethod(String funcCode, WrapperMethodProcessor processor) {
        // A second processor for the same funcCode replaces the first.
        processors.put(funcCode, processor);
    }

    public CommonFactory getCommonFactory() {
        return commonFactory;
    }

    /**
     * Runs the public method of that name on the wrapper's classes, the last added first (so a
     * plugin's wrapper overrides a built-in one). With params the one-Map-argument form is taken,
     * without them the no-argument form, each falling back to the other. Params are passed as a
     * HashMap of strings (maps, lists and arrays as JSON text). Returns the method's result; an
     * unknown method is answered with UN_SUPPORT.
     */
    public Object call(String wrapper, String method, Map<String, Object> params) {
        // For example {"id":5,"tags":["a"],"x":null} becomes
        // {"id":"5","tags":"[\"a\"]","x":"null"}: scalars pass through String.valueOf, so null
        // becomes the text "null".
        HashMap<String, String> args = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                boolean structured = value instanceof Map || value instanceof Collection || (value != null && value.getClass().isArray());
                args.put(entry.getKey(), structured ? JSON.toJSONString(value) : String.valueOf(value));
            }
        }
        List<String> classes = wrappers.get(wrapper);
        // An unknown wrapper name starts the index at -1, skips the loop and falls through to
        // UN_SUPPORT.
        for (int i = classes == null ? -1 : classes.size() - 1; i >= 0; i--) {
            Object target = getWrapperInstance(classes.get(i));
            // withParams is true only if the flattened map has entries, so a call with an empty or
            // null map looks for the no-argument form first.
            Method m = target == null ? null : findMethod(target.getClass(), method, !args.isEmpty());
            // A class that cannot be instantiated or has no such method is passed over, letting an
            // earlier-added class of the same wrapper answer.
            if (m == null) {
                continue;
            }
            LogUtils.d("call " + wrapper + "." + method + " → " + target.getClass().getName() + " " + args);
            try {
                // The invocation follows the found method's arity; a Map-argument method receives
                // args even when it is empty.
                return m.getParameterTypes().length == 0 ? m.invoke(target) : m.invoke(target, args);
            } catch (InvocationTargetException e) {
                LogUtils.e(wrapper + "." + method + " failed:\n" + printErrorInfo(e.getCause()));
            } catch (IllegalAccessException e) {
                LogUtils.e(printErrorInfo(e));
            }
            // Once a method is found, a failure returns null without trying other classes and
            // without any callback to the game.
            return null;
        }
        LogUtils.w("no method " + wrapper + "." + method);
        // UN_SUPPORT is delivered with empty data, so the game still gets a callback for a wrapper
        // or method name it got wrong.
        deliver(wrapper, method, GSWrapperCode.UN_SUPPORT, "");
        return null;
    }

    private Object getWrapperInstance(String className) {
        Object instance = wrapperInstances.get(className);
        if (instance == null) {
            try {
                // Needs a public no-argument constructor. A failure caches nothing, so the next
                // call tries to construct it again.
                instance = Class.forName(className).getConstructor().newInstance();
                wrapperInstances.put(className, instance);
            } catch (Throwable e) {
                LogUtils.w("wrapper " + className + " unavailable: " + e);
            }
        }
        return instance;
    }

    private static Method findMethod(Class<?> cls, String name, boolean withParams) {
        Method noArg = null;
        Method mapArg = null;
        for (Method m : cls.getMethods()) {
            // getMethods lists public methods, inherited ones included; Object's own methods are
            // excluded, so names such as wait or toString are never invoked.
            if (!m.getName().equals(name) || m.getDeclaringClass() == Object.class) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            if (types.length == 0) {
                noArg = m;
            } else if (types.length == 1 && types[0].isAssignableFrom(HashMap.class)) {
                mapArg = m;
            }
        }
        // With several overloads of one kind, the last one getMethods returns wins, and that order
        // is not specified.
        if (withParams) {
            return mapArg != null ? mapArg : noArg;
        }
        return noArg != null ? noArg : mapArg;
    }

    @Override
    public void onSuccess(int code, String funcCode, Object msg) {
        // Success and failure take the same route; only the processor's mapping and the message
        // tell them apart.
        dispatch(code, funcCode, msg);
    }

    @Override
    public void onFaile(int code, String funcCode, String msg) {
        dispatch(code, funcCode, msg);
    }

    /**
     * Results without a processor (internal ones such as method_auth_user) are not for the game.
     */
    private void dispatch(int code, String funcCode, Object msg) {
        WrapperMethodProcessor processor = WrapperMethodProcessor.getProcessorForMethod(funcCode, processors);
        if (processor == null) {
            return;
        }
        Map<String, Object> result = new HashMap<>();
        // The processor writes wrapper, method and code into the empty map; it receives the SDK
        // code in both of its first two arguments.
        processor.processCode(code, code, result);
        Object wrapper = result.get("wrapper");
        Object method = result.get("method");
        Object wrapperCode = result.get("code");
        // A processor that leaves out one of the three keys, or stores a code that is not a
        // GSWrapperCode, drops the result without a callback.
        if (wrapper == null || method == null || !(wrapperCode instanceof GSWrapperCode)) {
            return;
        }
        deliver(String.valueOf(wrapper), String.valueOf(method), (GSWrapperCode) wrapperCode, msg);
    }

    private void deliver(final String wrapper, final String method, GSWrapperCode code, Object msg) {
        // An ordered JSONObject keeps insertion order, so the text always reads code, msg, data.
        JSONObject json = new JSONObject(true);
        json.put("code", code.getCode());
        json.put("msg", code.getMsg());
        json.put("data", toData(msg));
        final String result = json.toJSONString();
        mainHandler.post(() -> {
            LogUtils.d("callback " + wrapper + "." + method + " " + result);
            for (OnGSListener listener : gsListeners) {
                listener.callback(wrapper, method, result);
            }
        });
    }

    /**
     * JSON text is passed on as JSON, other text as a string, objects as their JSON.
     */
    private static Object toData(Object msg) {
        // For example " {\"a\":1}" parses to an object, "[bad" fails to parse and is returned
        // as-is, "ok" stays a string, null becomes "" and a plain object becomes its JSON tree.
        if (msg instanceof String) {
            String text = ((String) msg).trim();
            if (text.startsWith("{") || text.startsWith("[")) {
                try {
                    return JSON.parse(text);
                } catch (Exception e) {
                    return msg;
                }
            }
            return msg;
        }
        return msg == null ? "" : JSON.toJSON(msg);
    }

    /**
     * Plugins registered in code; PluginFactory asks it before the XML lists. Nothing registers
     * here in this app.
     */
    public static class CommonFactory {

        public Class<?> getPlugin(int type) {
            return null;
        }

        /**
         * A new list is made on each call, so a caller that adds to it does not change later
         * results.
         */
        public List<Class<?>> getPlugins(int type) {
            return new ArrayList<>();
        }
    }
}
