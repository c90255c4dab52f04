/*
 * Caches the state of one payment: order ids, price, extension data, notify url, product and role
 * names, chosen channel, platform order id, QR code url and the pay config result. Each value is a
 * private field behind a plain getter and setter with no checks.
 */
package com.fenletix.supremesdk.model;

public class SupremePayCachesModel {
    private String mOrderId = "";//orderId
    /**
     * Price is kept as a string defaulting to 0.00 rather than as a number, so any arithmetic or
     * formatting is up to the caller.
     */
    private String mPrice = "0.00";//应付

    private String mExtOrderId = "";//拓展id
    private String mExtension = "";//拓展数据
    private String mNotifyUrl = "";//回调地址

    private String mProductName = "";//产品名
    private String mRoleName = "";//角色名

    /**
     * An int defaulting to 0; nothing in this class ties it to the channel list held in model.
     */
    private int mPayType;//支付渠道
    private String mPlatformOrderId = "";//第三方平台订单号

    private String mQRCodeUrl = "";//二维码

    /**
     * Starts null, unlike the string fields, so getModel returns null until setModel is called.
     */
    private SdkPayConfigModel model; //渠道

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public String getExtOrderId() {
        return mExtOrderId;
    }

    public void setExtOrderId(String extOrderId) {
        mExtOrderId = extOrderId;
    }

    public String getExtension() {
        return mExtension;
    }

    public void setExtension(String extension) {
        mExtension = extension;
    }

    public String getNotifyUrl() {
        return mNotifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        mNotifyUrl = notifyUrl;
    }

    public String getProductName() {
        return mProductName;
    }

    public void setProductName(String productName) {
        mProductName = productName;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public void setRoleName(String roleName) {
        mRoleName = roleName;
    }

    public int getPayType() {
        return mPayType;
    }

    public void setPayType(int payType) {
        mPayType = payType;
    }

    public String getPlatformOrderId() {
        return mPlatformOrderId;
    }

    public void setPlatformOrderId(String platformOrderId) {
        mPlatformOrderId = platformOrderId;
    }

    public SdkPayConfigModel getModel() {
        return model;
    }

    public void setModel(SdkPayConfigModel model) {
        this.model = model;
    }

    public String getQRCodeUrl() {
        return mQRCodeUrl;
    }

    public void setQRCodeUrl(String QRCodeUrl) {
        mQRCodeUrl = QRCodeUrl;
    }
}
