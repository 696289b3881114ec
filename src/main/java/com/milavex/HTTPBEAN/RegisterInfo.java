/*
 * Bundles a username, phone number, password, platform type and identifyCode, all set by the
 * constructor. It implements Serializable, so an instance can be written with Java serialization,
 * for example into an Android Bundle.
 */
package com.milavex.HTTPBEAN;

import java.io.Serializable;

public class RegisterInfo implements Serializable {
    /**
     * Fields are package-private and declared between the methods. Their position has no effect,
     * and code in the same package can read them directly.
     */
    String username;

    public void setUsername(String username) {
        this.username = username;
    }

    String phoneNo;

    /**
     * This is the only constructor, and it needs all five values.
     */
    public RegisterInfo(String username, String phoneNo, String password, int platType, String identifyCode) {
        this.username = username;
        this.phoneNo = phoneNo;
        this.password = password;
        this.platType = platType;
        this.identifyCode = identifyCode;
    }

    String password;
    int platType;

    public String getIdentifyCode() {
        return identifyCode;
    }

    public void setIdentifyCode(String identifyCode) {
        this.identifyCode = identifyCode;
    }

    String identifyCode;

    public String getPassword() {
        return password;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public int getPlatType() {
        return platType;
    }

    public String getUsername() {
        return username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setPlatType(int platType) {
        this.platType = platType;
    }


}
