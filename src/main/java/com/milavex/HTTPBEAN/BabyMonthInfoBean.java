/*
 * Carries a page number and a user id, both ints, set together by the constructor.
 */
package com.milavex.HTTPBEAN;

public class BabyMonthInfoBean {

    /**
     * pageNo : 1
     * userId : 1
     */

    private int pageNo;
    private int userId;

    /**
     * Argument order is pageNo then userId; both are int, so swapping them still compiles.
     */
    public BabyMonthInfoBean(int pageNo, int userId) {
        this.pageNo = pageNo;
        this.userId = userId;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getUserId() {
        return userId;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
