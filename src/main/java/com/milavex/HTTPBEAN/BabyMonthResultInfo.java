/*
 * Holds a paged server reply: a text code and message, three untyped extension slots, and data
 * with the page metadata and a list of per-user records. DataBean mirrors the paging object in the
 * sample: current page, limit, offset, page count, size, total and sort settings. RecordsBean
 * holds one entry's whole-number fields and two decimal fields. Accessors return the stored
 * objects directly, so a list taken from getRecords is shared with this reply. Nothing is derived
 * or checked here; pages, for instance, is stored as sent, not computed from total and size.
 */
package com.milavex.HTTPBEAN;

import java.util.List;

public class BabyMonthResultInfo {


    /**
     * code : 1000
     * message : 请求成功
     * data : {"ascs":null,"condition":null,"current":1,"descs":null,"limit":9999,"offset":0,"openSort":true,"orderByField":null,"pages":1,"records":[{"pageNo":null,"id":90,"userId":2,"nickName":null,"bodyHealthFraction":0,"pageSize":0,"highTemperature":38,"kickQuiltNum":2,"persistentFever":2,"clothingAlarm":1,"diaperPants":2,"envAlarm":1,"haveFeverNum":5}],"searchCount":true,"size":9999,"total":1}
     * extendOne : null
     * extendTwo : null
     * extendThree : null
     */

    private String code;
    private String message;
    /**
     * data is a single object, not a list; the records sit one level lower inside it.
     */
    private DataBean data;
    private Object extendOne;
    private Object extendTwo;
    private Object extendThree;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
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

