/*
 * Shapes a login configuration result: a return code and message wrapping a data block of
 * per-method switches and sort values. Fields are public, with no accessors or logic.
 */
package com.fenletix.supremesdk.model;

import java.util.List;

public class SdkLoginConfigModel {

    public int return_code;
    public String return_message;
    public DataDTO data;

    /**
     * Five nested types share the same login, reg and sort ints; realname, citation and agreement
     * are plain ints, and each loginconfig entry adds an id and a name to those three.
     */
    public static class DataDTO {
        public int appId;
        public PwdDTO pwd;
        public MailDTO mail;
        public SmsDTO sms;
        public FreeDTO free;
        public GuestDTO guest;
        public int realname;
        public int citation;
        public int agreement;
        public List<LoginconfigDTO> loginconfig;

        public static class PwdDTO {
            public int login;
            public int reg;
            public int sort;
        }

        public static class MailDTO {
            public int login;
            public int reg;
            public int sort;
        }

        public static class SmsDTO {
            public int login;
            public int reg;
            public int sort;
        }

        public static class FreeDTO {
            public int login;
            public int reg;
            public int sort;
        }

        public static class GuestDTO {
            public int login;
            public int reg;
            public int sort;
        }

        public static class LoginconfigDTO {
            public int id;
            public String name;
            public int reg;
            public int login;
            public int sort;
        }
    }
}
