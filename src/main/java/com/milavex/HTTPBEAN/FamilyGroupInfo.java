/*
 * Holds a parsed group reply: the outer code and message, and data with the group's id, name,
 * owner and members. The only way in is through getters, so nothing here changes after parsing.
 */
package com.milavex.HTTPBEAN;

import java.util.List;

/**
 * Reply of GET familyGroup/{id}. username is the value the family screen shows and copies for
 * others to join with; accountList holds the members, the owner first.
 */
public class FamilyGroupInfo {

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
         * id is a primitive int, so a reply without it reads as 0.
         */
        private int id;
        private String groupName;
        private String username;
        private String ownerAccountNo;
        private List<AccountListBean> accountList;

        public int getId() {
            return id;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getUsername() {
            return username;
        }

        public String getOwnerAccountNo() {
            return ownerAccountNo;
        }

        /**
         * Returns the field itself, not a copy, and it is null when the reply has no member list.
         * Changes made to it are seen by every caller that holds this object.
         */
        public List<AccountListBean> getAccountList() {
            return accountList;
        }

        public static class AccountListBean {

            private String username;
            private String phoneNo;
            private String accountNo;

            public String getUsername() {
                return username;
            }

            public String getPhoneNo() {
                return phoneNo;
            }

            public String getAccountNo() {
                return accountNo;
            }
        }
    }
}
