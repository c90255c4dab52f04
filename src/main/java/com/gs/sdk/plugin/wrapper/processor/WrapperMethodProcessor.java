/*
 * Turns result codes from the core SDK into the wrapper, method and code entries that go back to
 * the caller. A caller passes an SDK method name and its own name-to-processor map to
 * getProcessorForMethod, then calls processCode on the processor it gets back. processCode writes
 * its keys into the params map the caller supplies. Every lookup first refills one static map with
 * fresh default processors and then lays the caller's entries over them. That map is shared by all
 * callers and all threads.
 */
package com.gs.sdk.plugin.wrapper.processor;

import com.gs.sdk.plugin.wrapper.processor.impl.AgreementProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.BindProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.EvaluateProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.ExitProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.GetInfoProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.InitProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.LoginProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.LogoutProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.OpenServerProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.PayProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.PayQueryProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.PermissionProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.PlatformAccountProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.PushProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.ResScreenshotScreenshotProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.ScreenshotProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.ShareProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.SwitchProcessor;
import com.gs.sdk.plugin.wrapper.processor.impl.ToolsProcessor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Wrapper method processor
 *
 */
public interface WrapperMethodProcessor {

    /**
     * Key under which PlatformAccountProcessor is registered. Its "platform:" form differs from
     * the "method_" keys used for every other default.
     */
    String GET_ACCOUNT_INFO = "platform:accountInfo";
    /**
     * Shared static registry that initProcessorMap refills on every lookup. Entries from callers
     * stay in it after the lookup returns. ConcurrentHashMap rejects null keys and null values
     * with a NullPointerException.
     */
    Map<String, WrapperMethodProcessor> map = new ConcurrentHashMap<>();
    /**
     * Process result code from sdk core response.
     * @param requestCode
     * @param code
     * @param params
     */
    void processCode(int requestCode, int code, Map<String, Object> params);

    /**
     * Returns null when sdkMethod is null or blank, or when no entry matches it. The blank check
     * trims, but the lookup uses sdkMethod as given, so " method_init " matches only if the caller
     * mapped that exact key.
     */
    static WrapperMethodProcessor getProcessorForMethod(String sdkMethod, Map<String, WrapperMethodProcessor> processor) {
        if (sdkMethod != null && !sdkMethod.trim().isEmpty()) {
            // Resets the defaults first, so a caller's override of a default key lasts only until
            // the next lookup puts the default back.
            final Map<String, WrapperMethodProcessor> methodProcessorMap = initProcessorMap();
            // Caller entries go in last and win over defaults with the same key. A null processor
            // map throws here.
            methodProcessorMap.putAll(processor);
            return methodProcessorMap.get(sdkMethod);
        }
        return null;
    }


    /**
     * Puts a new processor instance under each default key on every call. It returns the shared
     * map itself, not a copy.
     */
    static Map<String, WrapperMethodProcessor> initProcessorMap(){
        Map<String, WrapperMethodProcessor> processorMap = map;
        processorMap.put("method_init", new InitProcessor());
        processorMap.put("method_login", new LoginProcessor());
        processorMap.put("method_logout", new LogoutProcessor());
        processorMap.put("method_exit", new ExitProcessor());
        processorMap.put("method_bind", new BindProcessor());
        // Bind and unbind share the processor, so both report method "bindAccount". The code
        // values still tell the two operations apart.
        processorMap.put("method_unbind", new BindProcessor());
        processorMap.put("method_switch", new SwitchProcessor());
        processorMap.put("method_agreement", new AgreementProcessor());
        processorMap.put("method_pay", new PayProcessor());
        processorMap.put("method_query_product_details", new PayQueryProcessor());
        processorMap.put("method_permission", new PermissionProcessor());
        processorMap.put("method_open_server", new OpenServerProcessor());
        processorMap.put("method_get_info", new GetInfoProcessor());
        processorMap.put("method_push", new PushProcessor());
        processorMap.put("method_evaluate", new EvaluateProcessor());
        processorMap.put(GET_ACCOUNT_INFO, new PlatformAccountProcessor());
        processorMap.put("method_share", new ShareProcessor());
        processorMap.put("method_registerscreenshot", new ResScreenshotScreenshotProcessor());
        processorMap.put("method_screenshot", new ScreenshotProcessor());
        processorMap.put("method_tools", new ToolsProcessor());
        // This second key also gets a PlatformAccountProcessor, which reports either
        // getAccountInfo or genCitationCode.
        processorMap.put("method_peramble_code", new PlatformAccountProcessor());

        return processorMap;
    }

}
