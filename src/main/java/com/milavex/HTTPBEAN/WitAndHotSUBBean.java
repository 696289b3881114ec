package com.milavex.HTTPBEAN;

/**
 * Request for the warning thresholds of an account; type is the warning kind 1-5.
 */
public class WitAndHotSUBBean {

    private String accountNo;
    private int type;

    public WitAndHotSUBBean(String accountNo, int type) {
        this.accountNo = accountNo;
        this.type = type;
    }
}
