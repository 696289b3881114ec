package com.milavex.HTTPBEAN;

/**
 * Reply of creating a family group: data is the new group's id (same shape as AddUserBean).
 */
public class CreatFamilyResultBean extends AddUserBean {
}
