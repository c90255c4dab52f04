package com.fenletix.web;

/** The web page GSWebModule opens (and GSWrapperWeb.closeWebView finishes). */
public class BridgeActivity extends BridgeTransparentActivity {
}
