package com.fenletix.supremesdk;

/**
 * 名称: R
 * 描述: 用于映射资源ID
 */
public final class R {

    private R() {

    }

}
