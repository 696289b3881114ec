package com.milavex.HTTPBEAN;

/**
 * Named as a list element type only; no member is read.
 */
public class UserInfoList {
}
