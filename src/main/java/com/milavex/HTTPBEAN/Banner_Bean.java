package com.milavex.HTTPBEAN;

/**
 * Request for the banner images of one banner type.
 */
public class Banner_Bean {

    private int type;

    public Banner_Bean(int type) {
        this.type = type;
    }
}
