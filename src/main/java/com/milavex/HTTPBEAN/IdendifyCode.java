/*
 * Holds a message type, a phone number and a platform type, all set by the one constructor and
 * each readable and replaceable through a getter and setter.
 */
package com.milavex.HTTPBEAN;

public class IdendifyCode {
    /**
     * msgType : 0
     * phoneNo : string
     * platType : 0
     */

    private int     msgType;
    private String  phoneNo;
    private int     platType;
    /**
     * There is no no-argument constructor, so every instance starts from values the caller gives.
     */
    public IdendifyCode(int msgType, String phoneNo, int platType) {
        this.msgType = msgType;
        this.phoneNo = phoneNo;
        this.platType = platType;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public int getPlatType() {
        return platType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setPlatType(int platType) {
        this.platType = platType;
    }
}
