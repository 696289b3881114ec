package com.milavex.HTTPBEAN;

/**
 * Request to join a family group, by the group's username as FamilyGroupInfo shows it.
 */
public class JoinFamily {

    private String username;

    public JoinFamily(String username) {
        this.username = username;
    }
}
