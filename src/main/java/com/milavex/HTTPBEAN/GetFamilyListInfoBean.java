package com.milavex.HTTPBEAN;

/**
 * Reply of GET familyGroup/{id} as the settings screen reads it, same shape as FamilyGroupInfo.
 */
public class GetFamilyListInfoBean extends FamilyGroupInfo {
}
