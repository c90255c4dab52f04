/*
 * Holds one payment option for display: channel, name, recommend and selected flags, and a tip.
 */
package com.fenletix.supremesdk.model;

public class PayTypeItemModel {
    public String type = "";//支付渠道
    public String name = "";//渠道名
    public boolean isShowRecommend = false;//是否显示推荐标签
    public boolean isChoose = false;//是否选中
    public String operationTip = "";//操作提示
}
