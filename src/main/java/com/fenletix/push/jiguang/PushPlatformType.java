/*
 * Maps each push platform to the integer code sent to the backend as "platform"; fromValue
 * performs the reverse lookup.
 */
package com.fenletix.push.jiguang;

public enum PushPlatformType {
    IOS_OFFICIAL(1),                //ios官方
    HUAWEI_OFFICIAL(2),             //华为官方
    HONOR_OFFICIAL(3),              //荣耀官方
    XIAOMI_OFFICIAL(4),             //小米官方
    OPPO_OFFICIAL(5),               //oppo官方
    VIVO_OFFICIAL(6),               //vivo官方
    MEIZU_OFFICIAL(7),              //魅族官方
    ANDROID_THIRD_PARTY_JPUSH(8),   //Android 极光
    IOS_THIRD_PARTY_JPUSH(9),       //IOS 极光
    HARMONY_THIRD_PARTY_JPUSH(10),   //鸿蒙极光
    QUICK_APP_THIRD_PARTY_JPUSH(11);   //快应用 极光

    /**
     * The integer code for the platform, fixed when the constant is created.
     */
    private final int value;

    // 构造函数
    PushPlatformType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans the constants in declaration order and returns the first one whose code matches;
     * unknown codes such as 0 or 12 yield null.
     */
    public static PushPlatformType fromValue(int value) {
        for (PushPlatformType type : PushPlatformType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return null; // 如果未找到匹配的枚举项，返回null
    }
}
