/*
 * Configuration type the web pages build; its Builder accepts a Context and keeps no state from
 * it.
 */
package com.fenletix.web.cache;

import android.content.Context;

/**
 * Cache of the web pages' resources. No page intercepts its requests through it, so there is
 * nothing to set up yet: the pages build a Builder and hand it to WebViewCacheInterceptorInst.
 */
public class WebViewCacheInterceptor {

    public static class Builder {
        public Builder(Context context) {
        }
    }
}
