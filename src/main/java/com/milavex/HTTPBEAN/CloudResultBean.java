package com.milavex.HTTPBEAN;

/**
 * Request for the latest reading of a baby (userId = baby id).
 */
public class CloudResultBean {

    private int userId;

    public CloudResultBean(int userId) {
        this.userId = userId;
    }
}
