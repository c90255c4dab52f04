/*
 * Third-party authorization callback carrying an integer code and a string-to-string data map.
 */
package com.fenletix.supremesdk.listener;

import java.util.Map;

public interface ThirdAuthCallback {

    void onResult(int code, Map<String, String> data);

}
