/*
 * Models a reply holding one DataBean account record, alongside a code and message kept as strings
 * and three untyped extra values. No constructor is declared, so fields start null or zero and are
 * filled through setters, and getData returns the stored DataBean itself. Its DataBean has the
 * same fields as Login.DataBean except the familys and users lists, but it types updateTime and
 * updater as Object in both the field and the setter.
 */
package com.milavex.HTTPBEAN;

public class Register_Bean {

    private DataBean data;
    /**
     * Untyped extras: whatever is stored comes back as Object and needs a cast.
     */
    private Object extendOne;
    private Object extendThree;
    private Object extendTwo;
    private String message;
    private String code;

    public DataBean getData() {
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

    public void setData(DataBean data) {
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

    public static class DataBean {

        private String accountNo;
        /**
         * id and platType are ints; when unset, they read as 0.
         */
        private int id;
        private String password;
        private String phoneNo;
        private int platType;
        /**
         * registerTime is a String, so any ordering or date arithmetic needs parsing first.
         */
        private String registerTime;
        /**
         * updateTime and updater are Object end to end, so any value type may be stored, and
         * readers must check it before casting, for example to String.
         */
        private Object updateTime;
        private Object updater;
        private String username;

        public String getAccountNo() {
            return accountNo;
        }

        public int getId() {
            return id;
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

        public String getRegisterTime() {
            return registerTime;
        }

        public Object getUpdateTime() {
            return updateTime;
        }

        public Object getUpdater() {
            return updater;
        }

        public String getUsername() {
            return username;
        }

        public void setAccountNo(String accountNo) {
            this.accountNo = accountNo;
        }

        public void setId(int id) {
            this.id = id;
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

        public void setRegisterTime(String registerTime) {
            this.registerTime = registerTime;
        }

        public void setUpdateTime(Object updateTime) {
            this.updateTime = updateTime;
        }

        public void setUpdater(Object updater) {
            this.updater = updater;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}
