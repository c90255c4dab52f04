/*
 * Wires named handlers that page script can call through a BridgeWebView: navigation and closing,
 * cache clearing, clipboard copy, screen orientation, placeholder device data, forwarding to the
 * module's web callback, and a string key/value store backed by SPUtils. One shared instance holds
 * the hosting Activity and the view. setInitialized must run before registerHandler, because every
 * handler reads those two fields when page script invokes it, not when it is registered.
 */
package com.fenletix.web.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.Log;

import com.fenletix.web.GSWebModule;
import com.fenletix.web.bridge.BridgeHandler;
import com.fenletix.web.bridge.BridgeWebView;
import com.fenletix.web.bridge.CallBackFunction;
import com.fenletix.web.common.utils.SPUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeWebViewRegisterHandler {

    /**
     * Used to finish the screen, change orientation, reach the clipboard and open preferences. It
     * stays null until setInitialized runs.
     */
    private Activity mContext;
    public BridgeWebView mBridgeWebView;

    /**
     * volatile lets other threads see a fully built instance as soon as the lock-free null check
     * finds it non-null.
     */
    private static volatile BridgeWebViewRegisterHandler instance;

    public static BridgeWebViewRegisterHandler getInstance() {
        if (instance == null) {
            // 同步锁，一次只允许一个线程进入
            synchronized (BridgeWebViewRegisterHandler.class) {
                // 必须有，防止重复创建实例:防止第一个线程创建完实例后，第二个线程再次创建实例
                if (instance == null) {
                    instance = new BridgeWebViewRegisterHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Each call replaces both references, and handlers registered earlier read the fields at call
     * time, so they act on whatever was set last.
     */
    public void setInitialized(Activity context, BridgeWebView bridgeWebView) {
        mBridgeWebView = bridgeWebView;
        mContext = context;
    }

    /**
     * Only the exact string "landscape" picks landscape; any other value, including null, picks
     * portrait.
     */
    private void changeScreenOrientation(String orientation) {
        if ("landscape".equals(orientation)) {
            // 切换为横屏
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // 切换为竖屏
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void registerHandler() {
        // Android端接收HTML处理
        mBridgeWebView.registerHandler("getDeviceInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // 构造测试用设备信息
                Map<String, String> deviceInfo = new HashMap<>();
                // The values are test strings built from the current time, so they change on every
                // call. The reply is Map.toString text such as "{deviceId=..., androidId=...}",
                // not JSON, and its key order is not fixed.
                deviceInfo.put("deviceId", "test_device_id_" + System.currentTimeMillis());
                deviceInfo.put("androidId", "test_android_id_" + System.currentTimeMillis());
                // 以Map的字符串形式回调给H5
                function.onCallBack(deviceInfo.toString());
            }
        });
        // Lets the module add its own handlers to the same view, between the built-in ones.
        GSWebModule.getInstance().registerHandlers(mBridgeWebView);
        mBridgeWebView.registerHandler("receveJsData", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // The raw string goes to the module's web callback, and the page gets no reply
                // because function is never called.
                GSWebModule.getInstance().getWebCallback().onResult(data);
            }

        });

        // Android端接收HTML处理
        mBridgeWebView.registerHandler("back", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Steps back through the view's history first. Only when there is none does it
                // finish the Activity and notify the module callback, if one is set.
                if (mBridgeWebView.canGoBack()) {
                    mBridgeWebView.goBack();
                } else {
                    mContext.finish();
                    if (GSWebModule.getInstance().getModuleCallback() != null) {
                        GSWebModule.getInstance().getModuleCallback().closeWebView();
                    }
                }
            }
        });

        mBridgeWebView.registerHandler("close", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Unlike back, this ignores history and always finishes the Activity.
                mContext.finish();
                if (GSWebModule.getInstance().getModuleCallback() != null) {
                    GSWebModule.getInstance().getModuleCallback().closeWebView();
                }
            }

        });

        mBridgeWebView.registerHandler("clearCache", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Passing true clears the disk files as well as memory.
                mBridgeWebView.clearCache(true);
            }

        });

        mBridgeWebView.registerHandler("copyParams", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the raw data text under the label "GSWebView", with no parsing.
                ClipData clip = ClipData.newPlainText("GSWebView", data);
                clipboard.setPrimaryClip(clip);
            }
        });

        mBridgeWebView.registerHandler("changeScreenOrientation", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                changeScreenOrientation(data);
            }
        });

        // 处理H5调用Android获取参数
        mBridgeWebView.registerHandler("getParams", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // data is the key, and a missing key gives "". The stored value is cast to String,
                // which matches saveParams writing only strings.
                String param = (String) SPUtils.get(mContext, data, "");
                function.onCallBack(param);
            }
        });

        // 处理H5调用Android保存参数
        mBridgeWebView.registerHandler("saveParams", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // Each top-level key is stored with optString, so numbers, booleans and nested
                    // objects are saved as their string form. Input that is not a JSON object is
                    // logged and nothing is stored, and no reply is sent either way.
                    JSONObject json = new JSONObject(data);
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        Log.d("FENLETIXWebView", "key: " + key + ", value: " + json.optString(key, "失败"));
                        SPUtils.put(mContext, key, json.optString(key, ""));
                    }
                } catch (JSONException e) {
                    Log.e("FENLETIXWebView", "saveParams: not a JSON object: " + data, e);
                }
            }
        });
    }

    public void registerHandler(BridgeWebView bridgeWebView) {

    }
}
