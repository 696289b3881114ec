package com.milavex.HTTPBEAN;

/**
 * Body of an HTTP 401 reply, e.g. {"code":"2002","msg":"..."}. The key is msg, not message.
 */
public class BEANFOR401 {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
