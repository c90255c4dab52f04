/*
 * Payment parameters for SupremeSdk.pay, assembled through the nested Builder and exposed only
 * through getters. The Builder's fields have no defaults, so any setter left uncalled produces a
 * null field in the built object, even though these fields declare empty-string initializers.
 */
package com.fenletix.supremesdk;

/**
 * 名称: 支付配置
 */
public class SupremeSdkPayParams {
    /**
     * These initializers run before the constructor body, which then overwrites every field with
     * the builder's value, null included.
     */
    private String orderId = "";
    private String price = "";
    private String notifyUrl = "";
    private String roleName = "";
    private String productName = "";
    private String extension = "";

    private String payType = "";

    /**
     * Copies all seven builder fields, so a field never set on the builder ends up null here.
     */
    private SupremeSdkPayParams(Builder builder) {
        this.orderId = builder.orderId;
        this.price = builder.price;
        this.notifyUrl = builder.notifyUrl;
        this.roleName = builder.roleName;
        this.productName = builder.productName;
        this.extension = builder.extension;
        this.payType = builder.payType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPrice() {
        return price;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getProductName() {
        return productName;
    }

    public String getExtension() {
        return extension;
    }

    public String getPayType() {
        return payType;
    }

    /**
     * Prints each field as name='value' under the label SupremeSdkPayConfig, and a null field
     * prints as null; payType is not printed.
     */
    @Override
    public String toString() {
        return "SupremeSdkPayConfig{" +
                "orderId='" + orderId + '\'' +
                ", price='" + price + '\'' +
                ", notifyUrl='" + notifyUrl + '\'' +
                ", roleName='" + roleName + '\'' +
                ", productName='" + productName + '\'' +
                ", extension='" + extension + '\'' +
                '}';
    }

    /**
     * Unlike SupremeSdkConfig.Builder, every field here starts as null.
     */
    public static class Builder {
        private String orderId;
        private String price;
        private String notifyUrl;
        private String roleName;
        private String productName;
        private String extension;
        private String payType;

        public Builder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        /**
         * Price is kept as a string and is neither parsed nor checked here.
         */
        public Builder setPrice(String price) {
            this.price = price;
            return this;
        }

        public Builder setNotifyUrl(String notifyUrl) {
            this.notifyUrl = notifyUrl;
            return this;
        }

        public Builder setRoleName(String roleName) {
            this.roleName = roleName;
            return this;
        }

        public Builder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder setExtension(String extension) {
            this.extension = extension;
            return this;
        }

        public Builder setPayType(String payType) {
            this.payType = payType;
            return this;
        }


        /**
         * Each call builds a new object from the builder's current values, so one builder can
         * produce several orders.
         */
        public SupremeSdkPayParams build() {
            return new SupremeSdkPayParams(this);
        }
    }
}
