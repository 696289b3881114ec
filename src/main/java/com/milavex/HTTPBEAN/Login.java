/*
 * Models a nested reply. The outer level has a code, a message, three untyped extra values and one
 * DataBean; that DataBean holds account details plus two lists, one of FamilysBean entries and one
 * of UsersBean entries. No class here declares a constructor, so each starts with null references
 * and zero numbers and is filled only through setters. Getters hand back the stored objects and
 * lists themselves, so changes made through them show up in the owning Login. Several getters
 * return Object for fields declared as String or int, so callers need casts.
 */
package com.milavex.HTTPBEAN;

import java.util.List;

public class Login {

    private String code;
    /**
     * Null until setData is called.
     */
    private DataBean data;
    /**
     * Untyped, so any value stored here comes back as Object and must be cast by the reader.
     */
    private Object extendOne;
    private Object extendThree;
    private Object extendTwo;
    private String message;

    public String getCode() {
        return code;
    }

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

    public void setCode(String code) {
        this.code = code;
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

    /**
     * Account record under data. familys and users stay null until set, so callers must null-check
     * before iterating.
     */
    public static class DataBean {

        private String accountNo;
        private int id;
        private String password;
        private String phoneNo;
        private int platType;
        /**
         * Both times are kept as text, unlike the long creatTime values in the nested entry types.
         */
        private String registerTime;
        private String updateTime;
        /**
         * Stored as String and set only from a String, but getUpdater returns it as Object, so
         * reading it back as text takes a cast.
         */
        private String updater;
        private String username;
        /**
         * setFamilys and setUsers store the caller's list itself, so later changes the caller
         * makes to that list appear in this bean.
         */
        private List<FamilysBean> familys;
        private List<UsersBean> users;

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

        public String getUpdateTime() {
            return updateTime;
        }

        public Object getUpdater() {
            return updater;
        }

        public String getUsername() {
            return username;
        }

        public List<FamilysBean> getFamilys() {
            return familys;
        }

        public List<UsersBean> getUsers() {
            return users;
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

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public void setUpdater(String updater) {
            this.updater = updater;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setFamilys(List<FamilysBean> familys) {
            this.familys = familys;
        }

        public void setUsers(List<UsersBean> users) {
            this.users = users;
        }

        /**
         * One entry of the familys list, with a long creatTime, an int id, a password held as
         * Object and the rest as text.
         */
        public static class FamilysBean {

            private long creatTime;
            private String creater;
            private String groupName;
            private int id;
            private String ownerAccountNo;
            /**
             * Declared Object with an Object setter, so any value type can be stored here, and
             * getPassword gives it back uncast.
             */
            private Object password;
            private String username;

            public long getCreatTime() {
                return creatTime;
            }

            public String getCreater() {
                return creater;
            }

            public String getGroupName() {
                return groupName;
            }

            public int getId() {
                return id;
            }

            public String getOwnerAccountNo() {
                return ownerAccountNo;
            }

            public Object getPassword() {
                return password;
            }

            public String getUsername() {
                return username;
            }

            public void setCreatTime(long creatTime) {
                this.creatTime = creatTime;
            }

            public void setCreater(String creater) {
                this.creater = creater;
            }

            public void setGroupName(String groupName) {
                this.groupName = groupName;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setOwnerAccountNo(String ownerAccountNo) {
                this.ownerAccountNo = ownerAccountNo;
            }

            public void setPassword(Object password) {
                this.password = password;
            }

            public void setUsername(String username) {
                this.username = username;
            }
        }

        /**
         * One entry of the users list. Unlike the outer record, several getters here widen their
         * field to Object.
         */
        public static class UsersBean {

            private String accountNo;
            private int age;
            private String birth;
            private String contact;
            /**
             * A long, whereas this entry's updateTime is a String, so code comparing the two must
             * convert one of them.
             */
            private long creatTime;
            private String headImg;
            private int height;
            private int id;
            /**
             * isDeleted, isInheritJingjue and isJingjue are plain ints. The setters accept any
             * int, and nothing limits them to particular values.
             */
            private int isDeleted;
            private int isInheritJingjue;
            private int isJingjue;
            private String nickName;
            private int sex;
            private String updateTime;
            private String updater;
            private int weight;

            public String getAccountNo() {
                return accountNo;
            }

            /**
             * Returns the int field boxed as an Integer. For example, after setAge(30) the result
             * is Integer 30, and arithmetic on it needs a cast back to Integer or int.
             */
            public Object getAge() {
                return age;
            }

            /**
             * Returns the String field widened to Object, so a caller wanting text must cast. null
             * comes back when birth was never set.
             */
            public Object getBirth() {
                return birth;
            }

            public String getContact() {
                return contact;
            }

            public long getCreatTime() {
                return creatTime;
            }

            public String getHeadImg() {
                return headImg;
            }

            public int getHeight() {
                return height;
            }

            public int getId() {
                return id;
            }

            public int getIsDeleted() {
                return isDeleted;
            }

            public int getIsInheritJingjue() {
                return isInheritJingjue;
            }

            public int getIsJingjue() {
                return isJingjue;
            }

            public String getNickName() {
                return nickName;
            }

            public int getSex() {
                return sex;
            }

            /**
             * getUpdateTime and getUpdater both widen their String fields to Object, while their
             * setters still take only String.
             */
            public Object getUpdateTime() {
                return updateTime;
            }

            public Object getUpdater() {
                return updater;
            }

            public int getWeight() {
                return weight;
            }

            public void setAccountNo(String accountNo) {
                this.accountNo = accountNo;
            }

            public void setAge(int age) {
                this.age = age;
            }

            public void setBirth(String birth) {
                this.birth = birth;
            }

            public void setContact(String contact) {
                this.contact = contact;
            }

            public void setCreatTime(long creatTime) {
                this.creatTime = creatTime;
            }

            public void setHeadImg(String headImg) {
                this.headImg = headImg;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setIsDeleted(int isDeleted) {
                this.isDeleted = isDeleted;
            }

            public void setIsInheritJingjue(int isInheritJingjue) {
                this.isInheritJingjue = isInheritJingjue;
            }

            public void setIsJingjue(int isJingjue) {
                this.isJingjue = isJingjue;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public void setSex(int sex) {
                this.sex = sex;
            }

            public void setUpdateTime(String updateTime) {
                this.updateTime = updateTime;
            }

            public void setUpdater(String updater) {
                this.updater = updater;
            }

            public void setWeight(int weight) {
                this.weight = weight;
            }
        }
    }
}
