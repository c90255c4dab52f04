/*
 * Eagerly created singleton that receives the pages' Builder; init stores nothing, so repeated
 * calls from every page leave no state behind.
 */
package com.fenletix.web.cache;

/** The app's one WebViewCacheInterceptor, set up by each web page on create. */
public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
    }
}
