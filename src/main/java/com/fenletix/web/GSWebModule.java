/*
 * Process-wide holder for web page settings. A caller sets callbacks, orientation, background
 * colour and extra JS handler hooks here, then opens a page with startWebWithTitle, which passes
 * the url, bar type and title to BridgeActivity as intent extras. The page reads those extras
 * under the keys below and reads the shared settings back from getInstance().
 */
package com.fenletix.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.fenletix.web.bridge.BridgeWebView;
import com.fenletix.web.common.BridgeWebViewRegisterHandler;
import com.fenletix.web.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/** Opens web pages and holds what they share: callbacks, orientation, colour, extra JS handlers. */
public class GSWebModule {
    /**
     * Extra keys shared with the page that reads them; changing a value on one side only breaks
     * the hand-off.
     */
    public static final String URL_KEY = "url_key";
    public static final String TITLE_KEY = "url_title_key";
    public static final String TITLE_TYPE_KEY = "url_title_type_key";

    /** Told when a page is closed by its own buttons or script. */
    public interface ModuleCallback {
        void closeWebView();
    }

    /**
     * Created eagerly, so all callers share one instance and its settings persist until the
     * process ends.
     */
    private static final GSWebModule INSTANCE = new GSWebModule();

    /**
     * Default that only logs, so page data is never sent to a null callback before setWebCallback
     * is called.
     */
    private IWebCallback webCallback = data -> LogUtils.d("GSWebModule: page data without receiver: " + data);
    private ModuleCallback moduleCallback;
    /**
     * False until set, so pages are not forced to portrait by default.
     */
    private boolean portrait;
    private int backColor = Color.TRANSPARENT;
    private final List<BridgeWebViewRegisterHandler> handlers = new ArrayList<>();

    public static GSWebModule getInstance() {
        return INSTANCE;
    }

    public void setWebCallback(IWebCallback webCallback) {
        this.webCallback = webCallback;
    }

    public IWebCallback getWebCallback() {
        return webCallback;
    }

    public void setModuleCallback(ModuleCallback moduleCallback) {
        this.moduleCallback = moduleCallback;
    }

    public ModuleCallback getModuleCallback() {
        return moduleCallback;
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    public boolean isPortrait() {
        return portrait;
    }

    /** Background of the page's area until the page has loaded. */
    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    public int getBackColor() {
        return backColor;
    }

    public void startWebWithTitle(Activity activity, String url, int type) {
        startWebWithTitle(activity, url, type, null);
    }

    /** type: 1 floating buttons, 2 title bar, 3 close button only, 4 no bar. */
    public void startWebWithTitle(Activity activity, String url, int type, String title) {
        Intent intent = new Intent(activity, BridgeActivity.class);
        intent.putExtra(URL_KEY, url);
        // The bar type travels as a string, for example 2 becomes "2".
        intent.putExtra(TITLE_TYPE_KEY, String.valueOf(type));
        // A null title is passed through as is, which the single-title overload relies on.
        intent.putExtra(TITLE_KEY, title);
        activity.startActivity(intent);
    }

    /** Adds a hook that registers more JS handlers on each page opened later. */
    public void addHandler(BridgeWebViewRegisterHandler handler) {
        // Hooks are never removed or de-duplicated; adding one twice runs it twice on every page.
        handlers.add(handler);
    }

    /**
     * Runs every hook in the order it was added, so for a handler name registered twice the later
     * hook's handler wins.
     */
    public void registerHandlers(BridgeWebView webView) {
        for (BridgeWebViewRegisterHandler handler : handlers) {
            handler.registerHandler(webView);
        }
    }
}
