package com.milavex.HTTPBEAN;

/**
 * Request for the account's family groups; isDeleted 0 asks for the groups still in use.
 */
public class FamilylistBean {

    private int isDeleted;

    public FamilylistBean(int isDeleted) {
        this.isDeleted = isDeleted;
    }
}
