/*
 * Registers JPush's common service under this app's own package.
 */
package com.fenletix.push.jiguang;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {

}
