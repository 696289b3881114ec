/*
 * Models a reply whose payload is a list of DataBean records, alongside a code and message kept as
 * strings and three untyped extra values. With no constructors declared, every field starts null
 * or zero and is filled through setters. getData returns the stored list itself and setData keeps
 * the caller's list, so changes on either side are shared with this bean.
 */
package com.milavex.HTTPBEAN;

import java.util.List;

public class RecordListBean {

    /**
     * Typed Object, so any value stored here comes back uncast.
     */
    private Object extendOne;
    private Object extendThree;
    private Object extendTwo;
    private String message;
    private String code;
    /**
     * Null until setData runs, so a missing list and an empty one look different to callers.
     * Iterate only after a null check.
     */
    private List<DataBean> data;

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

    public List<DataBean> getData() {
        return data;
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

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String accountNo;
        private String content;
        /**
         * creatTime is a String here, while Login's nested types keep creatTime as a long.
         */
        private String creatTime;
        /**
         * handleStatus, id and userId are plain ints with no range check, and an unset value reads
         * as 0.
         */
        private int handleStatus;
        private int id;
        private String noteName;
        /**
         * remindTime is text, matching the remindTime string in RecordBean and ModifyRecordBean.
         */
        private String remindTime;
        private int userId;

        public String getAccountNo() {
            return accountNo;
        }

        public String getContent() {
            return content;
        }

        public String getCreatTime() {
            return creatTime;
        }

        public int getHandleStatus() {
            return handleStatus;
        }

        public int getId() {
            return id;
        }

        public String getNoteName() {
            return noteName;
        }

        public String getRemindTime() {
            return remindTime;
        }

        public int getUserId() {
            return userId;
        }

        public void setAccountNo(String accountNo) {
            this.accountNo = accountNo;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreatTime(String creatTime) {
            this.creatTime = creatTime;
        }

        public void setHandleStatus(int handleStatus) {
            this.handleStatus = handleStatus;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setNoteName(String noteName) {
            this.noteName = noteName;
        }

        public void setRemindTime(String remindTime) {
            this.remindTime = remindTime;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }
    }
}
