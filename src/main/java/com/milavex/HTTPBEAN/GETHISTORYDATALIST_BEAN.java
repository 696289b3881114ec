package com.milavex.HTTPBEAN;

/**
 * Request for the readings between beginTime and endTime ("yyyy-MM-dd HH:mm:ss").
 */
public class GETHISTORYDATALIST_BEAN {

    private String accountNo;
    private String beginTime;
    private String endTime;

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
