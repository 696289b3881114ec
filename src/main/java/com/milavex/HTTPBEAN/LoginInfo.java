/*
 * Carries a phone number, password and platform type, all set in the constructor and changeable
 * through setters.
 */
package com.milavex.HTTPBEAN;

public class LoginInfo {
    /**
     * Package-private, so other classes in this package can read and write these fields directly
     * without going through the setters.
     */
    String phoneNo;
    String password;
    int platType;

    public LoginInfo(String phoneNo, String password, int platType) {
        this.phoneNo = phoneNo;
        this.password = password;
        this.platType = platType;
    }

    public String getPassword() {
        return password;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public int getPlatType() {
        return platType;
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
