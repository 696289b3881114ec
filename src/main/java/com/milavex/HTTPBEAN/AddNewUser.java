/*
 * Carries ten String fields for a new user record, named as the keys in the comment below. The
 * constructor sets all ten at once, and each field has a plain getter and setter. Nothing is
 * checked or converted, so null, empty or non-numeric height and weight values pass through as
 * given.
 */
package com.milavex.HTTPBEAN;

public class AddNewUser {
    /**
     * birth : string
     * contact : string
     * headImg : string
     * height : string
     * isInheritJingjue : string
     * isJingjue : string
     * nickName : string
     * sex : string
     * weight : string
     * isDeleted : string
     */

    private String birth;
    private String contact;
    private String headImg;
    /**
     * height and weight are text here, so a number such as 51.0 has to be turned into a String by
     * the caller before it is passed in.
     */
    private String height;
    private String isInheritJingjue;
    private String isJingjue;
    private String nickName;
    private String sex;
    private String weight;
    private String isDeleted;

    /**
     * Every parameter is a String, so arguments in the wrong order still compile; the order is
     * birth, contact, headImg, height, isInheritJingjue, isJingjue, nickName, sex, weight,
     * isDeleted.
     */
    public AddNewUser(String birth, String contact, String headImg, String height, String isInheritJingjue, String isJingjue, String nickName, String sex, String weight, String isDeleted) {
        this.birth = birth;
        this.contact = contact;
        this.headImg = headImg;
        this.height = height;
        this.isInheritJingjue = isInheritJingjue;
        this.isJingjue = isJingjue;
        this.nickName = nickName;
        this.sex = sex;
        this.weight = weight;
        this.isDeleted = isDeleted;
    }

    public String getBirth() {
        return birth;
    }

    public String getContact() {
        return contact;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getHeight() {
        return height;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public String getIsInheritJingjue() {
        return isInheritJingjue;
    }

    public String getIsJingjue() {
        return isJingjue;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSex() {
        return sex;
    }

    public String getWeight() {
        return weight;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setIsInheritJingjue(String isInheritJingjue) {
        this.isInheritJingjue = isInheritJingjue;
    }

    public void setIsJingjue(String isJingjue) {
        this.isJingjue = isJingjue;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
