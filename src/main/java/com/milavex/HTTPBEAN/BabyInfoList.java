/*
 * Holds a server reply whose data is a list of child records, each a DataBean, beside a text code,
 * a message and three String extension slots. The getters return the stored objects directly, so a
 * caller that changes the list from getData changes this reply too. DataBean keeps birth dates and
 * creation times as unparsed text, stores sex, id and age as ints, and stores weight and height as
 * doubles.
 */
package com.milavex.HTTPBEAN;

import java.util.List;

public class BabyInfoList {

    /**
     * code : 1000
     * message : 传参成功
     * extendOne : null
     * extendTwo : null
     * extendThree : null
     */

    private String code;
    private String message;
    /**
     * The extension slots are String here, unlike the Object slots in AddUserBean and
     * BabyMonthResultInfo.
     */
    private String extendOne;
    private String extendTwo;
    private String extendThree;
    /**
     * The list is stored and handed back as is, with no copy and no null check.
     */
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getExtendOne() {
        return extendOne;
    }

    public String getExtendTwo() {
        return extendTwo;
    }

    public String getExtendThree() {
        return extendThree;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setExtendOne(String extendOne) {
        this.extendOne = extendOne;
    }

    public void setExtendTwo(String extendTwo) {
        this.extendTwo = extendTwo;
    }

    public void setExtendThree(String extendThree) {
        this.extendThree = extendThree;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Keys in the sample above with no field here, such as creater, locationCode and locationName,
     * have nowhere to be stored, while contact, nickName and accountNo have fields but no sample
     * value.
     */
    public static class DataBean {
        /**
         * id : 6
         * birth : 2018-11-28
         * sex : 2
         * headImg :
         * weight : 3.48
         * height : 51.0
         * isJingjue :
         * isInheritJingjue :
         * creater : null
         * creatTime : 2018-11-28 08:26:49
         * updater : null
         * updateTime : null
         * isDeleted : null
         * locationCode : null
         * locationName : null
         * age : 0
         */

        private int id;
        /**
         * birth stays plain text such as "2018-11-28"; no date parsing happens here.
         */
        private String birth;
        /**
         * sex is an int, so the sample value 2 is held as a number, unlike the String sex in
         * AddNewUser.
         */
        private int sex;
        private String headImg;
        /**
         * weight and height are doubles, so the sample's 3.48 and 51.0 keep their fractions.
         */
        private double weight;
        private double height;
        private String contact;
        private String nickName;
        private String isJingjue;
        private String isInheritJingjue;
        private String accountNo;
        /**
         * creatTime keeps the sample's "2018-11-28 08:26:49" form as text.
         */
        private String creatTime;
        private String updater;
        private String updateTime;
        private String isDeleted;
        private int age;

        public int getId() {
            return id;
        }

        public String getBirth() {
            return birth;
        }

        public int getSex() {
            return sex;
        }

        public String getHeadImg() {
            return headImg;
        }

        public double getWeight() {
            return weight;
        }

        public double getHeight() {
            return height;
        }

        public String getContact() {
            return contact;
        }

        public String getNickName() {
            return nickName;
        }

        public String getIsJingjue() {
            return isJingjue;
        }

        public String getIsInheritJingjue() {
            return isInheritJingjue;
        }

        public String getAccountNo() {
            return accountNo;
        }

        public String getCreatTime() {
            return creatTime;
        }

        public String getUpdater() {
            return updater;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public String getIsDeleted() {
            return isDeleted;
        }

        public int getAge() {
            return age;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setBirth(String birth) {
            this.birth = birth;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setHeadImg(String headImg) {
            this.headImg = headImg;
        }

        public void setWeight(double weight) {
            this.weight = weight;
        }

        public void setHeight(double height) {
            this.height = height;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setIsJingjue(String isJingjue) {
            this.isJingjue = isJingjue;
        }

        public void setIsInheritJingjue(String isInheritJingjue) {
            this.isInheritJingjue = isInheritJingjue;
        }

        public void setAccountNo(String accountNo) {
            this.accountNo = accountNo;
        }

        public void setCreatTime(String creatTime) {
            this.creatTime = creatTime;
        }

        public void setUpdater(String updater) {
            this.updater = updater;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public void setIsDeleted(String isDeleted) {
            this.isDeleted = isDeleted;
        }

        public void setAge(int age) {
            this.age = age;
        }
    }
}