    public void setData(DataBean data) {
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

    /**
     * In the sample, current 1, size 9999 and total 1 come with pages 1 and one element in
     * records, so the whole small result arrives as one page.
     */
    public static class DataBean {
        /**
         * ascs : null
         * condition : null
         * current : 1
         * descs : null
         * limit : 9999
         * offset : 0
         * openSort : true
         * orderByField : null
         * pages : 1
         * records : [{"pageNo":null,"id":90,"userId":2,"nickName":null,"bodyHealthFraction":0,"pageSize":0,"highTemperature":38,"kickQuiltNum":2,"persistentFever":2,"clothingAlarm":1,"diaperPants":2,"envAlarm":1,"haveFeverNum":5}]
         * searchCount : true
         * size : 9999
         * total : 1
         */

        private boolean asc;
        /**
         * asc above has no key in the sample and stays false, the Java default, unless set; ascs,
         * descs, condition and orderByField are Object because the sample shows them only as null.
         */
        private Object ascs;
        private Object condition;
        private int current;
        private Object descs;
        /**
         * limit and size are both 9999 in the sample and offset is 0; they are stored separately
         * and never compared here.
         */
        private int limit;
        private int offset;
        private boolean openSort;
        private Object orderByField;
        private int pages;
        private boolean searchCount;
        private int size;
        private int total;
        /**
         * records is returned by getRecords with no copy and no null check.
         */
        private List<RecordsBean> records;

        public Object getAscs() {
            return ascs;
        }

        public Object getCondition() {
            return condition;
        }

        public int getCurrent() {
            return current;
        }

        public Object getDescs() {
            return descs;
        }

        public int getLimit() {
            return limit;
        }

        public int getOffset() {
            return offset;
        }

        public boolean isAsc() {
            return asc;
        }

        public boolean isOpenSort() {
            return openSort;
        }

        public Object getOrderByField() {
            return orderByField;
        }

        public int getPages() {
            return pages;
        }

        public boolean isSearchCount() {
            return searchCount;
        }

        public int getSize() {
            return size;
        }

        public int getTotal() {
            return total;
        }

        public List<RecordsBean> getRecords() {
            return records;
        }

        public void setAsc(boolean asc) {
            this.asc = asc;
        }

        public void setAscs(Object ascs) {
            this.ascs = ascs;
        }

        public void setCondition(Object condition) {
            this.condition = condition;
        }

        public void setCurrent(int current) {
            this.current = current;
        }

        public void setDescs(Object descs) {
            this.descs = descs;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public void setOpenSort(boolean openSort) {
            this.openSort = openSort;
        }

        public void setOrderByField(Object orderByField) {
            this.orderByField = orderByField;
        }

        public void setPages(int pages) {
            this.pages = pages;
        }

        public void setSearchCount(boolean searchCount) {
            this.searchCount = searchCount;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public void setRecords(List<RecordsBean> records) {
            this.records = records;
        }

        /**
         * Holds one element of records; pageNo and nickName, which are null in the sample, are
         * typed Object, and the other fields are primitives.
         */
        public static class RecordsBean {
            /**
             * pageNo : null
             * id : 90
             * userId : 2
             * nickName : null
             * bodyHealthFraction : 0.0
             * pageSize : 0
             * highTemperature : 38.0
             * kickQuiltNum : 2
             * persistentFever : 2
             * clothingAlarm : 1
             * diaperPants : 2
             * envAlarm : 1
             * haveFeverNum : 5
             */

            private Object pageNo;
            private int id;
            private int userId;
            private Object nickName;
            /**
             * pageSize is an int, so a sent 0, as in the sample, looks the same as the Java
             * default for a field that was never set.
             */
            private int pageSize;
            /**
             * These fields are ints and hold whole numbers only, such as the 2 and 5 in the
             * sample.
             */
            private int kickQuiltNum;
            private int persistentFever;
            private int clothingAlarm;
            private int diaperPants;
            private int envAlarm;
            private int haveFeverNum;
            /**
             * bodyHealthFraction and highTemperature are doubles, so the sample's 38 reads back as
             * 38.0 and a fractional value keeps its decimals.
             */
            private double bodyHealthFraction;
            private double highTemperature;

            public Object getPageNo() {
                return pageNo;
            }

            public int getId() {
                return id;
            }

            public int getUserId() {
                return userId;
            }

            public Object getNickName() {
                return nickName;
            }

            public int getPageSize() {
                return pageSize;
            }

            public int getKickQuiltNum() {
                return kickQuiltNum;
            }

            public int getPersistentFever() {
                return persistentFever;
            }

            public int getClothingAlarm() {
                return clothingAlarm;
            }

            public int getDiaperPants() {
                return diaperPants;
            }

            public int getEnvAlarm() {
                return envAlarm;
            }

            public int getHaveFeverNum() {
                return haveFeverNum;
            }

            public double getBodyHealthFraction() {
                return bodyHealthFraction;
            }

            public double getHighTemperature() {
                return highTemperature;
            }

            public void setPageNo(Object pageNo) {
                this.pageNo = pageNo;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setUserId(int userId) {
                this.userId = userId;
            }

            public void setNickName(Object nickName) {
                this.nickName = nickName;
            }

            public void setPageSize(int pageSize) {
                this.pageSize = pageSize;
            }

            public void setKickQuiltNum(int kickQuiltNum) {
                this.kickQuiltNum = kickQuiltNum;
            }

            public void setPersistentFever(int persistentFever) {
                this.persistentFever = persistentFever;
            }

            public void setClothingAlarm(int clothingAlarm) {
                this.clothingAlarm = clothingAlarm;
            }

            public void setDiaperPants(int diaperPants) {
                this.diaperPants = diaperPants;
            }

            public void setEnvAlarm(int envAlarm) {
                this.envAlarm = envAlarm;
            }

            public void setHaveFeverNum(int haveFeverNum) {
                this.haveFeverNum = haveFeverNum;
            }

            public void setBodyHealthFraction(double bodyHealthFraction) {
                this.bodyHealthFraction = bodyHealthFraction;
            }

            public void setHighTemperature(double highTemperature) {
                this.highTemperature = highTemperature;
            }
        }
    }
}
