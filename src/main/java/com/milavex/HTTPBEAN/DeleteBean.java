package com.milavex.HTTPBEAN;

/**
 * Not sent: hands the token and the family group to the member list adapter.
 */
public class DeleteBean {

    private String token;
    private FamilyGroupInfo deleteFamily;

    public DeleteBean(String token, FamilyGroupInfo deleteFamily) {
        this.token = token;
        this.deleteFamily = deleteFamily;
    }

    public String getToken() {
        return token;
    }

    public FamilyGroupInfo getDeleteFamily() {
        return deleteFamily;
    }
}
