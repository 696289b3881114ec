package com.milavex.HTTPBEAN;

/**
 * Request for the babies of a family group's members.
 */
public class CloudTBean {

    private int familyId;

    public CloudTBean(int familyId) {
        this.familyId = familyId;
    }
}
