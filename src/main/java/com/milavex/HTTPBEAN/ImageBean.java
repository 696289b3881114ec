/*
 * Holds a reply made of a string payload, a message, a code kept as a string and three extra
 * values of any type. With no constructor declared, all fields start null and are filled through
 * the setters.
 */
package com.milavex.HTTPBEAN;

public class ImageBean {

    private String data;
    /**
     * Typed Object, so these keep whatever value they are given, and a caller must check and cast
     * before use.
     */
    private Object extendOne;
    private Object extendThree;
    private Object extendTwo;
    private String message;
    private String code;

    public String getData() {
        return data;
    }

    public Object getExtendOne() {
        return extendOne;
    }

    public Object getExtendThree() {
        return extendThree;
    }

    public Object getExtendTwo() {
        return extendTwo;
    }

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setExtendOne(Object extendOne) {
        this.extendOne = extendOne;
    }

    public void setExtendThree(Object extendThree) {
        this.extendThree = extendThree;
    }

    public void setExtendTwo(Object extendTwo) {
        this.extendTwo = extendTwo;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
