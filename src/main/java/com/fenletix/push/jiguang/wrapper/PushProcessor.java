package com.fenletix.push.jiguang.wrapper;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;

import java.util.Map;

/**
 * API处理器
 */
public class PushProcessor implements WrapperMethodProcessor {

    /**
     * 处理执行结果
     * @param result 实际执行结果
     */
    @Override
    public void processCode(int type, int result, Map<String, Object> args) {

    }


}
