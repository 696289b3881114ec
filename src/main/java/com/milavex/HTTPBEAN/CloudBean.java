package com.milavex.HTTPBEAN;

/**
 * Reply of familyGroup/account/users: the babies of the group's members, same shape as BabyInfoList.
 */
public class CloudBean extends BabyInfoList {
}
