package com.milavex.HTTPBEAN;

/**
 * Request that renames the account (operateType 5), like ModifyPasswordInfo on the same endpoint.
 */
public class UsernameChangeBean {

    private String username;
    private int operateType;

    public UsernameChangeBean(String username, int operateType) {
        this.username = username;
        this.operateType = operateType;
    }
}
