/*
 * Shapes a pay configuration result: code, message and a data block listing payment channels, each
 * with index, platform id and name, recommend flag and tip strings.
 */
package com.fenletix.supremesdk.model;

import java.util.List;

public class SdkPayConfigModel {

    public int code;
    public String message;
    public DataDTO data;

    public static class DataDTO {
        public List<PayTypeDTO> payType;

        public static class PayTypeDTO {
            public int index;
            public int platformId;
            public String platformName;
            public boolean recommendFlag;
            public String preConsultId;
            public String payOperationInfo;
            public String operationTip;
        }
    }
}
