package com.milavex.HTTPBEAN;

/**
 * A warning that went off: account, warning kind 1-5 and the baby's id (userId).
 */
public class ConfirmWarn {

    private String accountNo;
    private int type;
    private int userId;

    public ConfirmWarn(String accountNo, int type, int userId) {
        this.accountNo = accountNo;
        this.type = type;
        this.userId = userId;
    }
}
