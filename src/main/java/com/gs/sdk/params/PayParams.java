/*
 * Mutable bean for one purchase. The game fills the product, price, currency and role fields
 * through setters. GSPay serialises the bean with fastjson for the order request, writes the
 * returned order id into it and hands it to the pay plugin.
 */
package com.gs.sdk.params;

/**
 * One purchase. price is in fen (1/100 of the currency unit); orderId is set by GSPay once the
 * order exists.
 */
public class PayParams {

    /**
     * Stored as an int number of fen, so 6 units is 600. The largest int, 2147483647, caps a price
     * at about 21,474,836 units.
     */
    private int price;
    private String currencyUnit;
    private String productId;
    private String productName;
    private String productDesc;
    private String extension;
    private String currencyCode;
    private String payNotifyUrl;
    private int ratio;
    private String serverName;
    private String serverId;
    private String roleName;
    private String roleId;
    private int roleLevel;
    /**
     * Stays null until GSPay reads an orderId from the order reply; a failed order leaves it
     * unchanged, so a reused object keeps any earlier id.
     */
    private String orderId;

    /**
     * fastjson builds the order body from getters, so every field with a getter becomes a key, and
     * renaming a getter renames that key.
     */
    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getCurrencyUnit() {
        return currencyUnit;
    }

    public void setCurrencyUnit(String currencyUnit) {
        this.currencyUnit = currencyUnit;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Leaves out currencyUnit, productDesc, payNotifyUrl, ratio, serverName, roleName and
     * roleLevel, so logs show only the identifying and amount fields.
     */
    @Override
    public String toString() {
        return "PayParams{orderId=" + orderId + ", productId=" + productId + ", productName=" + productName
                + ", price=" + price + ", currencyCode=" + currencyCode + ", roleId=" + roleId
                + ", serverId=" + serverId + ", extension=" + extension + "}";
    }
}
