/*
 * Holds a password, identifyCode, phone number and platform type, all set through the
 * four-argument constructor.
 */
package com.milavex.HTTPBEAN;

public class ResetPasswordInfo {
    String password;
    String identifyCode;
    String phoneNo;
    int platType;

    public ResetPasswordInfo(String password, String identifyCode, String phoneNo, int platType) {
        this.password = password;
        this.identifyCode = identifyCode;
        this.phoneNo = phoneNo;
        this.platType = platType;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Apart from password, the accessors keep the field name's lowercase first letter after get
     * and set, as in getphoneNo, so callers must use these exact spellings.
     */
    public String getidentifyCode() {
        return identifyCode;
    }

    public String getphoneNo() {
        return phoneNo;
    }

    public int getplatType() {
        return platType;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setidentifyCode(String identifyCode) {
        this.identifyCode = identifyCode;
    }

    public void setphoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setplatType(int platType) {
        this.platType = platType;
    }
}
