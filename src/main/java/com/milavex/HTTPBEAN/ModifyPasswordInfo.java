/*
 * Holds an old password, a password, an operation type and a platform type, filled by the
 * constructor and changeable through setters.
 */
package com.milavex.HTTPBEAN;

public class ModifyPasswordInfo {
    String oldPassword;
    int operateType;
    String password;
    int platType;
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The argument order differs from the field order: both passwords come first, then operateType
     * and platType. Since the two passwords are both Strings, swapping them still compiles.
     */
    public ModifyPasswordInfo(String oldPassword, String password, int operateType, int platType) {
        this.oldPassword = oldPassword;
        this.password = password;
        this.operateType = operateType;
        this.platType = platType;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public int getOperateType() {
        return operateType;
    }

    public String getPassword() {
        return password;
    }

    public int getPlatType() {
        return platType;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    public void setPlatType(int platType) {
        this.platType = platType;
    }

}
