/*
 * Request body carrying the four thresholds and the kind they belong to. It is built in one
 * constructor call, and the setters let a caller adjust thresholds before sending. type has no
 * setter, so the kind is fixed at construction.
 */
package com.milavex.HTTPBEAN;

/**
 * New thresholds of one warning kind (type 1-5) for an account.
 */
public class SetWarnConfig {

    private String accountNo;
    private float highTemperatureWarn;
    private float downTemperatureWarn;
    private float highHumidityWarn;
    private float downHumidityWarn;
    private int type;

    /**
     * All four thresholds are floats in the order high temperature, low temperature, high
     * humidity, low humidity. The compiler cannot catch two swapped arguments.
     */
    public SetWarnConfig(String accountNo, float highTemperatureWarn, float downTemperatureWarn, float highHumidityWarn, float downHumidityWarn, int type) {
        this.accountNo = accountNo;
        this.highTemperatureWarn = highTemperatureWarn;
        this.downTemperatureWarn = downTemperatureWarn;
        this.highHumidityWarn = highHumidityWarn;
        this.downHumidityWarn = downHumidityWarn;
        this.type = type;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public void setHighTemperatureWarn(float highTemperatureWarn) {
        this.highTemperatureWarn = highTemperatureWarn;
    }

    public void setDownTemperatureWarn(float downTemperatureWarn) {
        this.downTemperatureWarn = downTemperatureWarn;
    }

    public void setHighHumidityWarn(float highHumidityWarn) {
        this.highHumidityWarn = highHumidityWarn;
    }

    public void setDownHumidityWarn(float downHumidityWarn) {
        this.downHumidityWarn = downHumidityWarn;
    }
}
