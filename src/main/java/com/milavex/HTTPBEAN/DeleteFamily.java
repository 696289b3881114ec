package com.milavex.HTTPBEAN;

/**
 * Request by which the owner removes a member from a family group.
 */
public class DeleteFamily {

    private String accountNo;
    private String familyId;

    public DeleteFamily(String accountNo, String familyId) {
        this.accountNo = accountNo;
        this.familyId = familyId;
    }
}
