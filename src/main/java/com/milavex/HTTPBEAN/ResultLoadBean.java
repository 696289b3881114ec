package com.milavex.HTTPBEAN;

/**
 * Reply of userInfo/all read by the baby list screens, same shape as BabyInfoList.
 */
public class ResultLoadBean extends BabyInfoList {
}
