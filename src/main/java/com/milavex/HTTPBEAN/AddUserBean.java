/*
 * Holds a server reply made of a text code, a message, a numeric data value and three untyped
 * extension slots, with plain accessors and no logic.
 */
package com.milavex.HTTPBEAN;

public class AddUserBean {

    /**
     * code : 1000
     * message : 登录成功
     * data : 1001
     * extendOne : null
     * extendTwo : null
     * extendThree : null
     */

    private String code;
    private String message;
    /**
     * data is an int, so it holds only a whole number such as the sample's 1001, while code is a
     * String compared as text such as "1000".
     */
    private int data;
    /**
     * The extension slots are Object so any JSON value fits; the sample shows them as null.
     */
    private Object extendOne;
    private Object extendTwo;
    private Object extendThree;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getData() {
        return data;
    }

    public Object getExtendOne() {
        return extendOne;
    }

    public Object getExtendTwo() {
        return extendTwo;
    }

    public Object getExtendThree() {
        return extendThree;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(int data) {
        this.data = data;
    }

    public void setExtendOne(Object extendOne) {
        this.extendOne = extendOne;
    }

    public void setExtendTwo(Object extendTwo) {
        this.extendTwo = extendTwo;
    }

    public void setExtendThree(Object extendThree) {
        this.extendThree = extendThree;
    }
}
