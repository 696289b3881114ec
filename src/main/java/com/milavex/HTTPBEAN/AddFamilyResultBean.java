package com.milavex.HTTPBEAN;

/**
 * Reply of joining a family group: data is the joined group's id (same shape as AddUserBean).
 */
public class AddFamilyResultBean extends AddUserBean {
}
