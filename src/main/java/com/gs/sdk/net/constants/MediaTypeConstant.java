/*
 * Holds one shared JSON media type, with a UTF-8 charset, for raw-body requests.
 */
package com.gs.sdk.net.constants;

import okhttp3.MediaType;

public class MediaTypeConstant {

    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
}
