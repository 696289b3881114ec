/*
 * Holds a parsed reply with code, message and one baby's profile in data. All values are read-only
 * after parsing, and data is null when the reply has none.
 */
package com.milavex.HTTPBEAN;

/**
 * Reply of GET userInfo/{id}: one baby in data. sex is 1 boy / 2 girl, isJingjue and
 * isInheritJingjue are 1 or 0.
 */
public class SelectUserInfo {

    private String code;
    private String message;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Primitive fields read as 0 or 0.0 when the reply leaves them out, so 0 here cannot be
         * told apart from a missing value.
         */
        private int id;
        private String nickName;
        private String headImg;
        private int sex;
        private double weight;
        private double height;
        /**
         * birth is kept as the text the server sent and is not parsed into a date here.
         */
        private String birth;
        private String contact;
        private String accountNo;
        /**
         * These flags are ints, not booleans, so callers compare them with 1 instead of testing
         * them as truth values.
         */
        private int isJingjue;
        private int isInheritJingjue;

        public int getId() {
            return id;
        }

        public String getNickName() {
            return nickName;
        }

        public String getHeadImg() {
            return headImg;
        }

        public int getSex() {
            return sex;
        }

        public double getWeight() {
            return weight;
        }

        public double getHeight() {
            return height;
        }

        public String getBirth() {
            return birth;
        }

        public String getContact() {
            return contact;
        }

        public String getAccountNo() {
            return accountNo;
        }

        public int getIsJingjue() {
            return isJingjue;
        }

        public int getIsInheritJingjue() {
            return isInheritJingjue;
        }
    }
}
