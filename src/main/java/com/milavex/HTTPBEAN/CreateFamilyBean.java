package com.milavex.HTTPBEAN;

/**
 * Request that creates a family group with the given name.
 */
public class CreateFamilyBean {

    private String groupName;

    public CreateFamilyBean(String groupName) {
        this.groupName = groupName;
    }
}
